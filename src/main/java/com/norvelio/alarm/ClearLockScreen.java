/*
 * Wakes the device and shows over the keyguard just long enough to launch an alarm alert. It holds
 * a CPU wake lock through AlarmAlertWakeLock, sets window flags to show when locked, dismiss the
 * keyguard and turn the screen on, then starts the chosen alert in a new task with the alarm "key"
 * and finishes itself at once.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/***********************************************************
 * 잠금 화면 위로 AlarmAlert 또는 PuzzleAlarmAlert를 띄우는 중간 
 * Activity입니다.
 ***********************************************************/

public class ClearLockScreen extends Activity{
	Intent alarmAlert;
	private String TAG = "ClearLockScreen";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
		
		Window win = getWindow();
		win.addFlags(	WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		
		
		// The "puzzle" extra must be present; only the exact string "true" selects the puzzle
		// screen, anything else the plain one.
		if(getIntent().getStringExtra("puzzle").equals("true"))
			alarmAlert = new Intent(ClearLockScreen.this,PuzzleAlarmAlert.class);
		else
			alarmAlert = new Intent(ClearLockScreen.this,AlarmAlert.class);
		
		// A missing "key" is passed on as 1.
		alarmAlert.putExtra("key", getIntent().getIntExtra("key", 1));
		alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		startActivity(alarmAlert);
		finish();
		
		Log.d(TAG, "ClearLockScreen---finish?");
	}
}
