/*
 * Shows one timer as a list row and turns taps on it into timer actions. Callers fill the row
 * through the setters (id, state, deadlines, durations) and call updateProgress to redraw it for
 * its current state. A tap on the row or label opens TimerSet for editing. The play and rewind
 * buttons look up this timer's HourGlass in the adapter's map, advance its state and requery the
 * list. A long press asks before deleting the timer. The Context must be a TimerMain, because the
 * click, update and delete paths cast it; several of those paths also write wait fields back
 * through TimersDbAdapter.
 */
package com.norvelio.multitimer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.HashMap;

/**
 * View class for a single timer in the list.
 */
public class TimerListItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "TimerListItemView";

    // Reference to the active Context.
    private Context mContext;

    public static final String WAIT_RESUME = "com.norvelio.multitimer.WAIT_RESUME";

    // List element widgets.
    private LinearLayout timerLayout;
    private TextView mLabelView;
    private TextView mTimeRemainingView;
    private TextView check_repeat;
    private ImageButton mTimerControlButton;
    private ImageButton toggleTimerRewind;

    // The unique identifier for the underlying data for this list element
    // represents.
    private long mTimerId;

    // The current state of the timer.
    private HourGlass.TimerState mTimerState;

    // The time at which the timer returned by mTimerId is set to expire. This
    // value is interpreted with the millis-since-boot reference and is
    // compared against SystemClock.elapsedRealtime().
    private long mDeadline;
    /**
     * Deadline of the wait countdown, in the same millis-since-boot reference as mDeadline; only
     * the RESUME case of updateProgress reads it.
     */
    private long mWaitDeadline;

    /**
     * Remaining milliseconds last computed by updateProgress, clamped so it never goes below zero.
     */
    private long delta;

    /**
     * Whole seconds left, derived from delta by delta_data; every call to
     * HourGlass.transitionTimerState from this view passes it.
     */
    private int wait_delta;

    // The original length in seconds of the timer - used to reset the timer
    // display.
    private int mSecondsDuration;
    /**
     * Wait length in seconds, shown through wait_time while the row is in the WAIT state.
     */
    private long mWaitSecondDuration;
    /**
     * Dialog id that deleteDialog recognises; any other id shows nothing.
     */
    private final int DELETEITEM = 100;
    /**
     * Unit factors for wait_time: 60 * 60 * 1000 gives 3,600,000 ms per hour.
     */
    private final int MAX_MINUTES = 60;
    private final int MAX_SECONDS = 60;
    private final int MAX_MILLISECONDS = 1000;

    /**
     * Constructor for this view.
     * @param context the Context for this TimerListItemView.
     */
    public TimerListItemView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set up the graphical element for a single element in the list of
        // timers.
        inflater.inflate(R.layout.timers_row, this, true);

        timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        mLabelView = (TextView) findViewById(R.id.timerLabel);
        // Long labels are shortened in the middle, so both the start and the end stay visible.
        mLabelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        check_repeat = (TextView) findViewById(R.id.check_repeat);
        mTimeRemainingView = (TextView) findViewById(R.id.timeRemaining);
        toggleTimerRewind = (ImageButton) findViewById(R.id.toggleTimerRewind);
        mTimerControlButton = (ImageButton) findViewById(R.id.toggleTimerOnOff);
        // A new row draws as NOT_STARTED until a caller sets the timer's real state.
        mTimerState = HourGlass.TimerState.NOT_STARTED;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public HourGlass.TimerState getTimerState() {
        return mTimerState;
    }

    public void setTimerState(HourGlass.TimerState timerState) {
        mTimerState = timerState;
    }

    public void setTimerId(long id) {
        mTimerId = id;
    }

    public long getTimerId() {
        return mTimerId;
    }

    public void setLabel(String label) {
        mLabelView.setText(label);
    }

    public void setCheckRepeat(String count) {
        check_repeat.setText(count);
    }

    public void setDeadline(long deadline) {
        mDeadline = deadline;
    }

    public void setWaitDeadline(long wait_deadline) {
        mWaitDeadline = wait_deadline;
    }

    public void setSecondsDuration(int secondsDuration) {
        mSecondsDuration = secondsDuration;
    }

    public void setWaitSecondsDuration(int waitSecondsDuration) {
        mWaitSecondDuration = waitSecondsDuration;
    }

    /**
     * {@inheritDoc}
     */
    public void onClick(View v) {
        // Both the whole row and its label lead to the edit screen.
        if (timerLayout == v || mLabelView == v) {
            Log.i(TAG, "timer clicked");

            // The edit screen is started from the TimerMain activity with request code 0, so its
            // result returns to that activity.
            Intent i = new Intent(mContext, TimerSet.class);
            // Provide the id for the timer that was actually clicked.
            i.putExtra("_id", mTimerId);
            i.putExtra("mode", 1);

            ((TimerMain)mContext).startActivityForResult(i, 0);
        }

        else if (mTimerControlButton == v) {
            Log.i(TAG, "play button clicked " + mTimerId);
            TimerMain list = ((TimerMain)mContext);
            TimerCursorAdapter adapter = (TimerCursorAdapter) list.getListAdapter();
            HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();
            // An alarm is cancelled only when the glass is RUNNING or RESUME, before its state is
            // advanced.
            if(glasses.get(mTimerId).getTimerState().equals(HourGlass.TimerState.RUNNING) || glasses.get(mTimerId).getTimerState().equals(HourGlass.TimerState.RESUME)) {
                Log.d(TAG, "==cancelAlarm== : mTimerId : " + mTimerId);
                HourGlass.cancelAlarm(mContext, mTimerId);
            }

            // wait_delta holds the seconds left as of the last updateProgress. For example, 90,500
            // ms left gives 90.
            glasses.get(mTimerId).transitionTimerState(wait_delta);
            list.requery();
        }

        else if(toggleTimerRewind == v) {
            TimerMain list = ((TimerMain)mContext);
            TimerCursorAdapter adapter = (TimerCursorAdapter) list.getListAdapter();
            HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();

            // Rewind advances the glass and cancels its alarm. It then clears the stored deadlines
            // and wait fields but carries check_repeat over from the glass.
            glasses.get(mTimerId).transitionTimerState(wait_delta);
            HourGlass.cancelAlarm(mContext, mTimerId);

            TimersDbAdapter db = new TimersDbAdapter(mContext);
            db.open();
            ContentValues cv = new ContentValues();
            cv.put("deadline_millis_since_boot", 0);
            cv.put("wait_deadline_millis_since_boot", 0);
            cv.put("wait_seconds", 0);
            cv.put("wait_click", "false");
            cv.put("check_repeat", glasses.get(mTimerId).getCheckRepeat());
            db.update(mTimerId, cv);
            db.close();

            // The row is also set locally, so its next redraw uses the NOT_STARTED case.
            setTimerState(HourGlass.TimerState.NOT_STARTED);
            list.requery();
        }
    }

    public boolean onLongClick(View v) {
        // Only the row layout gets a long-click listener, so a long press on the label never
        // reaches this check.
        if(timerLayout == v) {
            deleteDialog(DELETEITEM, mTimerId);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Add this view as a click listener for editing the timer and as a
     * long-click listener for deleting it.
     */
    public void setEditClickListener() {
        // Until this runs, taps on the row and label do nothing here.
        timerLayout.setOnClickListener(this);
        timerLayout.setOnLongClickListener(this);
        mLabelView.setOnClickListener(this);
    }

    public void setTimerControlClickListener() {
        // Both control buttons report to onClick, which tells them apart by reference.
        toggleTimerRewind.setOnClickListener(this);
        mTimerControlButton.setOnClickListener(this);
    }


    public void delta_data(long delta){
        // Integer division truncates: 1,999 ms becomes 1 and 999 ms becomes 0.
        wait_delta = (int) (delta / 1000);
    }

    /**
     * The display logic for the timer (e.g. countdown to expiration).
     */
    public void updateProgress() {
        switch (mTimerState) {
        case RUNNING:

            // The clamp makes a passed deadline show zero instead of a negative time.
            delta = Math.max(mDeadline - SystemClock.elapsedRealtime(), 0);
            delta_data(delta);

            // If the duration is zero or less, this case draws nothing and never handles expiry.
            if (mSecondsDuration > 0) {
                mTimerControlButton.setImageResource(R.drawable.slowpoke_pause_button);
                mTimeRemainingView.setText(HourGlass.getDurationString(delta));

                // The timer has expired: reset the display and the stored
                // wait values, then advance the hour glass state.
                if (delta <= 0) {
                    // Puts the full length back on screen. A 90-second timer shows
                    // getDurationString(90000).
                    mTimeRemainingView.setText(HourGlass.getDurationString(mSecondsDuration * 1000));
                    mTimerControlButton.setImageResource(R.drawable.slowpoke_play_button);
                    setTimerState(HourGlass.TimerState.NOT_STARTED);

                    TimersDbAdapter db = new TimersDbAdapter(mContext);
                    db.open();
                    ContentValues cv = new ContentValues();
                    cv.put("wait_seconds", 0);
                    cv.put("wait_click", "false");
                    db.update(mTimerId, cv);
                    db.close();
                    TimerMain list = ((TimerMain) mContext);
                    TimerCursorAdapter adapter = (TimerCursorAdapter) list.getListAdapter();
                    HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();
                    // delta is zero here, so wait_delta is 0 when the glass is advanced.
                    glasses.get(mTimerId).transitionTimerState(wait_delta);
                    list.requery();
                }
            }
            break;

        case NOT_STARTED:
            // Each redraw in this state opens the database and clears wait_seconds and wait_click
            // for this timer.
            mTimeRemainingView.setText(HourGlass.getDurationString(mSecondsDuration * 1000));
            mTimerControlButton.setImageResource(R.drawable.slowpoke_play_button);
            TimersDbAdapter db = new TimersDbAdapter(mContext);
            db.open();
            ContentValues cv = new ContentValues();
            cv.put("wait_seconds", 0);
            cv.put("wait_click", "false");
            db.update(mTimerId, cv);
            db.close();
            break;

        case WAIT:
            // WAIT shows a fixed HH:MM:SS of the wait length instead of a live countdown.
            String wait_time = wait_time(mWaitSecondDuration);
            mTimeRemainingView.setText(wait_time);
            mTimerControlButton.setImageResource(R.drawable.slowpoke_play_button);
            break;

        case RESUME:

            // RESUME counts down to mWaitDeadline rather than mDeadline.
            delta = Math.max(mWaitDeadline - SystemClock.elapsedRealtime(), 0);
            delta_data(delta);
            mTimeRemainingView.setText(HourGlass.getDurationString(delta));
            mTimerControlButton.setImageResource(R.drawable.slowpoke_pause_button);
            // When the wait ends, only the local state and the stored wait fields are reset.
            // Unlike RUNNING, the glass is not advanced and the list is not requeried.
            if(delta <= 0) {
                TimersDbAdapter wdb = new TimersDbAdapter(mContext);
                wdb.open();
                ContentValues wcv = new ContentValues();
                wcv.put("wait_click", "false");
                wcv.put("wait_seconds", 0);
                setTimerState(HourGlass.TimerState.NOT_STARTED);
                wdb.update(mTimerId, wcv);
                wdb.close();
            }
            break;
        default:
            break;
        }
    }


    /**
     * Converts seconds to HH:MM:SS through milliseconds. For 3,725 s: 3,725,000 ms gives 1 hour,
     * leaving 125,000 ms, which is 2 minutes and 5 seconds, so the result is "01:02:05". Hours
     * above 99 print with more digits.
     */
    public String wait_time(long time) {
        String time_string;
        long temp = time * 1000;
        int t_hours = (int) (temp / (MAX_MINUTES * MAX_SECONDS * MAX_MILLISECONDS));
        temp -= (MAX_MINUTES * MAX_SECONDS * MAX_MILLISECONDS * t_hours);

        int t_minutes = (int) (temp / (MAX_SECONDS * MAX_MILLISECONDS));
        // Whatever is left after the whole minutes is divided by 1000 and truncated into whole
        // seconds.
        int t_seconds = (int) ((temp - (MAX_SECONDS * MAX_MILLISECONDS * t_minutes)) / 1000);
        time_string = String.format("%02d:%02d:%02d", t_hours, t_minutes, t_seconds);

        return time_string;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * timer_id is final so the OK listener can read it after this method has returned.
     */
    private void deleteDialog(int id, final long timer_id) {
        switch (id) {

            case DELETEITEM:
                AlertDialog.Builder oneDelete = new AlertDialog.Builder(mContext);
                oneDelete.setTitle(mContext.getString(R.string.delete_title));
                oneDelete.setMessage((mContext.getResources().getString(R.string.delete_message)));
                // Back or a tap outside closes the dialog without deleting anything.
                oneDelete.setCancelable(true);

            /* Delete */
                oneDelete.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The row is deleted first, then its alarm is cancelled, and the list is
                    // requeried last so the removed timer drops out of the display.
                    public void onClick(DialogInterface dialog, int which) {
                        TimersDbAdapter mDb = new TimersDbAdapter(mContext);
                        mDb.open();
                        mDb.delete(timer_id);
                        mDb.close();
                        HourGlass.cancelAlarm(mContext, timer_id);
                        TimerMain list = ((TimerMain) mContext);
                        list.requery();
                    }
                });

            /* Cancel */
                oneDelete.setNegativeButton(android.R.string.cancel, null);
                oneDelete.show();
                break;
            default:
                break;
        }
    }
}
