/*
 * Rings one alarm on a full screen shown over the lock screen. onCreate loads the row named by the
 * "key" extra, sends its text message if one is set, and reschedules a repeating alarm. init then
 * fills the views and starts AlarmService to play the alarm. The stop button, the kill broadcast,
 * the volume or camera keys and the auto-off timer all lead to activityFinish, either directly or
 * through snooze. activityFinish stops the service, disables a one-time alarm, releases the wake
 * lock and closes the screen. Snoozing first schedules a fresh ALARM_ALERT broadcast, then
 * finishes through mHandler on the main thread.
 */
package com.norvelio.alarm;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The normal alert screen, opened by AlarmReceiver when the alarm's puzzle flag is off: the same
 * screen as PuzzleGridAlarmAlert with a stop button in place of the puzzle. When the row of the
 * key is gone, it shows the current time, plays nothing and only closes.
 */
public class AlarmAlert extends Activity implements StaticVariable, StopButton.StopListener {
	private final String TAG = "AlarmAlert";
	/**
	 * Row id from the "key" extra; it is 1 when the extra is missing.
	 */
	private int key = 1;
	private Context mContext = null;

	/**
	 * Set only for repeating alarms, and read only by setSelectRepeatAlarm.
	 */
	private Alarm.DaysOfWeek dof = null;

	/**
	 * Ticks once a second to check the auto-off deadline; it is static, so every instance of this
	 * screen shares the one reference.
	 */
	private static Timer mTimer;

	/**
	 * Preference default: "2" is the dismiss case in dispatchKeyEvent.
	 */
	private final String DEFAULT_VOLUME_BEHAVIOR = "2";

	private Alarm alarm = null;
	/**
	 * Text for time_view: the alarm's "hour : minutes", or the current time when the row is
	 * missing.
	 */
	private String time = "";

	// request code offset for the snooze alarm's PendingIntent
	private final int REQUEST_CODE = 10000;

	private TextView date_view;
	private TextView time_view;
	private TextView message_view;
	private StopButton stop_btn;

	private LinearLayout control_frame;
	private Button snooze_btn;

	private IntentFilter mIntentFilter = null;
	private int mVolumeBehavior;

	/**
	 * Index into snooze_duration_entries_array, read from the row's snooze_real column; 0 when the
	 * row is missing or the text is not a number.
	 */
	private int snooze_duration_value = 0;
	/**
	 * Snooze length in minutes; a value equal to SNOOZE_CHECK (0) means snooze is off.
	 */
	private long snooze_duration_time = 0;

	private long SNOOZE_CHECK = 0;

	/**
	 * Snooze minutes by index, e.g. index 2 gives 10 minutes.
	 */
	private int[] snooze_duration_entries_array = {0, 5, 10, 15, 20, 25, 30, 60};
	/**
	 * Index into alarm_off_time_value_array, read from the snooze column; 0 means no auto-off.
	 */
	private int alarm_off_time = 0;

	/**
	 * Auto-off delays in milliseconds by index, e.g. index 3 is 30000, thirty seconds.
	 */
	private int[] alarm_off_time_value_array = {0, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};

	/**
	 * elapsedRealtime deadline for auto-off; 0 means none, and the timer then cancels itself.
	 */
	private long end_time = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.mContext = this;

		Window win = getWindow();
		// requestFeature has to come before setContentView, or the framework throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.alarm_alert);

		// Held while the alarm rings; activityFinish releases it.
		AlarmAlertWakeLock.acquireCpuWakeLock(this.mContext);

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.norvelio.alarm.ALARM_ALERT_KILL");
		// Paired with unregisterReceiver in onDestroy; a kill broadcast closes this alert through
		// activityFinish.
		registerReceiver(mKillReceiver, mIntentFilter);

		String vol = (PreferenceManager.getDefaultSharedPreferences(this)).getString("volume_button_setting", DEFAULT_VOLUME_BEHAVIOR);
		// The stored value is a number string; 1 snoozes and 2 dismisses, as handled in
		// dispatchKeyEvent.
		mVolumeBehavior = Integer.parseInt(vol);

		key = this.getIntent().getIntExtra("key", 1);
		Log.d(TAG, "key : " + key);

		// Must run before the branch below, because it fills alarm, which stays null when no row
		// has this id.
		call_alarm_values(key);

