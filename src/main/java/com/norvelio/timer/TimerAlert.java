/*
 * Runs the alert screen for a finished timer. onCreate reads memo, tone and vibration from the
 * launching intent, ends the run for the timer tab, builds the views and starts TimerService with
 * those values. It then registers the kill receiver, takes the shared wake lock and starts the
 * flashing. Every closing path goes through activityFinish, which stops the service, the lock and
 * the flashing; onDestroy only unregisters the receiver.
 */
package com.norvelio.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shown when the single timer runs out. It shows the memo, flashes the background and starts
 * TimerService. It finishes on the OK button, a key press, leaving the screen or the kill
 * broadcast, and each way stops the service and releases the wake lock.
 */
public class TimerAlert extends AdlibActivity implements View.OnClickListener {
    private final String TAG = "TimerAlert";
    private InterstitialAd interstitial;
    private Button okBtn = null;
    private TextView timer_done = null;
    private TextView timer_remain_count = null;
    private TextView memoView = null;
    private String memo = "";
    private String ringtone = "Off";
    private boolean vib = false;
    /**
     * Chooses which colour set the next tick paints; it starts false, so the first tick at 0 ms
     * paints the black set and the one 500 ms later the light set.
     */
    private boolean background = false;
    private LinearLayout timer_alert = null;
    /**
     * Static, so it belongs to the class rather than one screen; each startTimer replaces it with
     * a new Timer.
     */
    private static Timer mTimer;
    private IntentFilter mIntentFilter = null;

    /**
     * Binds each ad network name to the adapter class the ad library loads for it, then sets the
     * library key; onCreate calls it before setAdsContainer.
     */
    protected void initAds() {
        AdlibConfig.getInstance().bindPlatform("INMOBI",
                "com.norvelio.ads.SubAdlibAdViewInmobi");
        AdlibConfig.getInstance().bindPlatform("CAULY",
                "com.norvelio.ads.SubAdlibAdViewCauly");
        AdlibConfig.getInstance().bindPlatform("TAD",
                "com.norvelio.ads.SubAdlibAdViewTAD");
        AdlibConfig.getInstance().bindPlatform("ADMOB",
                "com.norvelio.ads.SubAdlibAdViewAdmob");
        setAdlibKey("YOUR_ADLIB_KEY");
    }

    private void setAdMob() {
        interstitial = new InterstitialAd(TimerAlert.this);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only once loadAd has finished; a tap before that shows nothing and
     * the alert still closes.
     */
    public void displayInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // To light screen and show it over the lock screen
        Window win = getWindow();
        // requestFeature has to come before setContentView below, or Android throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        memo = getIntent().getStringExtra("memo");
        ringtone = getIntent().getStringExtra("ringtone");
        // A missing vib extra counts as no vibration.
        vib = getIntent().getBooleanExtra("vib", false);

        // The run is over: the timer tab no longer counts it down.
        TimerMain.endRun(this);

        setContentView(R.layout.timer_alert);

        initAds();
        setAdsContainer(R.id.ads);
        setAdMob();

        // init also starts TimerService, so the tone begins only after the layout is in place.
        init();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(StaticVariable.TIMER_ALERT_KILL_ACTION);
        registerReceiver(receiver, mIntentFilter);

        // If the shared lock is already held this call does nothing; activityFinish releases it.
        TimerAlertWakeLock.acquireCpuWakeLock(this);
        startTimer();
    }

    private void init() {
        timer_alert = (LinearLayout) findViewById(R.id.timer_alert);
        okBtn = (Button) findViewById(R.id.OkBtn);
        okBtn.setOnClickListener(this);
        timer_done = (TextView) findViewById(R.id.timer_done);
        // The single timer has no repeats.
        timer_remain_count = (TextView) findViewById(R.id.timer_remain_count);
        timer_remain_count.setVisibility(View.GONE);
        memoView = (TextView) findViewById(R.id.memo_view);
        memoView.setText(memo);

        Intent playTimer = new Intent(this, TimerService.class);
        playTimer.putExtra("Ringtone", ringtone);
        playTimer.putExtra("Vibration", vib);
        // TimerService gets the tone as "Ringtone" and the flag as "Vibration", keys that differ
        // from the ones this screen reads, so both sides must keep these exact names.
        startService(playTimer);
    }

    private void startTimer() {
        mTimer = new Timer();
        // The colours swap every 500 ms; view changes are posted to the UI thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, which is why the view changes are handed to the
                // UI thread.
                updateTimerAlertView();
            }
        }, 0, 500);
    }

    private void updateTimerAlertView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (background) {
                    timer_alert.setBackgroundColor(Color.parseColor("#FFF56E"));
                    timer_done.setTextColor(Color.BLACK);
                    memoView.setTextColor(Color.BLACK);
                } else {
                    timer_alert.setBackgroundColor(Color.BLACK);
                    timer_done.setTextColor(Color.parseColor("#c8c8c8"));
                    memoView.setTextColor(Color.parseColor("#c8c8c8"));
                }
                // Flipped after painting, so the next tick paints the other set.
                background = !background;
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter holds only this one.
            if (StaticVariable.TIMER_ALERT_KILL_ACTION.equals(intent.getAction())) {
                activityFinish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the receiver is undone here; the service, the lock and the flashing are stopped by
        // activityFinish.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // Shows the ad, if it is loaded, before the alert closes.
        displayInterstitial();
        activityFinish();
    }

    /**
     * May run more than once (key, leave hint, kill), so every step is harmless to repeat.
     */
    private void activityFinish() {
        // Stops the service that init started.
        stopService(new Intent(this, TimerService.class));
        TimerAlertWakeLock.releaseCpuLock();
        // mTimer is null if startTimer never ran; cancelling an already cancelled Timer has no
        // effect.
        if (mTimer != null) {
            mTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving for Home or another app counts as dismissing, so the service and the lock end
        // too.
        activityFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys leave the alert on; every other key closes it.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            break;
        default:
            // Logs each key that closes the alert, at error level.
            Log.e(TAG, "===KEYCODE===" + keyCode);
            activityFinish();
            break;
        }
        // The superclass result is still returned, so every key, Back included, also gets its
        // default handling.
        return super.onKeyDown(keyCode, event);
    }
}
