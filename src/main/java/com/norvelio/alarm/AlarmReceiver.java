/*
 * Handles two broadcasts for the alarm clock. On an alarm alert it reads the alarm's key and sends
 * a kill broadcast to whichever known alert screen is on top. After a short timer delay it loads
 * that alarm's row from the ALARM table in alarm.db, opens the puzzle or the plain alert screen,
 * and starts the widget service when a widget is enabled. On a next-alarm request it loads every
 * enabled row, computes each one's next firing time into return_alarmtime, picks the earliest, and
 * answers with a NEXT_ALARM_RETURN broadcast and an optional status notification. The helpers
 * share state through fields: alarm holds the row being handled, and update_repeat fills
 * day_of_week and daysCount, which setSelectRepeatAlarm then reads, so the two must run in that
 * order.
 */
package com.norvelio.alarm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;
import com.norvelio.widget.WidgetSevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Glue class: connects AlarmAlert activity with alarm alert broadcasts.
 */
public class AlarmReceiver extends BroadcastReceiver implements StaticVariable {

	private final String TAG = "AlarmReceiver";
	/**
	 * Each broadcast gets its own receiver instance, so call_activity cancels this broadcast's own
	 * timer.
	 */
	private Timer mTimer; // 타이머 객체
	/**
	 * Row most recently loaded, shared by the helpers: call_alarm_values and the setAlarm loop
	 * overwrite it, and the set...Alarm methods read hour and minutes from it rather than from
	 * their key argument. It keeps its previous value when a lookup finds no row.
	 */
	private Alarm alarm = null;
	/**
	 * Alarm id from the alert intent's "key" extra, falling back to 1 when the extra is absent.
	 */
	private int mKey = 1;

	Intent alarmAlert;
	private Intent mIntent;
	private Context mContext;

	/**
	 * Next firing time in epoch milliseconds for each enabled alarm, keyed by its id as a decimal
	 * string; setAlarm fills it and sorts its entries to find the earliest.
	 */
	private HashMap<String, Long> return_alarmtime = new HashMap<String, Long>();
	private HashMap<String, String> alarmtime = new HashMap<String, String>();

	private String TIMERWIDGET = "timerwidget";
	private String TIMERWIDGETENABLE4_1 = "timerwidget_enable4_1";
	private String TIMERWIDGETENABLE2_1 = "timerwidget_enable2_1";
	private final boolean SERVICE_START = true;
	private final boolean SERVICE_END = false;

	private SharedPreferences widgetServiceSharedPreferences;
	private SharedPreferences.Editor widgetSercieEditor;
	private SharedPreferences alarmNotiSharedPreferences;
	private SharedPreferences.Editor alarmNotiSercieEditor;

	/**
	 * Read from the alarm_noti preferences on each broadcast, default true; setAlarm posts the
	 * next-alarm notification only when it is set.
	 */
	private boolean useAlarmNoti = true;

	private DatabaseHelper mDBHelper;
	private SQLiteDatabase db;

	private Locale current_locale;
	private String[] short_days_of_week;
	private NotificationManager nm;

	/**
	 * Tick counter written by the timer task; it starts at zero for each receiver instance.
	 */
	private int sleep = 0;
	/**
	 * Bit mask of selected days built by day_of_week_plus_count, with bit i set for
	 * day_of_week[i]; setSelectRepeatAlarm turns it into a DaysOfWeek.
	 */
	private int daysCount = 0;
	private Alarm.DaysOfWeek dof = null;
	/**
	 * Seven flags in the same order as the short_days_of_week resource array; update_repeat resets
	 * and refills them for each alarm.
	 */
	private boolean[] day_of_week = {false,
		false,
		false,
		false,
		false,
		false,
		false};