		if(alarm == null) {
			// The row is gone: the current time is shown instead of the alarm's.
			Calendar now = Calendar.getInstance();
			time = String.format(Locale.US, "%02d : %02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		} else {
			time = alarm.getHour() + " : " + alarm.getMinutes();

			// A repeating alarm is scheduled again for its next day.
			if(alarm.getAlarm_time() < 127 && alarm.getAlarm_time() > 0) {
				// Masks 1 to 126 are a partial set of weekdays; 0 (no repeat) and 127 (every day)
				// are not rescheduled here.
				dof = new Alarm.DaysOfWeek(alarm.getAlarm_time());
				setSelectRepeatAlarm(key);
			}

			try {
				// The snooze column holds the auto-off index; null, empty or non-numeric text
				// leaves auto-off disabled.
				String off_time_value = alarm.getSnooze();
				if(off_time_value == null || off_time_value.equals("")) {
					alarm_off_time = 0;
				} else {
					alarm_off_time = Integer.parseInt(off_time_value);
				}
			} catch(Exception e) {
				Log.d(TAG, "e : " + e);
				alarm_off_time = 0;
			}
		}

		// init reads time and alarm_off_time set above, and startTimer runs after it so end_time
		// is already fixed.
		init();
		startTimer();
	}

	private void init() {
		Calendar calendar = Calendar.getInstance();

		String year = calendar.get(Calendar.YEAR) + ". ";
		// Calendar.MONTH is zero-based, so March reads 2 and is shown as 3.
		String month = ((calendar.get(Calendar.MONTH) + 1) + ". ");
		String day = calendar.get(Calendar.DATE) + ". ";

		date_view = (TextView) findViewById(R.id.date_view);
		date_view.setText(year + month + day);

		time_view = (TextView) findViewById(R.id.time_view);
		time_view.setText(time);

		message_view = (TextView) findViewById(R.id.message_view);
		if(alarm != null) {
			message_view.setText(alarm.getMessage());
		}

		stop_btn = (StopButton) findViewById(R.id.stop_btn);
		stop_btn.setStopListener(this);
		// This is the no-puzzle screen, so the stop button works without a puzzle.
		stop_btn.setPuzzleOn(false);

		control_frame = (LinearLayout) findViewById(R.id.control_frame);
		snooze_btn = (Button) findViewById(R.id.snooze_btn);
		snooze_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A one-time alarm is switched off in the table before it is snoozed.
				if(isOneTimeAlarm()) {
					updateAlarmOff(key);
				}

				snooze(key);
			}
		});

		if(alarm_off_time != 0) {
			// E.g. index 4 sets the deadline 60000 ms after this point.
			end_time = SystemClock.elapsedRealtime() + alarm_off_time_value_array[alarm_off_time];
		}

		if(alarm != null) {
			try {
				// When alarm is null this is skipped, and index 0 gives a zero duration, which
				// hides the snooze button.
				snooze_duration_value = Integer.parseInt(alarm.getSnooze_duration());
			} catch(Exception e) {
				snooze_duration_value = 0;
			}
		}
		snooze_duration_time = snooze_duration_entries_array[snooze_duration_value];

		// With snooze off, the snooze button is hidden.
		if(snooze_duration_time == SNOOZE_CHECK) {
			control_frame.setVisibility(View.GONE);
		}

		// AlarmService loads the row by itself, so it is started only when the row exists.
		if(alarm != null) {
			Intent playAlarm = new Intent(this, AlarmService.class);
			playAlarm.putExtra("key", key);
			// The service receives only the key and reads the row itself.
			startService(playAlarm);
		}
	}

	/**
	 * Loads the row of the key into alarm and sends its text message when it has one set.
	 */
	void call_alarm_values(int key) {
		// Opened on each call and closed in the finally block below, together with the cursor.
		SQLiteDatabase databse = openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cursor = null;

		try {
			// The column order must match the Alarm constructor's parameters one for one; the id
			// is bound as a string argument.
			cursor = databse.rawQuery("SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, " +
					"message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, " +
					"snooze_real, vib_real FROM ALARM WHERE _id = ?", new String[] { String.valueOf(key) });
			if(cursor.moveToFirst()) {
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

				if(alarm.getSms_check() != null
						&& !alarm.getSms_check().equals("")
						&& Boolean.valueOf(alarm.getSms_check())) {
					// A null number or null text throws inside this block and is only logged, so
					// the alert still opens.
					try {
						SmsManager sms = SmsManager.getDefault();
						if(!alarm.getSms_phone_no().equals("")
								&& !alarm.getSms_contents().equals("")) {
							// The message goes out once per call, that is, each time this screen
							// loads the row.
							sms.sendTextMessage(alarm.getSms_phone_no(), null, alarm.getSms_contents(), null, null);
						}
					} catch (Exception e) {
						Log.e(TAG, "e : " + e);
					}
				}
			}
		} finally {
			if(cursor != null) cursor.close();
			databse.close();
		}
	}

	public void updateAlarmOff(int key) {
		SQLiteDatabase databse = openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		ContentValues values = new ContentValues();
		// Stored as the text "false", which Alarm's "true" check reads as off.
		values.put("enabled", "false");

		if (databse.update("ALARM", values, "_id=?", new String[] { "" + key }) == -1) {
			Log.e(getLocalClassName(), "db update - error occurred");
		}
		databse.close();
	}

	private boolean isOneTimeAlarm() {
		// Null alarm gives false; otherwise the saved repeat text must equal the never_date string
		// exactly.
		return alarm != null && alarm.getDays_of_week().equals(getText(R.string.never_date).toString());
	}

	private static void popAlarmSetToast(Context context, long timeInMillis) {
		String toastText = PuzzleGridAlarmAlert.formatToast(context, timeInMillis);
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		// Cancels any toast still on screen before this one is shown.
		ToastMaster.setToast(toast);
		toast.show();
	}

	void setSelectRepeatAlarm(int key) {
		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		// Request code key matches the one AlarmMainActivity cancels on delete; an equal
		// PendingIntent is reused, so this replaces any pending alarm for the key.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);

		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

		// E.g. 07:30 on Monday and Wednesday (mask 5), ringing Monday 07:30: the minute has
		// passed, so calculateAlarm moves to Tuesday, finds Wednesday one day on, and returns
		// Wednesday 07:30.
		long time = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()), Integer.parseInt(alarm.getMinutes()), dof).getTimeInMillis();
		Log.d(TAG, "time : " + time);
		// Picks an exact call per API level; setExactAndAllowWhileIdle also fires in Doze.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, sender);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys not consumed in dispatchKeyEvent end the alert on key-down.
		activityFinish();
		return super.onKeyDown(keyCode, event);
	}

	private void activityFinish() {
		Log.d(TAG, "activityFinish");
		// Playback stops first; then the row and the next-alarm display are updated, and the wake
		// lock taken in onCreate is released just before finish.
		stopService(new Intent(this, AlarmService.class));

		if(isOneTimeAlarm()) {
			updateAlarmOff(key);
		}

		Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		// Lets the next-alarm display refresh after a one-time alarm is disabled.
		sendBroadcast(next_alarm);

		AlarmAlertWakeLock.releaseCpuLock();
		// Stops auto-off checks so a closing alert does not snooze again.
		if(mTimer != null) mTimer.cancel();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on key-up makes one press act once; the down event is still consumed below.
		boolean up = event.getAction() == KeyEvent.ACTION_UP;

		switch (event.getKeyCode()) {
			// Volume button behavior is setable in the preferences
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_FOCUS:
				if (up) {
					// Any other stored value consumes the key and does nothing.
					switch (mVolumeBehavior) {
						case 1:
							// Snooze
							if(isOneTimeAlarm()) {
								updateAlarmOff(key);
							}

							snooze(key);
							break;

						case 2:
							// Dismiss
							activityFinish();
							break;
					}
				}
				// Returning true for both down and up keeps these keys from changing the volume or
				// opening the camera.
				return true;

			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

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
		activityFinish();
	}

	private void startTimer() {
		mTimer = new Timer();
		// The first run is immediate, then one every 1000 ms, on the Timer's own thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(end_time == 0) {
					// No auto-off: the timer stops on its first tick.
					if(mTimer != null) mTimer.cancel();
				} else {
					// Past the off time the alert snoozes, or closes when snooze is off (snooze decides).
					if(end_time <= SystemClock.elapsedRealtime()) {
						// snooze ends in activityFinish, which cancels this timer.
						snooze(key);
					}
				}
			}
		}, 0, 1000);
	}

	private final int SNOOZE = 1;
	/**
	 * Wall-clock time of the next ring, read later by mHandler for the toast.
	 */
	long snoozeTime = 0;

	void snooze(int key) {
		if(snooze_duration_time == SNOOZE_CHECK) {
			activityFinish();
		} else {
			// Minutes to milliseconds: 10 minutes adds 600000.
			snoozeTime = System.currentTimeMillis() + (1000 * 60 * snooze_duration_time);

			Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
			intentS.putExtra("key", key);

			// key + REQUEST_CODE keeps the snooze apart from the alarm's own PendingIntent (key).
			PendingIntent sender = PendingIntent.getBroadcast(mContext, key + REQUEST_CODE, intentS, 0);
			AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
			}

			// The toast and finish run on the main thread, since snooze can run on the Timer's.
			mHandler.sendMessage(mHandler.obtainMessage(SNOOZE));
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SNOOZE:
					popAlarmSetToast(mContext, snoozeTime + 1000);
					// Finishes only after the toast has been posted.
					activityFinish();
					break;
			}
		}
	};
}
