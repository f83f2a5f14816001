/*
 * Edits and runs the single timer. The form keeps its time as HH:MM:SS text; start turns it into
 * an elapsedRealtime end, sets an alarm broadcast for that moment and stores the end in the timer
 * preferences. updateCount reads the stored end back to draw the countdown once a second. Stop
 * cancels the alarm and clears the end, and TimerAlert clears it through endRun when the alarm
 * fires. Time, tone and vibration type are picked on other screens and come back through
 * onActivityResult, while saved timers are database rows listed by loadTimerList and restored by
 * loadTimer.
 */
package com.norvelio.timer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Single timer tab. The form holds one timer (time, tone, vibration and its type, label); start
 * sets the TIMER_ALERT alarm and counts down to the kept end time, stop cancels it. The form can
 * be saved as a row of timer.db and loaded back from the list below it.
 */
public class TimerMain extends Activity implements View.OnClickListener {
	private final String TAG = "TimerMain";
	/**
	 * Key in the default preferences file (read through Shared); when true, the screen is kept
	 * dimly lit while this tab is in front.
	 */
	private final String KEY_TIMER_DISPLAY = "timer_display";
	/** 타이머 설정 파일 (TimerService, TimerSoundSettings 와 같은 파일) */
	public static final String PREFS_NAME = "timer_norvelio";
	private static final String KEY_VIBRATE_TYPE = "vibrate_type";
	/** elapsedRealtime at which the running timer ends; 0 when none runs */
	private static final String KEY_END_TIME = "timer_end_time";

	/**
	 * startTimer and stopTimer must build their PendingIntent with this code and the same action,
	 * or stop won't find the alarm that start set.
	 */
	private static final int REQUESTCODE_ALARM = 0;
	/**
	 * Request codes that tell onActivityResult which screen has returned.
	 */
	private static final int SET_TIME = 1;
	private static final int ALARM_RINGTONE = 2;
	private static final int REQUESTCODE_VIB_TYPE = 4;

	/** Set by onCreate; TimerService reads the vibration type through it in the same process. */
	private static SharedPreferences mSharedPreferences;

	private TextView timer_count, timer_time_sub, timer_ringtone_sub, timer_vib_type_sub;
	private CheckedTextView timer_vib_check;
	private EditText time_label_sub;
	private Button start_btn, stop_btn, save_btn, menu_btn;
	private ListView timer_list;

	/**
	 * Tone URI as text, or "Off" for no tone; it is passed to the alert and saved in rows in this
	 * same form.
	 */
	private String ringtone_uri = "Off";
	/**
	 * Index into vibratetype_array and into the stored vibration type.
	 */
	private int vib_type = 0;
	private String[] vibratetype_array = new String[] {};