	/**
	 * The task runs on the Timer's own background thread, so call_activity, with its database read
	 * and startActivity, runs there and not on the main thread.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// 200ms 간격으로 실행되며 네 번째 실행(약 600ms 후)에 알람 화면을 띄운다.
				if (sleep == 3) {
					call_activity();
				}
				sleep++;
				Log.d(TAG, "sleep : " + sleep);
			}
		}, 0, 200);
	}

	/**
	 * Loads the alert's row, chooses the screen from its vibrate type and launches it, then checks
	 * the widget service and stops the timer. A second lookup is made only when the first left
	 * alarm null.
	 */
	void call_activity() {
		call_alarm_values(mContext, mKey);
		if (null == alarm) {
			call_alarm_values(mContext, mKey);
		}

		// A vibrate type of exactly "true" selects the puzzle screen; a missing row, a null type
		// or any other value falls back to the plain alert screen.
		if (alarm != null && alarm.getVibrateType() != null && alarm.getVibrateType().equals("true")) {
			alarmAlert = new Intent(mContext, PuzzleGridAlarmAlert.class);
		} else {
			alarmAlert = new Intent(mContext, AlarmAlert.class);	
		}

		// Forwards the key from the received intent with the same default of 1 as mKey, so the
		// alert screen receives the same alarm id.
		alarmAlert.putExtra("key", mIntent.getIntExtra("key", 1));
		// 리시버에서 액티비티를 띄우므로 새 태스크로 시작한다.
		alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		mContext.startActivity(alarmAlert);

		// The running-service check happens only when either widget enable flag is set.
		if(loadService()){
			isRunningService(); // widget service 실행 없으면 실행
		}	
		
		// Cancelling here stops further 200 ms ticks; without it the task would keep firing and
		// counting.
		if (mTimer != null) {
			mTimer.cancel();
		}		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in fields because the timer task and the helpers use them after onReceive has
		// returned.
		mContext = context;
		mIntent = intent;

		widgetServiceSharedPreferences = context.getSharedPreferences(TIMERWIDGET, Context.MODE_PRIVATE);
		widgetSercieEditor = widgetServiceSharedPreferences.edit();

		alarmNotiSharedPreferences = context.getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);
		alarmNotiSercieEditor = alarmNotiSharedPreferences.edit();
		useAlarmNoti = alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.USE_ALARM_NOTI", true);

		// The two actions are checked independently; an intent with any other action only loads
		// the preferences.
		if (mIntent.getAction().equals("com.norvelio.alarm.ALARM_ALERT")) {
			mDBHelper = new DatabaseHelper(mContext, "alarm.db");			
			if (null == db) {
				db = mDBHelper.getWritableDatabase();
			}
			mDBHelper.close();

			mKey = mIntent.getIntExtra("key", 1);

			Log.d(TAG, "key : " + mKey);

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Only the top task is inspected; its top activity decides which alert screen gets a
			// kill broadcast before the new alarm screen starts. With no task listed, none is sent.
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			String ClassName = list.isEmpty() ? "" : list.get(0).topActivity.getClassName();

			// 다른 알림 화면이 떠 있으면 종료시킨다.
			if (ClassName.equals("com.norvelio.alarm.AlarmAlert") || ClassName.equals("com.norvelio.alarm.PuzzleGridAlarmAlert")) {
				Log.d(TAG, "Alarm kill!!!!! : ");
				Intent kill_action = new Intent();
				kill_action.setAction("com.norvelio.alarm.ALARM_ALERT_KILL");
				context.sendBroadcast(kill_action);
			}

			// Each known alert screen has its own kill action. The matching one is sent before
			// startTimer, so the new alarm screen opens about 600 ms after the kill broadcast.
			if (ClassName.equals("com.norvelio.timer.TimerAlert")) {
				Log.d(TAG, "Timer kill!!!!! : ");
				Intent kill_action = new Intent();
				kill_action.setAction("com.norvelio.timer.TIMER_ALERT_KILL_ACTION");
				context.sendBroadcast(kill_action);
			}

			if (ClassName.equals("com.norvelio.calendar.ScheduleAlert")) {
				Log.d(TAG, "schedule kill!!!!! : ");
				Intent kill_action = new Intent();
				kill_action.setAction("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION");
				context.sendBroadcast(kill_action);
			}

			if (ClassName.equals("com.norvelio.multitimer.TimerAlert")) {
				Log.d(TAG, "multi timer kill!!!!! : ");
				Intent kill_action = new Intent();
				kill_action.setAction("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION");
				context.sendBroadcast(kill_action);
			}

			// The alert screen is opened by the timer, not here.
			startTimer();
		}

