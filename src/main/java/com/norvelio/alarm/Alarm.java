package com.norvelio.alarm;

import java.util.Calendar;

/**
 * One row of the ALARM table in alarm.db. The constructor takes the columns in the order of the
 * SELECT used by every caller, and each getter returns the stored value as it is.
 */
public class Alarm {

	private int id;
	private String hour;
	private String minutes;
	private String days_of_week;
	private int alarm_time;
	private String enabled;
	private String message;
	private String vibrate;
	private String alert;
	private String volume;
	private String snooze;
	private String vib_type;
	private String sms_check;
	private String sms_phone_no;
	private String sms_contents;
	private String snooze_real;
	private String vib_real;

	/** 리스트의 on/off 버튼 상태 */
	private boolean btnClicked;

	public Alarm(int id, String hour, String minutes, String days_of_week, int alarm_time,
			String enabled, String message, String vibrate, String alert, String volume,
			String snooze, String vib_type, String sms_check, String sms_phone_no,
			String sms_contents, String snooze_real, String vib_real) {
		this.id = id;
		this.hour = hour;
		this.minutes = minutes;
		this.days_of_week = days_of_week;
		this.alarm_time = alarm_time;
		this.enabled = enabled;
		this.message = message;
		this.vibrate = vibrate;
		this.alert = alert;
		this.volume = volume;
		this.snooze = snooze;
		this.vib_type = vib_type;
		this.sms_check = sms_check;
		this.sms_phone_no = sms_phone_no;
		this.sms_contents = sms_contents;
		this.snooze_real = snooze_real;
		this.vib_real = vib_real;
		this.btnClicked = "true".equals(enabled);
	}

	public int getId() {
		return id;
	}

	public String getHour() {
		return hour;
	}

	public String getMinutes() {
		return minutes;
	}

	/** The repeat text as shown and saved: never_date, all_date or a list of day names. */
	public String getDays_of_week() {
		return days_of_week;
	}

	/** Day bitmask: bit 0 Monday ... bit 6 Sunday. */
	public int getAlarm_time() {
		return alarm_time;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getMessage() {
		return message;
	}

	public String getVibrate() {
		return vibrate;
	}

	public String getAlert() {
		return alert;
	}

	public String getVolume() {
		return volume;
	}

	/** Column snooze: the auto-off time index. */
	public String getSnooze() {
		return snooze;
	}

	/** Column vib_type: the puzzle flag. */
	public String getVibrateType() {
		return vib_type;
	}

	public String getSms_check() {
		return sms_check;
	}

	public String getSms_phone_no() {
		return sms_phone_no;
	}

	public String getSms_contents() {
		return sms_contents;
	}

	/** Column snooze_real: the snooze duration index. */
	public String getSnooze_duration() {
		return snooze_real;
	}

	/** Column vib_real: the vibration type index. */
	public String getVibrate_type_setting() {
		return vib_real;
	}

	public boolean isBtnClicked() {
		return btnClicked;
	}

	public void setBtnClicked(boolean btnClicked) {
		this.btnClicked = btnClicked;
	}

	/**
	 * The next time hour:minute:00 strictly after the current minute. With days set, it moves on
	 * to the first of those days.
	 */
	public static Calendar calculateAlarm(int hour, int minute, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);

		// 지난 시간이면 다음날
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c;
	}

	/**
	 * Repeat days as a bitmask: bit 0 Monday ... bit 6 Sunday. 0 means no repeat, 127 every day.
	 */
	public static class DaysOfWeek {

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		private boolean isSet(int day) {
			return ((mDays & (1 << day)) > 0);
		}

		/**
		 * Days from c to the first set day, 0 when c's own day is set, -1 when no day is set.
		 */
		int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar.SUNDAY = 1 ... SATURDAY = 7 → Monday = 0 ... Sunday = 6
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;

			int dayCount;
			for (dayCount = 0; dayCount < 7; dayCount++) {
				if (isSet((today + dayCount) % 7)) {
					break;
				}
			}
			return dayCount;
		}
	}
}
