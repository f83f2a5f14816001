/*
 * Re-registers the app's enabled alarms with AlarmManager after the device finishes booting, then
 * starts OclockService and sends a NEXT_ALARM_RECEIVE broadcast. setAlarm reads every ALARM row
 * whose enabled column is 'true' and hands each one to bootSetAlarm. bootSetAlarm picks the
 * scheduling path from the days_of_week text: the never string gives a one-shot exact alarm, the
 * all string gives a daily repeating alarm, and any other text is parsed by update_repeat into a
 * seven-bit mask. The methods share state through fields, so current_locale and short_days_of_week
 * must be set in onReceive before any row is parsed.
 */
package com.norvelio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvelio.oclock.OclockService;
import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeviceBooting extends BroadcastReceiver implements StaticVariable {

	public static final String TAG = "DeviceBooting";

	private String action = "";
	/**
	 * The row currently being scheduled; the three set*Alarm methods read its hour and minutes
	 * from here rather than from their key argument.
	 */
	private Alarm alarm = null;

	private Context mContext = null;

	/**
	 * Bit mask built by update_repeat, where bit i is set when day_of_week[i] is true; flags at
	 * indexes 0 and 2 give 1 + 4 = 5.
	 */
	private int daysCount = 0;

	private Alarm.DaysOfWeek dof = null;

	/**
	 * Seven flags in the same order as the short_days_of_week resource array, which update_repeat
	 * matches tokens against.
	 */
	private boolean[] day_of_week = {false, false, false, false, false, false, false};

	private DatabaseHelper mDBHelper = null;

	private SQLiteDatabase db = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		action = intent.getAction();

		Log.d(TAG, "action : " + action);

		// Any other action reaches this receiver and is ignored.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			mDBHelper = new DatabaseHelper(context, "alarm.db");
			if(db == null)
				db = mDBHelper.getWritableDatabase();
			mDBHelper.close();

			// The locale and the localized day abbreviations are captured here because
			// update_repeat needs both to parse a selected-days string.
			current_locale = Locale.getDefault();

			short_days_of_week = context.getResources().getStringArray(com.norvelio.stopwatch.R.array.short_days_of_week);

			//alarm
			setAlarm(context);

			//oclock
			Intent playOclock = new Intent(mContext, OclockService.class);
			mContext.startService(playOclock);

			// After rescheduling, this broadcast gives other receivers a chance to refresh their
			// view of the next alarm.
			Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
			mContext.sendBroadcast(next_alarm);

		}

	}

	/**
	 * Opens alarm.db directly and closes both the cursor and the database in the finally block,
	 * even when the query throws.
	 */
	public void setAlarm(Context context) {
		SQLiteDatabase databse = null;
		if(databse == null) {
			databse = context.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		String stringWhere = " WHERE enabled = 'true'";
		Cursor cursor = null;
		try	{
			// enabled is stored as text, so the filter compares it with the literal 'true'; the
			// SELECT column order must match the argument order of the Alarm constructor below.
			cursor = databse.rawQuery("SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, "+
					"message, vibrate, alert, volume, snooze, vib_type, "+
					"sms_check, sms_phone_no, sms_contents, snooze_real, vib_real "+
					" FROM ALARM " + stringWhere, null);

			if(cursor != null && cursor.moveToFirst()) {
				do {
					alarm = new Alarm(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getString(15), cursor.getString(16));

					// A row that fails to parse is skipped, so the rows after it are still scheduled.
					try {
						bootSetAlarm(alarm);
					} catch (Exception e) {
						Log.e(TAG, "e3 "+e);
					}
					Log.e(TAG, "add alarm ");
				}	while(cursor.moveToNext());
			}
		} catch (Exception e2) {
			// Reached when the query or the cursor fails.
			e2.printStackTrace();
			Log.e(TAG, "e2 "+e2);
		}	finally {
			if(cursor != null) {
				cursor.close();
			}
			if(databse != null) {
				databse.close();
			}
		}
	}

	void bootSetAlarm(Alarm alarm) {

		// Both branches compare with localized string resources, so a stored days_of_week value
		// matches only if it equals the resource text for the current locale.
		if(alarm.getDays_of_week().equals(mContext.getResources().getString(R.string.never_date))) {
			Log.d(TAG, "bootSetAlarm --never-- alarm.key1 : " + alarm.getId());
			setOneTimeAlarm(alarm.getId());
		} else if(alarm.getDays_of_week().equals(mContext.getResources().getString(R.string.all_date))) {
			Log.d(TAG, "bootSetAlarm --all-- alarm.key2 : " + alarm.getId());
			setAllRepeatAlarm(alarm.getId());
		} else {
			Log.d(TAG, "bootSetAlarm --select-- alarm.key3 : " + alarm.getId());
			// update_repeat must run first because setSelectRepeatAlarm builds its DaysOfWeek from
			// the daysCount it leaves behind.
			update_repeat(alarm.getDays_of_week());
			setSelectRepeatAlarm(alarm.getId());
		}

	}

	void setSelectRepeatAlarm(int key) {

		Log.d(TAG, "setSelectRepeatAlarm : com.norvelio.alarm.ALARM_ALERT");

		dof = new Alarm.DaysOfWeek(daysCount);

		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		// The alarm id is the request code, so each alarm gets its own PendingIntent; setting a
		// matching PendingIntent again replaces that alarm's earlier registration in AlarmManager.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);

		AlarmManager am;
		am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

		long time = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()), Integer.parseInt(alarm.getMinutes()), dof).getTimeInMillis();

		Log.d(TAG, "time : " + time);
		Log.d(TAG, "key : " + key);

		// From API 23 the alarm is exact and also fires in Doze; from API 19 it is exact; below
		// that plain set is used.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, time, sender);
			}
		}
	}

	void setAllRepeatAlarm(int key) {

		Log.d(TAG, "setAllRepeatAlarm : com.norvelio.alarm.ALARM_ALERT");

		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);

		AlarmManager am;
		am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// A time at or before the current minute moves to tomorrow: at 07:30, an alarm for 07:30
		// fires tomorrow, while one for 07:31 fires today.
		if(Integer.parseInt(alarm.getHour()) < nowHour ||
				(Integer.parseInt(alarm.getHour()) == nowHour && Integer.parseInt(alarm.getMinutes()) <= nowMinute)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long time = calendar.getTimeInMillis();
		long day = AlarmManager.INTERVAL_DAY;

		Log.d(TAG, "time : "+time);
		Log.d(TAG, "key : " + key);

		// Repeats every 24 hours from the first trigger; on API 19 and above, repeating alarms may
		// be delivered inexactly.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, day, sender);
	}

	private void setOneTimeAlarm(int key) {

		Log.d(TAG, "AsetOneTimeAlarm : com.norvelio.alarm.ALARM_ALERT");

		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);

		AlarmManager am;
		am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// Same next-occurrence rule as in setAllRepeatAlarm, but the alarm is registered to fire
		// once.
		if(Integer.parseInt(alarm.getHour()) < nowHour ||
				(Integer.parseInt(alarm.getHour()) == nowHour && Integer.parseInt(alarm.getMinutes()) <= nowMinute)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long time = calendar.getTimeInMillis();

		Log.d(TAG, "time : "+time);
		Log.d(TAG, "key : " + key);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, time, sender);
			}
		}
	}

	private Locale current_locale;
	private String[] short_days_of_week;

	/**
	 * Sums 2^i for each true flag: no flags give 0, and all seven give 127.
	 */
	int day_of_week_plus_count(boolean[] day_of_week) {
		int[] value = {1,2,4,8,16,32,64};
		int count=0;
		for(int i=0;i<value.length;i++)
			if(day_of_week[i])
				count += value[i];
		Log.d(TAG, "day_of_week_true_count : " + count);
		return count;
	}

	/**
	 * Resets the seven flags, then splits the text on commas, shortens each token to an
	 * abbreviation by locale and sets each flag whose short_days_of_week entry equals it; a token
	 * that matches nothing leaves the flags unchanged.
	 */
	void update_repeat(String days_of_week) {

		String[] day = new String[7];

		if(days_of_week.equals(mContext.getResources().getString(R.string.never_date))) {

			for(int i=0;i<day_of_week.length;i++) {
				day_of_week[i] = false;
			}
			daysCount = day_of_week_plus_count(day_of_week);

		} else if(days_of_week.equals(mContext.getResources().getString(R.string.all_date))) {

			for(int i=0;i<day_of_week.length;i++) {
				day_of_week[i] = true;
			}
			daysCount = day_of_week_plus_count(day_of_week);

		} else {

			for(int i=0;i<day_of_week.length;i++) {
				day_of_week[i] = false;
			}

			StringTokenizer st = new StringTokenizer(days_of_week, ",");
			int i=0;

			while(st.hasMoreTokens()) {

				String current_token;

				// Locales are matched on their full toString, so "ko" without a country takes the
				// three-character branch, where a token shorter than three characters throws; the
				// exception is caught around bootSetAlarm and that row is skipped.
				if(current_locale.toString().equals("ko_KR") || current_locale.toString().equals("ja_JP")) {
					/**
					 * 1. 한글, 일본어
					 */
					day[i] = st.nextToken().trim().substring(0,1);
				} else if(current_locale.toString().equals("zh_TW") || current_locale.toString().equals("zh_CN")) {
					/**
					 * 2. 중국어번체(중화민국어), 중국어 간체(중국어)
					 * 토요일 등 두글자가 넘을 경우 substring(2)
					 */
					current_token = st.nextToken().trim();

					// Keeps the text from the third character on, so a three-character token
					// reduces to its last character.
					if(current_token.length() > 1) {
						day[i] = current_token.substring(2);
					} else {
						day[i] = current_token;
					}


				} else {
					/**
					 * 3. 그외의 언어는 3글자를 잘라서 비교한다.
					 */
					day[i] = st.nextToken().trim().substring(0,3);
				}
				Log.i(TAG, "day : " + day[i]);

				for(int j=0;j<day_of_week.length;j++) {
					if(day[i].equals(short_days_of_week[j]))
						day_of_week[j] = true;
				}

				// The day array holds seven tokens; an eighth throws
				// ArrayIndexOutOfBoundsException, which also skips the row.
				i++;
			}

			daysCount = day_of_week_plus_count(day_of_week);
		}
	}

}