		// Locale and short day names must be loaded before setAlarm because update_repeat compares
		// day tokens against them.
		if (intent.getAction().equals("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE")) {
			current_locale = Locale.getDefault();
			short_days_of_week = context.getResources().getStringArray(R.array.short_days_of_week);

			setAlarm(context);
		}
	}

	/**
	 * Opens alarm.db directly, creating it if needed, and loads the row whose _id equals alarmId
	 * into alarm. If several rows matched, the last would win; with none, alarm keeps its earlier
	 * value. Errors are logged and swallowed, and the cursor and database are closed either way.
	 */
	void call_alarm_values(Context context, int alarmId) {
		SQLiteDatabase databse = null;
		if ( null == databse) {
			databse = context.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		String stringWhere = " WHERE _id = " + alarmId;
		// Column order must match the Alarm constructor's argument order; _id and alarm_time are
		// read as ints and the rest as strings.
		final String query = "SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, " +
				"vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real  FROM ALARM " + stringWhere;
		Cursor cursor = null;
		try {
			cursor = databse.rawQuery(query, null);

			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					do {
						alarm = new Alarm (
								cursor.getInt(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getInt(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16));
					} while(cursor.moveToNext());
				}
			}
		}catch(Exception e) {
			Log.e(TAG, "e " + e);
		} finally {
			if (cursor != null)
				cursor.close();
			if ( databse != null )
				databse.close();
		}
	}

	/**
	 * Returns true when either widget enable flag in the timerwidget preferences is set; both
	 * default to false.
	 */
	private boolean loadService()
	{
		boolean value = false;

		if(widgetServiceSharedPreferences.getBoolean(TIMERWIDGETENABLE4_1, false) ||
				widgetServiceSharedPreferences.getBoolean(TIMERWIDGETENABLE2_1, false)){
			value = true;

		}else{
			value = false;
		}
		Log.d("WidgetSevice", "receiver - loadService : " + value);
		return value;
	}

	/**
	 * Scans up to 100 running services. Finding WidgetSevice clears the flag and ends the scan,
	 * while any other service sets it. So the service starts only when the list is non-empty and
	 * holds no WidgetSevice; an empty list starts nothing.
	 */
	private void isRunningService()
	{
		boolean isrunWidgetService = false;

		ActivityManager actv = null;	    
		actv = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);	    

		List<ActivityManager.RunningServiceInfo> rsi = actv.getRunningServices(100);
		for(int i=0; i < rsi.size(); i++)
		{    		    		    	
			ActivityManager.RunningServiceInfo rsInfo = rsi.get(i);

			if(!rsInfo.service.getClassName().equals("com.norvelio.widget.WidgetSevice"))
			{
				isrunWidgetService = true;
			}
			else if(rsInfo.service.getClassName().equals("com.norvelio.widget.WidgetSevice"))
			{
				isrunWidgetService = false;
				break;
			}	    		
		}
		Log.d("WidgetSevice", "isrunWidgetService : " + isrunWidgetService);	    	    

		if(isrunWidgetService)
		{
			Intent timetick = new Intent(mContext, WidgetSevice.class);
			mContext.startService(timetick);
			Log.d("WidgetSevice", "[Widget Service Start]");	
		}
	}

	public void setAlarm(Context context) {
		nm = (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE ); 

		SQLiteDatabase databse = null;

		if ( null == databse) {
			databse = context.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		// enabled is stored as the text 'true', so only rows with that exact value are considered.
		String stringWhere = " WHERE enabled = 'true'";
		final String query = "SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, " +
				"vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real  FROM ALARM " + stringWhere;
		Cursor cursor = null;
		try {
			cursor = databse.rawQuery(query, null);

			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					do {
						alarm = new Alarm (
								cursor.getInt(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getInt(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16));
						// Each call adds one entry keyed by the id string; for selected days,
						// day_of_week and daysCount are rewritten first.
						// A row that fails to parse is skipped, so the other alarms are still
						// answered.
						try {
							bootSetAlarm(alarm);
						} catch(Exception e) {
							Log.e(TAG, "e3 " + e);
						}
					} while(cursor.moveToNext());

					if (return_alarmtime.size() != 0) { // 알람이 존재한다면
						// 시간 내림차순 정렬: 마지막 항목이 가장 가까운 알람
						List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(return_alarmtime.entrySet());
						// Ties on time fall back to comparing ids as strings, so among equal times
						// the largest string id ends up last and is chosen; with "9" and "10" at
						// the same time, "9" wins.
						Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
							public int compare(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
								return (entry1.getValue().equals(entry2.getValue()) ?
										entry1.getKey().compareTo(entry2.getKey()) :
											entry2.getValue().compareTo(entry1.getValue()));
							}
						});


						// Reloads the earliest alarm by id so that alarm holds its row; next_alarm
						// joins its hour and minutes with " : ", so hour "7" and minutes "30" give
						// "7 : 30".
						call_alarm_values(context, Integer.parseInt(list.get(list.size() - 1).getKey()));
						String next_alarm = alarm.getHour() + " : " + alarm.getMinutes();

						// 다음 알람 시간과 남은 시간을 브로드캐스트로 돌려준다.
						Intent return_next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RETURN");
						return_next_alarm.putExtra("next_alarm", next_alarm);
						// remaining_time carries the alarm's absolute time in epoch milliseconds
						// as computed above, not a difference from now.
						return_next_alarm.putExtra("remaining_time", list.get(list.size() - 1).getValue());
						context.sendBroadcast(return_next_alarm);

						if (useAlarmNoti) {
							Intent intent = new Intent();
							intent.setClass(mContext, TabManager.class);            
							// Request code and flags are 0; tapping opens TabManager, and
							// setAutoCancel(false) keeps the notification after the tap.
							PendingIntent pi = PendingIntent.getActivity( mContext, 0, intent, 0);
							NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
							notificationBuilder.setSmallIcon(R.drawable.alarmclock);
							notificationBuilder.setContentTitle(mContext.getText(R.string.alarm_setting_time).toString());
							notificationBuilder.setContentText(next_alarm);
							notificationBuilder.setAutoCancel(false);
							notificationBuilder.setContentIntent(pi);
							NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							// NOTI_ID comes from StaticVariable; a later notify with it replaces
							// this notification, and the cancel below removes it.
							notificationManager.notify(NOTI_ID, notificationBuilder.build());							
						}
					} 
				} 
			} 
		}catch(Exception e) {
			Log.e(TAG, "e2 " + e);
		} finally {
			if (cursor != null)
				cursor.close();
			if ( databse != null )
				databse.close();
		}

		// Also reached when the query fails or no row parses, so a failure reports "00" and clears
		// the notification.
		if( return_alarmtime.size() == 0) // 설정된 알람이 없다면
		{
			Intent return_next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RETURN");

			return_next_alarm.putExtra("next_alarm", "00");
			context.sendBroadcast(return_next_alarm);

			nm.cancel(NOTI_ID);
		}
	}

	/**
	 * Chooses how to compute the next time by comparing the days_of_week text with the never_date
	 * and all_date resource strings; any other text is treated as a comma-separated list of days.
	 * The three paths read hour and minutes from the alarm field, not from bootAlarm, so the
	 * caller must have set both to the same row.
	 */
	void bootSetAlarm(Alarm bootAlarm) {
		if (bootAlarm.getDays_of_week().equals(mContext.getResources().getString(R.string.never_date))) { // never alarm
			Log.d("AlarmReceiver", "bootSetAlarm --never-- alarm.key1 : " + bootAlarm.getId());

			setOneTimeAlarm(bootAlarm.getId());
		} else if (bootAlarm.getDays_of_week().equals(mContext.getResources().getString(R.string.all_date))) {// all alarm
			Log.d("AlarmReceiver", "bootSetAlarm --all-- alarm.key2 : " + bootAlarm.getId());

			setAllRepeatAlarm(bootAlarm.getId());
		} else { // select alarm
			Log.d("AlarmReceiver", "bootSetAlarm --select-- alarm.key3 : " + bootAlarm.getId());

			// update_repeat must run first because it sets daysCount, which setSelectRepeatAlarm
			// reads.
			update_repeat(bootAlarm.getDays_of_week());
			setSelectRepeatAlarm(bootAlarm.getId());
		}	
	}

	/**
	 * Builds a DaysOfWeek from daysCount and passes it, with the alarm's hour and minute, to
	 * Alarm.calculateAlarm, storing the result in milliseconds.
	 */
	void setSelectRepeatAlarm(int key) {
		dof = new Alarm.DaysOfWeek(daysCount);

		long time = 0;
		long time_arr = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()), Integer.parseInt(alarm.getMinutes()), dof).getTimeInMillis();

		time = time_arr;
		return_alarmtime.put("" + key, time);
	}

	/**
	 * Every-day alarms fire at the next occurrence of hour:minute. At 14:30, an alarm set for
	 * 14:30 counts as passed and moves to tomorrow at 14:30:00.000, while 14:31 stays today;
	 * Calendar.add carries over month and year ends.
	 */
	void setAllRepeatAlarm(int key) {
		long time = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// if alarm time has already passed, increment day by 1
		if (Integer.parseInt(alarm.getHour()) < nowHour ||
				(Integer.parseInt(alarm.getHour()) == nowHour && 
				Integer.parseInt(alarm.getMinutes()) <= nowMinute)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		time = calendar.getTimeInMillis();

		return_alarmtime.put("" + key, time);
	}

	/**
	 * Same rule as setAllRepeatAlarm: an alarm for 23:59 checked at 23:59 lands on the next day,
	 * and seconds and milliseconds are zeroed so equal times compare equal.
	 */
	private void setOneTimeAlarm(int key) {

		long time = 0;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// if alarm time has already passed, increment day by 1
		if (Integer.parseInt(alarm.getHour()) < nowHour ||
				(Integer.parseInt(alarm.getHour()) == nowHour && 
				Integer.parseInt(alarm.getMinutes()) <= nowMinute)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		time = calendar.getTimeInMillis();

		return_alarmtime.put("" + key, time);
	}

	// 멤버 배열 day_of_week 를 알람마다 다시 초기화한 뒤 요일 값을 채운다.
	void update_repeat(String days_of_week) {
		// Holds seven tokens; an eighth token throws on the array index, and setAlarm catches that
		// and skips the row.
		String[] day = new String[7];

		if (days_of_week.equals(mContext.getResources().getString(R.string.never_date))) { // never
			for( int i = 0; i < day_of_week.length; i++) {
				day_of_week[i] = false;
			}

			daysCount = day_of_week_plus_count(day_of_week);
		} else if (days_of_week.equals(mContext.getResources().getString(R.string.all_date))){ // all
			for( int i = 0; i < day_of_week.length; i++) {
				day_of_week[i] = true;
			}

			daysCount = day_of_week_plus_count(day_of_week);
		} else { // others
			for( int i = 0; i < day_of_week.length; i++) {
				day_of_week[i] = false;
			}

			// Tokens are matched exactly against short_days_of_week, so a token matching no entry
			// sets no flag, and a selection where nothing matches leaves daysCount at 0.
			StringTokenizer st = new StringTokenizer(days_of_week, ",");
			int i = 0;
			while (st.hasMoreTokens()) { // 정해져 있는 형식과 나라의 형식이 맞지 않으면 그냥 안된다.
				if (current_locale.toString().equals("ko_KR") || current_locale.toString().equals("ja_JP")) {
					// Korean and Japanese keep the first character, Chinese locales drop the first
					// two characters of longer tokens, others keep the first three. A token too
					// short for its substring throws, and setAlarm skips that row.
					day[i] = st.nextToken().trim().substring(0, 1);
				} else if (current_locale.toString().equals("zh_TW") || current_locale.toString().equals("zh_CN")) {
					String current_token = st.nextToken().trim();
					if (current_token.length() > 1) {
						day[i] = current_token.substring(2);
					} else {
						day[i] = current_token;
					}
				} else {
					day[i] = st.nextToken().trim().substring(0, 3);
				}
				Log.i(TAG, "day : " + day[i]);

				for( int j = 0; j < day_of_week.length; j++) {
					if (day[i].equals(short_days_of_week[j]))
						day_of_week[j] = true;
				}

				i++;
			}

			daysCount = day_of_week_plus_count(day_of_week);
		}
	}

	/**
	 * Turns the flags into a bit mask where index i adds 2 to the power i: flags at 0 and 2 give 1
	 * + 4 = 5, and all seven give 127. The array must hold at least seven entries.
	 */
	int day_of_week_plus_count(boolean[] day_of_week) {
		int[] value = new int[] {1, 2, 4, 8, 16, 32, 64};    
		int count = 0;

		for (int i = 0; i < value.length; i++) {
			if (day_of_week[i])
				count += value[i];
		}

		Log.d(TAG, "day_of_week_true_count : " + count);

		return count;
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07", while 12 stays "12".
	 */
	private String getTwoLengthNum(long nValue){
		String sResult = null;

		if(10 > nValue){
			sResult = "0" + nValue;
		}
		else{
			sResult = nValue + "";
		}
		return sResult;
	}
}
