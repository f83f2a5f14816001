/*
 * Watches battery broadcasts and opens BatteryAlarmPop when the charge reaches the level chosen in
 * settings. onCreate registers the receiver and onDestroy unregisters it. On each broadcast the
 * receiver creates the static SoundPool and sound id the first time (the popup plays them),
 * rereads the chosen setting, skips a repeat of the last level and maps the setting to one level.
 * On a match it calls sendBattery, which starts the popup with the level as an extra.
 */
package com.norvelio.tableclock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.norvelio.stopwatch.R;

public class BatteryCapacityService extends Service {
	private String TAG = "BatteryCapacityService";
	private Context mContext;
	private static SharedPreferences mSharedPreferences;
	public static final String KEY_BATTERY_CAPACITY = "battery_capacity";
	private int battery_capacity_default = 0;
	// The level of the last broadcast, so a repeated level opens no second popup.
	private int last_level = -1;
	private static final int BARREY_POP = 1111;
	public static SoundPool sound_pool;
	public static int stop_alarm1;

	/**
	 * Called by the system when the service is first created. Do not call this
	 * method directly.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Intent.ACTION_BATTERY_CHANGED");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so the receiver also gets the current state right
		// after it registers.
		registerReceiver(receiver, intentFilter);
	}

	// 설정된 배터리 단계에 도달하면 알림 팝업을 띄운다
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mContext = context;
			// Created once and kept in static fields because BatteryAlarmPop reads sound_pool and
			// stop_alarm1 directly; load runs asynchronously.
			if (sound_pool == null) {
				sound_pool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
				stop_alarm1 = sound_pool.load(context, R.raw.stop1, 2);
			}
			// Reread on every broadcast, so a changed setting takes effect without restarting the
			// service; a missing key gives 0, which matches no case.
			mSharedPreferences = getSharedPreferences(
					"clock_norvelio", MODE_PRIVATE);
			battery_capacity_default = mSharedPreferences.getInt(
					KEY_BATTERY_CAPACITY, 0);

			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				Log.d(TAG, "level : " + level);
				// Broadcasts repeat at the same level (voltage or temperature updates).
				if (level == last_level) {
					return;
				}
				last_level = level;

				// Setting s fires only when the level is exactly (11 - s) * 10: setting 3 fires at
				// 80, and setting 10 fires at 10.
				switch (level) {
				case 10:
					if (battery_capacity_default == 10) {
						sendBattery(level);
					}
					break;
				case 20:
					if (battery_capacity_default == 9) {
						sendBattery(level);
					}
					break;
				case 30:
					if (battery_capacity_default == 8) {
						sendBattery(level);
					}

					break;
				case 40:
					if (battery_capacity_default == 7) {
						sendBattery(level);
					}

					break;
				case 50:
					if (battery_capacity_default == 6) {
						sendBattery(level);
					}

					break;
				case 60:
					if (battery_capacity_default == 5) {
						sendBattery(level);
					}

					break;
				case 70:
					if (battery_capacity_default == 4) {
						sendBattery(level);
					}

					break;
				case 80:
					if (battery_capacity_default == 3) {
						sendBattery(level);
					}

					break;
				case 90:
					if (battery_capacity_default == 2) {
						sendBattery(level);
					}

					break;
				case 100:
					if (battery_capacity_default == 1) {
						sendBattery(level);
					}
					break;
				default:
					break;
				}

			}

		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound, so it returns no binder.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void sendBattery(int level) {
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);

		Intent battery = new Intent(BatteryCapacityService.this,
				BatteryAlarmPop.class);
		// NEW_TASK is required to start an activity from a service context.
		battery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		battery.putExtra("level", level);
		startActivity(battery);
	}
}