	/**
	 * updateCount removes any pending tick before it posts a new one, so at most one tick is
	 * queued.
	 */
	private final Handler mHandler = new Handler();
	private DatabaseHelper mDbHelper;
	private Shared mShared;
	/**
	 * Created on the first onResume and reused after that; held only while the tab is in front and
	 * the display setting is on.
	 */
	private PowerManager.WakeLock mWakeLock;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			updateCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_main);
		mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mShared = new Shared(this);
		mDbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME);
		vibratetype_array = getResources().getStringArray(R.array.vibrate_values);

		timer_count = (TextView) findViewById(R.id.timer_count);
		timer_time_sub = (TextView) findViewById(R.id.timer_time_sub);
		timer_ringtone_sub = (TextView) findViewById(R.id.timer_ringtone_sub);
		timer_vib_check = (CheckedTextView) findViewById(R.id.timer_vib_check);
		timer_vib_type_sub = (TextView) findViewById(R.id.timer_vib_type_sub);
		time_label_sub = (EditText) findViewById(R.id.time_label_sub);
		findViewById(R.id.time_main).setOnClickListener(this);
		findViewById(R.id.ringtone_main).setOnClickListener(this);
		findViewById(R.id.vib_main).setOnClickListener(this);
		findViewById(R.id.vib_type_main).setOnClickListener(this);
		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn.setOnClickListener(this);
		stop_btn = (Button) findViewById(R.id.stop_btn);
		stop_btn.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		menu_btn = (Button) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(this);
		timer_list = (ListView) findViewById(R.id.timer_list);
		timer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's tag is read as the Timer_T to load.
				loadTimer((Timer_T) view.getTag());
			}
		});

		// The form starts at zero, which startTimer refuses until a time is picked.
		timer_time_sub.setText("00:00:00");
		// 기본 벨소리; none set leaves the tone off
		Uri default_uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		if (default_uri != null) {
			setRingtone(default_uri.toString());
		} else {
			setRingtone("Off");
		}
		vib_type = loadVibrateTypePreferences();
		// The stored type indexes the string array directly, so it must be within its range.
		timer_vib_type_sub.setText(vibratetype_array[vib_type]);
		loadTimerList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
		}
		// A wake lock counts its acquires by default, so it is acquired only when not already
		// held; otherwise one release in onPause would not free it.
		if (mShared.getBoolean(KEY_TIMER_DISPLAY, false) && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		// The end time is kept, so a run started before this screen was made is shown again.
		updateCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ticking stops while the tab is hidden; onResume redraws from the stored end, so the
		// countdown loses no time.
		mHandler.removeCallbacks(mTick);
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_main:
			// Passes the current HH:MM:SS so the picker opens at it.
			Intent time = new Intent(this, TimeZoneSettings.class);
			time.putExtra("time", timer_time_sub.getText().toString());
			startActivityForResult(time, SET_TIME);
			break;
		case R.id.ringtone_main:
			Intent picker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// "Off" is passed as a null existing URI instead of being parsed.
			Uri existingUri = "Off".equals(ringtone_uri) ? null : Uri.parse(ringtone_uri);
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.ringtone));
			startActivityForResult(picker, ALARM_RINGTONE);
			break;
		case R.id.vib_main:
			// Only flips the check; its state is read when starting or saving.
			timer_vib_check.setChecked(!timer_vib_check.isChecked());
			break;
		case R.id.vib_type_main:
			Intent vib_intent = new Intent(this, VibrateTypeList.class);
			vib_intent.putExtra("vibrate_type", vib_type);
			startActivityForResult(vib_intent, REQUESTCODE_VIB_TYPE);
			break;
		case R.id.start_btn:
			startTimer();
			break;
		case R.id.stop_btn:
			stopTimer();
			break;
		case R.id.save_btn:
			saveTimer();
			break;
		case R.id.menu_btn:
			menuPopup();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or an empty result leaves the form as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case SET_TIME:
			// Missing extras count as 0; hour 1, minute 5 and no second give "01:05:00".
			timer_time_sub.setText(String.format("%02d:%02d:%02d", data.getIntExtra("hour", 0),
					data.getIntExtra("minute", 0), data.getIntExtra("second", 0)));
			// Redraws the large count so it shows the new time unless a run is on.
			updateCount();
			break;
		case ALARM_RINGTONE:
			// A null picked URI is the silent item.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			setRingtone(uri == null ? "Off" : uri.toString());
			break;
		case REQUESTCODE_VIB_TYPE:
			// setVibrateType also stores the type in the timer preferences.
			setVibrateType(data.getIntExtra("vibrate_type", 0));
			break;
		}
	}

	/**
	 * Sets the TIMER_ALERT alarm at now + the form's time, with memo, tone and vibration flag.
	 */
	private void startTimer() {
		// The form text comes from the picker's format, the initial "00:00:00" or a saved row, so
		// toSeconds can split it into three parts.
		long seconds = toSeconds(timer_time_sub.getText().toString());
		if (seconds == 0) {
			Toast.makeText(this, R.string.not_set_time, Toast.LENGTH_SHORT).show();
			return;
		}
		// For 00:01:30 this is 90 s, so the end is elapsedRealtime + 90,000 ms; elapsed time
		// ignores clock changes and keeps counting during sleep.
		long endTime = SystemClock.elapsedRealtime() + seconds * 1000;
		Intent intent = new Intent(StaticVariable.TIMER_ALERT_ACTION);
		intent.putExtra("memo", time_label_sub.getText().toString());
		intent.putExtra("ringtone", ringtone_uri);
		intent.putExtra("vib", timer_vib_check.isChecked());
		// The extras change from run to run, so the pending intent takes the new ones.
		PendingIntent sender = PendingIntent.getBroadcast(this, REQUESTCODE_ALARM, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// An exact alarm that may fire while the device is idle from M on, an exact alarm from
		// KitKat on, and plain set before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, sender);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, sender);
		}
		// commit writes synchronously, so updateCount below already reads the new end.
		mSharedPreferences.edit().putLong(KEY_END_TIME, endTime).commit();
		updateCount();
	}

	// 알람취소
	private void stopTimer() {
		// Same action and request code as startTimer; extras take no part in matching, so this
		// PendingIntent matches the alarm set there and cancel removes it.
		PendingIntent sender = PendingIntent.getBroadcast(this, REQUESTCODE_ALARM,
				new Intent(StaticVariable.TIMER_ALERT_ACTION), 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		endRun(this);
		updateCount();
	}

	/**
	 * Clears the kept end time, so the finished or stopped run no longer counts down.
	 */
	static void endRun(Context context) {
		// Static and taking a Context, so TimerAlert can end the run without this screen.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_END_TIME).commit();
	}

	/**
	 * Shows the time left while a run is on (ticking every second), else the form's time.
	 */
	private void updateCount() {
		// Dropping any pending tick first keeps calls from start, stop, resume or a form change
		// from stacking two ticks.
		mHandler.removeCallbacks(mTick);
		// A missing end reads as 0, which makes left negative and takes the form branch.
		long left = mSharedPreferences.getLong(KEY_END_TIME, 0) - SystemClock.elapsedRealtime();
		if (left > 0) {
			// whole seconds, rounded up: 00:00:00 shows only when the time is up
			long seconds = (left + 999) / 1000;
			timer_count.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
			// Runs again in a second; once left is no longer above 0, the else branch posts
			// nothing and the ticking stops.
			mHandler.postDelayed(mTick, 1000);
		} else {
			// With no run on, the count shows the form's time.
			timer_count.setText(timer_time_sub.getText());
		}
	}

	/** "HH:MM:SS" to seconds. */
	private long toSeconds(String time) {
		String[] parts = time.split(":");
		// "01:02:05" gives 3600 + 120 + 5 = 3725; the long multipliers make the sum a long.
		return Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L + Integer.parseInt(parts[2]);
	}

	private void setRingtone(String ringtone) {
		ringtone_uri = ringtone;
		if ("Off".equals(ringtone)) {
			timer_ringtone_sub.setText(getText(R.string.silent_alarm_summary).toString());
			return;
		}
		// The label falls back to the URI when no title can be read.
		String title = ringtone;
		Cursor cur = null;
		try {
			// Asks the provider for the TITLE column; a URI it can't answer, an empty result or a
			// thrown error leaves the URI as the label.
			cur = getContentResolver().query(Uri.parse(ringtone), new String[] { MediaStore.Audio.Media.TITLE },
					null, null, null);
			if (cur != null && cur.moveToFirst()) {
				title = cur.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "e : " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		timer_ringtone_sub.setText(title);
	}

	private void setVibrateType(int type) {
		vib_type = type;
		// Committed at once, so the type is read from the preferences as soon as it is chosen.
		mSharedPreferences.edit().putInt(KEY_VIBRATE_TYPE, type).commit();
		// type must be a valid index here, or the array lookup throws.
		timer_vib_type_sub.setText(vibratetype_array[type]);
	}

	/**
	 * The vibration pattern chosen in the single timer, an index into VibrateType.vib_patern.
	 */
	public static int loadVibrateTypePreferences() {
		return mSharedPreferences.getInt(KEY_VIBRATE_TYPE, 0);
	}

	/**
	 * Saves the form as a new TIMER row and shows it in the list.
	 */
	private void saveTimer() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume comes from the "timer_volume" preference and defaults to the alarm stream's
		// maximum when none is stored.
		int volume = mSharedPreferences.getInt("timer_volume", audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.DATABASE_COLUMN_TIME, timer_time_sub.getText().toString());
		values.put(DatabaseHelper.DATABASE_COLUMN_RINGTONE_TITLE, timer_ringtone_sub.getText().toString());
		values.put(DatabaseHelper.DATABASE_COLUMN_RINGTONE_URL, ringtone_uri);
		// Every column is written as text, so numbers and the flag become strings such as "5" and
		// "true", which loadTimer parses back.
		values.put(DatabaseHelper.DATABASE_COLUMN_VOLUME, "" + volume);
		values.put(DatabaseHelper.DATABASE_COLUMN_VIB, "" + timer_vib_check.isChecked());
		values.put(DatabaseHelper.DATABASE_COLUMN_VIB_TYPE, "" + vib_type);
		// The single timer has no repeats and no finish time, so both are "0".
		values.put(DatabaseHelper.DATABASE_COLUMN_REPEAT, "0");
		values.put(DatabaseHelper.DATABASE_COLUMN_FINISH_TIME, "0");
		values.put(DatabaseHelper.DATABASE_COLUMN_LABLE, time_label_sub.getText().toString());
		mDbHelper.getWritableDatabase().insert(DatabaseHelper.DATABASE_TABLE_NAME, null, values);
		// Reloads the whole list so the new row appears in its place.
		loadTimerList();
	}

	private void loadTimerList() {
		List<Timer_T> timers = new ArrayList<Timer_T>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// The column order here is the order the Timer_T constructor takes; rows come in ascending
		// _id.
		Cursor cursor = db.rawQuery("SELECT _id, t_time, t_ringtone_title, t_ringtone_url, t_volume, t_vib, t_vib_type, t_repeat, t_finish_time, t_label FROM "
				+ DatabaseHelper.DATABASE_TABLE_NAME + " ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				timers.add(new Timer_T(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9)));
			}
		} finally {
			cursor.close();
		}
		// A new adapter each time replaces the whole list.
		timer_list.setAdapter(new TimerAdapter(this, R.layout.timer_row, timers));
	}

	/**
	 * Puts a saved timer back into the form.
	 */
	private void loadTimer(Timer_T timer) {
		timer_time_sub.setText(timer.getT_time());
		setRingtone(timer.getT_ringtone_url());
		// Parses the text written by saveTimer; anything other than "true", in any letter case,
		// reads as false.
		timer_vib_check.setChecked(Boolean.valueOf(timer.getT_vib()).booleanValue());
		// Also commits the loaded type as the current vibration preference.
		setVibrateType(Integer.parseInt(timer.getT_vib_type()));
		time_label_sub.setText(timer.getT_label());
		updateCount();
	}

	private void menuPopup() {
		// The item order fixes the which index below: 0 opens the settings, 1 the sound screen.
		final CharSequence menu_array[] = { getResources().getString(R.string.timer_settings),
				getResources().getString(R.string.timer_sound_settings) };
		new AlertDialog.Builder(this).setItems(menu_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startActivity(new Intent(TimerMain.this, TimerSettings.class));
					break;
				case 1:
					// The volume screen previews the chosen tone.
					startActivity(new Intent(TimerMain.this, TimerSoundSettings.class).putExtra("ringtone", ringtone_uri));
					break;
				}
			}
		}).show();
	}
}
