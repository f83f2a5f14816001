/*
 * Pass-through activity that wakes the device with TimerAlertWakeLock and sets window flags so it
 * can appear over the lock screen. It then forwards the memo, ringtone and vib extras to
 * TimerAlert and finishes without showing its own content. Missing extras are passed on as null
 * strings and false.
 */
package com.norvelio.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ClearLockScreenTimer extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TimerAlertWakeLock.acquireCpuWakeLock(this);
        
        Window win = getWindow();
        // Show over the lock screen and turn the screen on
        
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        
        Intent timerAlert = new Intent(this, TimerAlert.class);
        
		timerAlert.putExtra("memo", getIntent().getStringExtra("memo"));
		timerAlert.putExtra("ringtone", getIntent().getStringExtra("ringtone"));
		timerAlert.putExtra("vib", getIntent().getBooleanExtra("vib", false));
		// REORDER_TO_FRONT brings an existing TimerAlert forward instead of stacking a second one;
		// NEW_TASK places it in its own task.
		timerAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		startActivity(timerAlert);
		// Finishing right away keeps this activity off the back stack, so Back from TimerAlert
		// does not return here.
		finish();
    }

}
