/*
 * Keeps a live clock face up for as long as it is open. onCreate lights the screen over the lock
 * screen, takes the CPU wake lock and listens for KILL_ZOOM_ACTION, which finishes the activity.
 * While it is in front, a self-rescheduling tick redraws the date and time through
 * ClockMain.showTime; onDestroy undoes the receiver and the lock.
 */
package com.norvelio.tableclock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

/**
 * Full-screen clock opened by ZoomClockReceiver when the charger is plugged in. It shows over the
 * lock screen, holds ZoomClockWakeLock while open, and closes on KILL_ZOOM_ACTION (unplugged).
 */
public class ZoomClock extends Activity implements StaticVariable {

	private TextView zoom_date, zoom_time;
	private Handler handler = new Handler();

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			ClockMain.showTime(ZoomClock.this, zoom_date, zoom_time);
			// The delay is the time left to the next whole second, so updates land near each
			// second boundary instead of drifting: at 345 ms past a second it waits 655 ms.
			handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	BroadcastReceiver killReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.zoom_clock);
		zoom_date = (TextView) findViewById(R.id.clock_date);
		zoom_time = (TextView) findViewById(R.id.clock_time);

		ZoomClockWakeLock.acquireCpuWakeLock(this);
		registerReceiver(killReceiver, new IntentFilter(KILL_ZOOM_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Draws the time at once on return, and that run schedules the next one; onPause removes
		// it so nothing ticks while the clock is hidden.
		tick.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These undo the registration and lock taken in onCreate; unregistering a receiver that is
		// not registered throws, so they stay paired with onCreate and not with onPause.
		unregisterReceiver(killReceiver);
		ZoomClockWakeLock.releaseCpuLock();
	}
}
