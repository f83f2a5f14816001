/*
 * Shows the alert when a timer fires. It loads the timer's row, then either schedules the next
 * repeat alarm or resets the row, starts TimerService for ringtone and vibration, and flashes the
 * background every 500 ms. In onCreate, startTimerAlert must run before init, because init uses
 * the loaded values. setContentView must also come before init, because init looks up the views.
 * Every exit (OK button, any key but volume, leaving the app, the kill broadcast, the auto-off
 * deadline) goes through activityFinish. That method stops the service, releases the wake lock and
 * cancels the flashing Timer.
 */
package com.norvelio.multitimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.norvelio.stopwatch.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimerAlert extends AdlibActivity implements View.OnClickListener {
    // time variable
    private long seconds, timerId;
    /**
     * Created and loaded in setAdMob; shown only if it has finished loading when OK is pressed.
     */
    private InterstitialAd interstitial;
    private final String TAG = "TimerAlert";
    // member variable
    private Button okBtn = null;
    private TextView timer_done = null;
    private TextView timer_remain_count = null;
    private TextView memoView = null;
    /**
     * These defaults stay in effect when startTimerAlert gets no cursor for timerId.
     */
    private String memo = "";
    private boolean vib = false;
    private int vib_type = 0;
    private int volume = 0;
    private String ringtone = "Off";
    /**
     * Flipped on every tick; true selects the yellow palette with black text, false the black
     * palette with grey text.
     */
    private boolean background = false;

    private TimersDbAdapter mDb;

    // time constant
    private long mStartTime = 0;

    // Alarm
    private int repeat_count = 0;
    /**
     * Repeats still to come. A nonzero value makes init schedule another alarm and store the count
     * minus one.
     */
    private int check_repeat_count = 0;

    /**
     * Index into timer_off_time_value_array; 0 means the alert never closes itself.
     */
    private int timer_auto_off_time = 0;
    /**
     * Auto-off delays in milliseconds, valid indices 0 to 8; e.g. index 3 gives 30 * 1000 = 30000
     * ms, so the alert closes 30 s after init.
     */
    private int[] timer_off_time_value_array = new int[] { 0, 5 * 1000,
            10 * 1000, 30 * 1000, 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000,
            30 * 60 * 1000, 60 * 60 * 1000 };
    /**
     * Elapsed-realtime deadline for auto-off; 0 means none, and every timer tick checks it.
     */
    private long end_time = 0;

    private LinearLayout timer_alert = null;
    /**
     * Each alert keeps its own Timer, so activityFinish cancels this alert's Timer.
     */
    private Timer mTimer;

    private IntentFilter mIntentFilter = null;

    /**
     * The platform names are bound to adapter classes before onCreate calls setAdsContainer.
     */
    protected void initAds() {
        // Inmobi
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
        // requestFeature must come before setContentView, otherwise Android throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        timerId = getIntent().getLongExtra("timerId", 1);

        // Setup database
        mDb = new TimersDbAdapter(this);
        // Stays open through startTimerAlert and the update in init, which closes it.
        mDb.open();

        // Load the timer's settings
        startTimerAlert();

        setContentView(R.layout.timer_alert);

        initAds();
        setAdsContainer(R.id.ads);
        setAdMob();

        init();

        mIntentFilter = new IntentFilter();
        // Finish this alert when the kill action is broadcast.
        mIntentFilter.addAction("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION");
        registerReceiver(receiver, mIntentFilter);

        TimerAlertWakeLock.acquireCpuWakeLock(this);
        // Started last, so the first tick (delay 0) already finds the views that init looked up.
        startTimer();
    }

    // Extract the values of the alarm
    private void startTimerAlert() {
        // When this returns null, no columns are read and the field defaults above remain.
        Cursor timer = mDb.fetchOne(timerId);
        if (timer != null) {
            seconds = timer.getInt(timer
                    .getColumnIndexOrThrow("seconds"));
            ringtone = timer.getString(timer
                    .getColumnIndexOrThrow("ringtone"));
            repeat_count = timer.getInt(timer
                    .getColumnIndexOrThrow("repeat"));
            check_repeat_count = timer.getInt(timer
                    .getColumnIndexOrThrow("check_repeat"));
            // The flag is stored as text; parseBoolean yields true only for "true" in any case,
            // and false for anything else, null included.
            vib = Boolean.parseBoolean(timer.getString(timer
                    .getColumnIndexOrThrow("vib")));
            vib_type = timer.getInt(timer
                    .getColumnIndexOrThrow("vib_type"));
            volume = timer.getInt(timer
                    .getColumnIndexOrThrow("volume"));
            timer_auto_off_time = timer.getInt(timer
                    .getColumnIndexOrThrow("auto_off_time"));
            memo = timer.getString(timer
                    .getColumnIndexOrThrow("label"));
            timer.close();
        }
    }

    private void startTimer() {
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // With no auto-off set, the tick only flashes.
                if (end_time == 0) {
                    updateTimerAlertView();
                } else {
                    // Once elapsed realtime reaches end_time the alert finishes; activityFinish
                    // cancels this Timer, so no further ticks follow.
                    if (end_time <= SystemClock.elapsedRealtime()) {
                        activityFinish();
                    }
                    updateTimerAlertView();
                }
            }
        }, 0, 500);
    }

    private void updateTimerAlertView() {
        // TimerTask runs on the Timer's own thread, so the view changes are posted to the UI
        // thread.
        Runnable updateTimer = new Runnable() {
            @Override
            public void run() {
                if (background == true) {
                    timer_alert.setBackgroundColor(Color.parseColor("#FFF56E"));
                    timer_done.setTextColor(Color.BLACK);
                    timer_remain_count.setTextColor(Color.BLACK);
                    memoView.setTextColor(Color.BLACK);
                } else {
                    timer_alert.setBackgroundColor(Color.BLACK);
                    timer_done.setTextColor(Color.parseColor("#c8c8c8"));
                    timer_remain_count.setTextColor(Color.parseColor("#c8c8c8"));
                    memoView.setTextColor(Color.parseColor("#c8c8c8"));
                }
                background = !background;
            }
        };
        runOnUiThread(updateTimer);
    }

    /**
     * Any component broadcasting the kill action closes this alert through the same activityFinish
     * path.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION")) {
                // finish activity when the kill action is received
                activityFinish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    private void init() {
        // Collects every column change so the row is written in a single update.
        ContentValues cv = new ContentValues();

        // AutoOffTime. The alert closes itself after the set time.
        if (timer_auto_off_time != 0) {
            // e.g. auto_off_time 2 gives end_time = now + 10000, so the alert closes after 10 s.
            end_time = SystemClock.elapsedRealtime()
                    + timer_off_time_value_array[timer_auto_off_time];
        }
        // Count check: while repeats remain, schedule the next alarm
        if (check_repeat_count != 0) {
            Log.e(TAG, "check_repeat_count1 : " + check_repeat_count);
            Intent intent = new Intent(HourGlass.TIMER_ALERT_ACTION);
            intent.putExtra("timerId", timerId);
            // The next alarm is seconds after now; e.g. seconds 60 gives now + 60000 ms.
            mStartTime = SystemClock.elapsedRealtime() + seconds * 1000;
            // Uses the same action, extra and request code as HourGlass.setAlarm and cancelAlarm,
            // so all three address one PendingIntent per timer. parseInt throws if the id does not
            // fit in an int.
            int key = Integer.parseInt("" + timerId);
            PendingIntent sender = PendingIntent.getBroadcast(this, key, intent, 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // M and later fire exactly even in Doze, KitKat and later fire exactly, and older
            // versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        mStartTime, sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, mStartTime,
                        sender);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mStartTime, sender);
            }
            cv.put("deadline_millis_since_boot", mStartTime);
            // Counts down across alerts: a stored 3 becomes 2 here, the next alert stores 1, and
            // so on until an alert loads 0 and takes the else branch.
            cv.put("check_repeat", check_repeat_count - 1);
        } else {
            Log.e(TAG, "check_repeat_count2 : " + check_repeat_count);
            // No repeats left: the deadline and wait flag are cleared, and check_repeat is
            // refilled from repeat so the next start gets the full count.
            cv.put("deadline_millis_since_boot", 0);
            cv.put("wait_click", "false");
            cv.put("check_repeat", repeat_count);
        }
        // Both branches clear the wait fields that HourGlass sets for the WAIT state.
        cv.put("wait_seconds", 0);
        cv.put("wait_deadline_millis_since_boot", 0);
        mDb.update(timerId, cv);
        mDb.close();

        timer_alert = (LinearLayout) findViewById(R.id.timer_alert);

        // Ok button define
        okBtn = (Button) findViewById(R.id.OkBtn);
        okBtn.setOnClickListener(this);

        timer_done = (TextView) findViewById(R.id.timer_done);

        timer_remain_count = (TextView) findViewById(R.id.timer_remain_count);
        
        // Shows the count as loaded, before the decrement written above.
        timer_remain_count
                .setText(getResources().getString(R.string.timer_remain_count)
                        + check_repeat_count);
        // timer memo.
        memoView = (TextView) findViewById(R.id.memo_view);
        memoView.setText(memo);
        try {
            // TimerService gets the ringtone, vibration flag, volume and vibration type as extras;
            // activityFinish stops it.
            Intent playTimer = new Intent(this, TimerService.class);
            playTimer.putExtra("Ringtone", ringtone);
            playTimer.putExtra("Vibration", vib);
            playTimer.putExtra("volume", volume);
            playTimer.putExtra("vib_type", vib_type);
            startService(playTimer);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The interstitial is shown first, then the alert closes.
        displayInterstitial();
        activityFinish();
    }

    /**
     * Several paths can reach this, for example a timer tick and a key press. releaseCpuLock does
     * nothing once the lock is null, and the mTimer check covers the case where no Timer exists.
     */
    private void activityFinish() {
        stopService(new Intent(this, TimerService.class));
        TimerAlertWakeLock.releaseCpuLock();
        if (mTimer != null) {
            mTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the app, e.g. by pressing Home, closes the alert.
        super.onUserLeaveHint();
        activityFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        // The volume keys fall through without finishing, so they can adjust the volume while the
        // alert keeps sounding.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            break;
        case KeyEvent.KEYCODE_BACK:
        default: // Any other key stops the timer alert.
            Log.e(TAG, "===KEYCODE_BACKKEY===");
            activityFinish();
            break;
        }
        // Every key, including the ones that finished the alert, still reaches the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
