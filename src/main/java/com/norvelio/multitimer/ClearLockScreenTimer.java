/*
 * Wakes the device and dismisses the keyguard, then hands the timer id on to TimerAlert and closes
 * at once. It takes the shared CPU wake lock first so the device stays awake through the hand-off.
 * TimerAlert's own acquire call then returns early because the lock is already held, and its
 * activityFinish releases it.
 */
package com.norvelio.multitimer;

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

        // To light screen.. And unlock the screen
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        Intent timerAlert = new Intent(this, TimerAlert.class);
        // A missing timerId falls back to 1, the same default TimerAlert uses when it reads the
        // extra.
        timerAlert.putExtra("timerId", getIntent().getLongExtra("timerId", 1));
        timerAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(timerAlert);
        // Finishing straight after startActivity leaves no screen of this launcher behind the
        // alert.
        finish();
    }
}
