package com.norvelio.tableclock;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norvelio.alarm.AlarmAlertWakeLock;
import com.norvelio.stopwatch.R;

/**
 * Popup started by BatteryCapacityService. It turns the screen on over the lock screen, plays a
 * sound, and holds a CPU wake lock until it closes (OK or back).
 */
public class BatteryAlarmPop extends Activity{
	private final String TAG = "BatteryAlarmPop";
	private Context mContext;
	private int battery_capacity = 10;
	private Button ok_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		setContentView(R.layout.battery_popup);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		mContext = this;
		AlarmAlertWakeLock.acquireCpuWakeLock(mContext);
		// Falls back to 10 when the "level" extra is absent.
		battery_capacity = getIntent().getIntExtra("level", battery_capacity);
		Log.d(TAG, "battery_capacity : " + battery_capacity);
		setTitle(getResources().getText(R.string.battery_condition).toString()+battery_capacity+"%");
		// Requires BatteryCapacityService to have already created sound_pool; otherwise this
		// throws NullPointerException.
		// play gives 0 while the service's asynchronous load is still running; the sound then plays
		// when the load completes.
		if (BatteryCapacityService.sound_pool.play(BatteryCapacityService.stop_alarm1, 1.0f, 1.0f, 0, 0, 1.0f) == 0) {
			BatteryCapacityService.sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
				}
			});
		}
		ok_btn = (Button) findViewById(R.id.okBtn);
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlarmAlertWakeLock.releaseCpuLock();
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also reached through back, which bypasses the OK button.
		AlarmAlertWakeLock.releaseCpuLock();
	}
}
