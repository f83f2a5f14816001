/*
 * Runs the full-screen alert for one stored alarm: it shows over the lock screen, keeps the CPU
 * awake, loads the alarm row by the "key" intent extra and starts AlarmService to play it. The row
 * decides whether a repeating alarm is rescheduled, whether an SMS is sent, how long the snooze is
 * and when the alert ends by itself. Dismissing through the puzzle, the back or volume keys, the
 * snooze button, the kill broadcast or the one-second timer all go through activityFinish or
 * snooze. snooze schedules a new broadcast and then finishes on the handler's thread.
 * activityFinish stops the service, disables non-repeating alarms, releases the wake lock and
 * cancels the timer.
 */
package com.norvelio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PuzzleGridAlarmAlert extends AdlibActivity implements View.OnClickListener, StaticVariable, StopButton.StopListener {
	private final String TAG = "PuzzleGridAlarmAlert";
	/**
	 * Database _id of the alarm being shown; the "key" extra replaces it in onCreate, and it is
	 * reused as the PendingIntent request code.
	 */
	private int key = 1;
	private Context mContext = null;

	private Alarm.DaysOfWeek dof = null;
	
	/**
	 * Static, so it is shared by every instance of this activity; activityFinish cancels whichever
	 * timer was started last.
	 */
	private static Timer mTimer;
	
	private final String DEFAULT_SNOOZE = "5";
	private final String DEFAULT_VOLUME_BEHAVIOR = "2";

	private Alarm alarm = null;
	private String time = "";

	// request code offset for the snooze alarm's PendingIntent
	private final int REQUEST_CODE = 10000;
	
	protected void initAds() {
		AdlibConfig.getInstance().bindPlatform("INMOBI",    "com.norvelio.ads.SubAdlibAdViewInmobi");
		AdlibConfig.getInstance().bindPlatform("CAULY",    "com.norvelio.ads.SubAdlibAdViewCauly");
		AdlibConfig.getInstance().bindPlatform("TAD",    "com.norvelio.ads.SubAdlibAdViewTAD");
		AdlibConfig.getInstance().bindPlatform("ADMOB",    "com.norvelio.ads.SubAdlibAdViewAdmob");

		// The Adlib key must be set after the platform bindings above and before setAdsContainer
		// in onCreate.
		setAdlibKey("YOUR_ADLIB_KEY");//Adlib key
	}
	
	private InterstitialAd interstitial;
	
	private void setAdMob() {
		// Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * Shows the interstitial only once loading has finished; otherwise the puzzle finish skips the
	 * ad without waiting.
	 */
	public void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.mContext = this;

		Window win = getWindow();
	    win.requestFeature(Window.FEATURE_NO_TITLE);
	    win.addFlags(
	            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    
		setContentView(R.layout.puzzle_alert);
		
		// Released in activityFinish; every path that ends the alert has to go through that method
		// to let the CPU sleep.
		AlarmAlertWakeLock.acquireCpuWakeLock(this.mContext);

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.norvelio.alarm.ALARM_ALERT_KILL");
		// Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
		registerReceiver(mKillReceiver, mIntentFilter);
		
        initAds();
        setAdsContainer(R.id.ads);
        setAdMob();

		String vol = (PreferenceManager.getDefaultSharedPreferences(this)).getString("volume_button_setting", DEFAULT_VOLUME_BEHAVIOR);
		mVolumeBehavior = Integer.parseInt(vol);
		
		key = this.getIntent().getIntExtra("key", 1);
        Log.d(TAG, "key 1 : " + key);

        // The loaded row sets the alarm field; if no row matches, the lookup is run once more
        // before the field is used.
        call_alarm_values(key);
        
        if(alarm == null) {
            call_alarm_values(key);
        }

        time = alarm.getHour() + " : " + alarm.getMinutes();

		// Only alarm_time values strictly between 0 and 127 are wrapped in DaysOfWeek and make
		// this activity schedule the next occurrence.
		if(alarm.getAlarm_time() < 127 && alarm.getAlarm_time() > 0) {
			dof = new Alarm.DaysOfWeek(alarm.getAlarm_time());
			setSelectRepeatAlarm(key);
		}

		try {
			String off_time_value = alarm.getSnooze();
			// A null or empty snooze value becomes 0, which leaves end_time at 0, so the alert
			// never ends by itself.
			if(off_time_value == null || off_time_value.equals("")) {
				alarm_off_time = 0;
			} else {
				alarm_off_time = Integer.parseInt(off_time_value);
			}
		} catch(Exception e) {
			Log.d(TAG, "e : " + e);
			alarm_off_time = 0;
		}
		
		init();
		startTimer();
	}
	
	private Calendar mCalendar;

	private TextView date_view;
	private TextView time_view;
	private TextView message_view;
	private GridPuzzle puzzle;
	
	private LinearLayout control_frame;
	private Button snooze_btn;

	private IntentFilter mIntentFilter = null;
	private int mVolumeBehavior;
	
	private int snooze_duration_value = 0;
	private long snooze_duration_time = 0;
	
	/**
	 * Sentinel compared with snooze_duration_time: a duration of 0 minutes means dismiss rather
	 * than snooze.
	 */
	private long SNOOZE_CHECK = 0;

	/**
	 * Indexed by the alarm's snooze_duration text; each entry is in minutes, so "2" gives a 10
	 * minute snooze.
	 */
	private int[] snooze_duration_entries_array = {0, 5, 10, 15, 20, 25, 30, 60};
	private int alarm_off_time = 0;
	
	/**
	 * Indexed by the alarm's snooze value; each entry is in milliseconds, so index 3 gives 30000,
	 * which ends the alert 30 s after init.
	 */
	private int[] alarm_off_time_value_array = {0, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
	
	private long end_time = 0;

	private void init() {
		mCalendar = Calendar.getInstance();

		String year = mCalendar.get(Calendar.YEAR) + ". ";
		String month = ((mCalendar.get(Calendar.MONTH) + 1) + ". ");
		String day = mCalendar.get(Calendar.DATE) + ". ";
		
		date_view = (TextView) findViewById(R.id.date_view);
		date_view.setText(year + month + day);

		time_view = (TextView) findViewById(R.id.time_view);
		time_view.setText(time);

		message_view = (TextView) findViewById(R.id.message_view);
		message_view.setText(alarm.getMessage());

		puzzle = (GridPuzzle) findViewById(R.id.puzzle);
		puzzle.setStopGridListener(this);

		control_frame = (LinearLayout) findViewById(R.id.control_frame);
		snooze_btn = (Button) findViewById(R.id.snooze_btn);
		snooze_btn.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				// The snooze button first switches off alarms whose days_of_week equals the
				// never_date text, then snoozes or dismisses.
				if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
					updateAlarmOff(key);
				}
				
				if(snooze_duration_time == SNOOZE_CHECK) {
					activityFinish();
				} else {
					snooze(key);
				}
	        }
		});
		
		if(alarm_off_time != 0) {
            // Measured on the elapsed-realtime clock, which is the clock startTimer compares
            // against, so wall-clock changes do not move the deadline.
            end_time = SystemClock.elapsedRealtime() + alarm_off_time_value_array[alarm_off_time];
        }
		
		String snooze_duration = alarm.getSnooze_duration();
		try {
			snooze_duration_value = Integer.parseInt(snooze_duration);
		} catch(Exception e) {
			// Text that does not parse falls back to index 0, which means no snooze.
			snooze_duration_value = 0;
		}
		
		snooze_duration_time = snooze_duration_entries_array[snooze_duration_value];

        if(snooze_duration_time == SNOOZE_CHECK) {
			// With no snooze length the control frame is hidden, so dismissing is left to the
			// puzzle and the keys.
			control_frame.setVisibility(View.GONE);
		}
        
        try {
    		Intent playAlarm = new Intent(this, AlarmService.class);
    		playAlarm.putExtra("key", key);
    		// Stopped again with stopService in activityFinish and NewIntentActivityFinish.
    		startService(playAlarm);
    	} catch(NullPointerException e) {
    		Log.d(TAG, "play : " + e);
    	}
	}
	
	void call_alarm_values(int key) {
		SQLiteDatabase databse = null;
		String stringWhere = null;
		databse = openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		// The where clause is built from the int key, so it can only hold a number.
		stringWhere = " WHERE _id = " + key;
		
		Cursor cursor = null;

		try {
			cursor = databse.rawQuery("SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, " +
					   "message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, " +
					   "snooze_real, vib_real " + " FROM ALARM " + stringWhere, null);
			// Each row read replaces alarm, so if several rows matched, the last one would be
			// kept.
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					alarm = new Alarm(cursor.getInt(0),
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
					
					// Boolean.valueOf is true only for "true" in any letter case. The SMS goes out
					// each time the row is loaded and both phone and text are non-empty; send
					// errors are only logged.
					if(alarm.getSms_check() != null 
							&& !alarm.getSms_check().equals("") 
							&& Boolean.valueOf(alarm.getSms_check())) {
						try {
				            SmsManager sms = SmsManager.getDefault();
				            if(!alarm.getSms_phone_no().equals("") 
				            		&& !alarm.getSms_contents().equals("")) {
				            	sms.sendTextMessage(alarm.getSms_phone_no(), null, alarm.getSms_contents(), null, null);
				            }
				        } catch (Exception e) {
				        	Log.e(TAG, "e : " + e);
				        }
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor and the database are closed even when the query or the SMS code throws.
			if(cursor != null) cursor.close();
			if(databse != null) {
				databse.close();
			}
		}
	}

	public void updateAlarmOff(int key) {
		SQLiteDatabase databse = null;

		databse = openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String _id = "" + key;

		ContentValues values = new ContentValues();
		// Stored as the text "false", in the same string form the enabled column is read as.
		values.put("enabled", "false");

		if (databse.update("ALARM", values, "_id=?", new String[] {
				_id }) == -1) {
			Log.e(getLocalClassName(), "db update - error occurred");
		}
		if(databse != null) {
			databse.close();
		}
	}

	private static void popAlarmSetToast(Context context, long timeInMillis) {
		String toastText = formatToast(context, timeInMillis);
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		ToastMaster.setToast(toast);
		toast.show();
	}

	/**
	 * Turns the time left until timeInMillis into days, hours and minutes, each truncated. A
	 * bitmask of the non-zero parts picks the pattern from the alarm_set array. Example:
	 * 93,900,000 ms gives 26 hours and 1565 minutes, so 5 minutes, 1 day and 2 hours. The index is
	 * 1|2|4 = 7, and formats[7] gets the day, "2" hour and "5" minute texts.
	 */
	static String formatToast(Context context, long timeInMillis) {
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / (1000 * 60 * 60);
		long minutes = delta / (1000 * 60) % 60;
		long days = hours / 24;
		hours = hours % 24;

		String daySeq = (days == 0) ? "" :
				(days == 1) ? context.getString(R.string.day) :
						context.getString(R.string.days, Long.toString(days));

						String minSeq = (minutes == 0) ? "" :
							(minutes == 1) ? context.getString(R.string.minute1) :
								context.getString(R.string.minutes, Long.toString(minutes));

								String hourSeq = (hours == 0) ? "" :
									(hours == 1) ? context.getString(R.string.hour1) :
										context.getString(R.string.hours, Long.toString(hours));

										boolean dispDays = days > 0;
										boolean dispHour = hours > 0;
										boolean dispMinute = minutes > 0;

										int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0) | (dispMinute ? 4 : 0);

										String[] formats = context.getResources().getStringArray(R.array.alarm_set);
										return String.format(formats[index], daySeq, hourSeq, minSeq);
	}
	
	/**
	 * Request code key, unlike snooze's key + REQUEST_CODE, so the repeat PendingIntent and the
	 * snooze PendingIntent are separate and neither replaces the other.
	 */
	void setSelectRepeatAlarm(int key) {
		Log.d(TAG, "Alarm.ALARM_ALERT_ACTION3 1 : com.norvelio.alarm.ALARM_ALERT");
		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);

		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

		Log.d(TAG, "Alarm.ALARM_ALERT_ACTION3 2 : com.norvelio.alarm.ALARM_ALERT");

		// The trigger time comes from Alarm.calculateAlarm with the parsed hour and minutes and
		// the repeat days in dof.
		long time = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()), Integer.parseInt(alarm.getMinutes()), dof).getTimeInMillis();
		Log.d(TAG, "time : " + time);
		// setExactAndAllowWhileIdle from API 23 can fire in Doze, setExact from API 19 asks for
		// exact delivery, and older releases take set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			//API 23
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//API 19
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, sender);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key-down reaching here ends the alert; the volume, camera and focus keys are
		// consumed in dispatchKeyEvent and never arrive.
		Log.e(TAG, "===KEYCODE_BACKKEY===");
		activityFinish();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared exit path: stops playback, disables a non-repeating alarm, broadcasts
	 * NEXT_ALARM_RECEIVE, releases the wake lock, cancels the timer and finishes.
	 */
	private void activityFinish() {
		Log.d(TAG, "activityFinish");
		stopService(new Intent(this, AlarmService.class));
		
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}

		Intent next_alarm = null;
		next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		sendBroadcast(next_alarm);

		AlarmAlertWakeLock.releaseCpuLock();
		if(mTimer != null) mTimer.cancel();
		finish();
	}
	
	/**
	 * Does the first two steps of activityFinish but keeps the wake lock, the timer and the
	 * activity.
	 */
	private void NewIntentActivityFinish() {
		Log.d(TAG, "NewIntentActivityFinish");
		stopService(new Intent(this, AlarmService.class));
		
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean up;

		up = event.getAction() == KeyEvent.ACTION_UP;

		switch (event.getKeyCode()) {
			// Volume button behavior is setable in the preferences
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_FOCUS:
				// Both the down and the up event are consumed, but only the up acts, so one press
				// triggers one action.
				if (up) {
					// Comes from the volume_button_setting preference: 1 snoozes, 2 dismisses, and
					// any other value consumes the key and does nothing.
					switch (mVolumeBehavior) {
						case 1:
							// Snooze
							if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
								updateAlarmOff(key);
							}

							if(snooze_duration_time == SNOOZE_CHECK) {
								activityFinish();
							} else {
								snooze(key);
							}
							break;

						case 2:
							// Dismiss
							activityFinish();
							break;
					}
				}
				return true;

			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}

		if(snooze_duration_time == SNOOZE_CHECK) {
			activityFinish();
		} else {
			snooze(key);
		}
	}
	
	// A newer alarm (or a timer or schedule alert) closes this one with the kill action.
	private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activityFinish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
	}

	@Override
	public void stopChanged() {
		displayInterstitial();
		activityFinish();
	}
	private void startTimer() {
		mTimer = new Timer();
		// Ticks every second from the start on a background thread. If no end time was set, the
		// first tick cancels the timer. Otherwise it snoozes or dismisses once the deadline
		// passes.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(end_time == 0) {
					if(mTimer != null) mTimer.cancel();
				} else {
					if(end_time <= SystemClock.elapsedRealtime()) {
						if(snooze_duration_time == SNOOZE_CHECK) {
							activityFinish();
						} else {
							snooze(key);
						}
					}
				}
			}
        }, 0, 1000);
	}
	
	/**
	 * Holds one image button's drawable id; swapImage exchanges ids between two controllers, and a
	 * panel whose id is blank_image counts as blank.
	 */
	class PanelController implements View.OnClickListener {
		ImageButton mButton;
		int mCurrentImage = 0;
		final int[] mNext;

		public PanelController(ImageButton b, int initial, int[] next) {
			mButton = b;
			mNext = next;
			setImageResource(initial);
			b.setOnClickListener(this);
		}
		
		public int setImageResource(int resid) {
			int old = mCurrentImage;
			mCurrentImage = resid;
			mButton.setImageResource(resid);
			return old;
		}
		
		public int getImageResource() {
			return mCurrentImage;
		}

		public boolean isBlank() {
			return mCurrentImage == R.drawable.blank_image;
		}

		public void swapImage(PanelController other) {
			// setImageResource returns the id it replaced, which lets the two panels swap without
			// a temporary.
			int old = other.setImageResource(mCurrentImage);
			setImageResource(old);
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "btn click");
		}
	}
	
	private final int SNOOZE = 1;
	long snoozeTime = 0;

	void snooze(int key) {
		if(snooze_duration_time == SNOOZE_CHECK) {
			activityFinish();
		} else{
			Log.d(TAG, "snooze_duration_time : " + snooze_duration_time);
			// The minutes are turned into milliseconds: 10 minutes gives now + 600,000 ms.
			snoozeTime = System.currentTimeMillis() + (1000 * 60 * snooze_duration_time);

			Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
			intentS.putExtra("key", key);

			// Offset by REQUEST_CODE so the snooze broadcast does not share a PendingIntent with
			// the repeat alarm set for the same key.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, key + REQUEST_CODE, intentS, 0);
			AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

			Log.d(TAG, "Alarm.ALARM_ALERT_ACTION3 2 : com.norvelio.alarm.ALARM_ALERT");

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				//API 23
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				//API 19
				am.setExact(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			}

			// The toast and finish are posted to mHandler, which was created with the activity.
			// The timer thread can call snooze, and this hands that work to the activity's thread.
			mHandler.sendMessage(mHandler.obtainMessage(SNOOZE));
		}

	}

	/**
	 * Created during field initialisation with the default Looper, so messages run on the thread
	 * that built the activity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SNOOZE:
					Log.d(TAG, "snoozeTime : " + snoozeTime);
					// The extra second offsets the truncation in formatToast: a 10 minute snooze
					// read a moment later would otherwise show 9 minutes.
					popAlarmSetToast(mContext, snoozeTime + 1000);
					activityFinish();
					break;
			}
		}
	};
}
