/*
 * Holds one calendar schedule entry as plain values: an int id and string fields for dates, title,
 * on/off flag, time, ringtone, volume, vibration, repeat, notification offset, finish time,
 * explanation, SMS details and snooze duration. Each constructor fills a different subset, so
 * fields it skips stay null, except the three SMS fields, which start as empty strings. Only the
 * snooze duration can change after construction; every other value is read through a getter. The
 * boot receiver in this package builds entries with the 20-argument constructor from a database
 * row, passing the s_etc1 to s_etc4 columns into the SMS and snooze slots, then splits the dotted
 * date on "." and the time on ":" and parses the notification setting as an integer.
 */
package com.norvelio.calendar;

//일정 데이터를 담는 클래스
public class Schedule {
	private int s_id;
	/**
	 * Dates, time and even the on/off flag are kept as strings and parsed by callers, so the
	 * dotted date must keep its year, month, day order and the time its hour:minute form to be
	 * read back.
	 */
	private String s_solar_date, s_dot_solar_date, s_lunar_date, s_title, s_turn_on_off, s_time;
	private String s_ringtone_title, s_ringtone_url, s_volume, s_vib, s_vib_type, s_repeat;
	private String s_noti_setting, s_finish_time, s_explanation;
	/**
	 * Starting these three at "" means the shorter constructors leave their getters returning an
	 * empty string instead of null, unless a constructor is handed null.
	 */
	private String sms_check = "";
	private String sms_phone_no = "";
	private String sms_contents = "";
	private String s_snooze_duration;

	/**
	 * Takes the title before the solar date, while the 20-argument constructor takes the solar
	 * date first; both are strings, so swapping them compiles and only shows up as wrong text.
	 */
	public Schedule(int s_id, String s_title, String s_solar_date) {
		this.s_id = s_id;
		this.s_title = s_title;
		this.s_solar_date= s_solar_date;
	}

	public Schedule(int s_id, String s_title, String s_time, String s_solar_date) {
		this.s_id = s_id;
		this.s_title = s_title;
		this.s_time = s_time;
		this.s_solar_date= s_solar_date;
	}

	public Schedule(int s_id, String s_title, String s_time, String s_solar_date, String s_dot_solar_date) {
		this.s_id = s_id;
		this.s_title = s_title;
		this.s_time = s_time;
		this.s_solar_date= s_solar_date;
		this.s_dot_solar_date = s_dot_solar_date;
	}

	public Schedule(int s_id, String s_title, String s_time, String s_solar_date, String s_dot_solar_date, String s_explanation) {
		this.s_id = s_id;
		this.s_title = s_title;
		this.s_time = s_time;
		this.s_solar_date= s_solar_date;
		this.s_dot_solar_date = s_dot_solar_date;
		this.s_explanation = s_explanation;
	}

	public Schedule(int s_id, String s_title, String s_time, String s_solar_date, String s_dot_solar_date, String s_explanation,
					String s_finish_time, String sms_check, String sms_phone_no, String sms_contents, String s_snooze_duration) {
		this.s_id = s_id;
		this.s_title = s_title;
		this.s_time = s_time;
		this.s_solar_date= s_solar_date;
		this.s_dot_solar_date = s_dot_solar_date;
		this.s_explanation = s_explanation;
		this.s_finish_time = s_finish_time;
		this.sms_check = sms_check;
		this.sms_phone_no = sms_phone_no;
		this.sms_contents = sms_contents;
		this.s_snooze_duration = s_snooze_duration;
	}
	/**
	 * Argument order matches the order in which the boot receiver passes row values, with solar,
	 * dotted and lunar dates ahead of the title and time after the on/off flag.
	 */
	public Schedule(int s_id, String s_solar_date, String s_dot_solar_date, String s_lunar_date, String s_title, String s_turn_on_off, String s_time,
					String s_ringtone_title, String s_ringtone_url, String s_volume, String s_vib, String s_vib_type, String s_repeat,
					String s_noti_setting, String s_finish_time, String s_explanation, String sms_check, String sms_phone_no, String sms_contents,
					String s_snooze_duration) {
		this.s_id = s_id;
		this.s_solar_date = s_solar_date;
		this.s_dot_solar_date = s_dot_solar_date;
		this.s_lunar_date = s_lunar_date;
		this.s_title = s_title;
		this.s_turn_on_off = s_turn_on_off;
		this.s_time = s_time;
		this.s_ringtone_title = s_ringtone_title;
		this.s_ringtone_url = s_ringtone_url;
		this.s_volume = s_volume;
		this.s_vib = s_vib;
		this.s_vib_type = s_vib_type;
		this.s_repeat = s_repeat;
		this.s_noti_setting = s_noti_setting;
		this.s_finish_time = s_finish_time;
		this.s_explanation = s_explanation;
		this.sms_check = sms_check;
		this.sms_phone_no = sms_phone_no;
		this.sms_contents = sms_contents;
		this.s_snooze_duration = s_snooze_duration;
	}

	public int getS_id() {
		return s_id;
	}

	public String getS_solar_date() {
		return s_solar_date;
	}
	public String getS_dot_solar_date() {
		return s_dot_solar_date;
	}
	public String getS_lunar_date() {
		return s_lunar_date;
	}
	public String getS_title() {
		return s_title;
	}
	public String getS_turn_on_off() {
		return s_turn_on_off;
	}
	public String getS_time() {
		return s_time;
	}
	public String getS_ringtone_title() {
		return s_ringtone_title;
	}
	public String getS_ringtone_url() {
		return s_ringtone_url;
	}
	public String getS_volume() {
		return s_volume;
	}
	public String getS_vib() {
		return s_vib;
	}
	public String getS_vib_type() {
		return s_vib_type;
	}
	public String getS_repeat() {
		return s_repeat;
	}
	public String getS_noti_setting() {
		return s_noti_setting;
	}
	public String getS_finish_time() {
		return s_finish_time;
	}
	public String getS_explanation() {
		return s_explanation;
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
	public String getS_snooze_duration() { return s_snooze_duration;}
	public void setS_snooze_duration(String s_snooze_duration) {this.s_snooze_duration = s_snooze_duration;}
}
