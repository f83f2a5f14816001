package com.norvelio.multitimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * setTimerState : can be used to set the timer state to one of the enum values
 * transitionTimerState : can be used to transition from one of the enum values
 * to the next enum value
 * getTimeRemaining : returns the amount of time remaining on the timer in string
 * format
 */
public class HourGlass {
	private static final String TAG = "HourGlass";
	public static final String TIMER_ALERT_ACTION = "com.norvelio.multitimer.MULTI_TIMER_ALERT";

	/**
	 * The cycle is NOT_STARTED to RUNNING, then RUNNING to WAIT (or back to NOT_STARTED), then
	 * WAIT to RESUME, then RESUME to WAIT.
	 */
	public enum TimerState {
		RUNNING, NOT_STARTED, WAIT, RESUME
	}

	// Member variables
	private long mSecondsElapsed, mRealtimeDeadline, mSecondsDuration, mId,
			mWaitSecondsDuration;
	private int check_repeat;
	private Context mContext;
	private TimerState mTimerState;

	/**
	 * Every new instance starts in NOT_STARTED, whatever deadline is passed in.
	 */
	public HourGlass(Context ctx, long id, long elapsed, long deadline,
			long duration, long wait_secondDuration, int check_repeat) {
		mContext = ctx;
		mId = id;
		mSecondsElapsed = elapsed;
		mRealtimeDeadline = deadline;
		mSecondsDuration = duration;
		mWaitSecondsDuration = wait_secondDuration;
		setCheckRepeat(check_repeat);
		setTimerState(TimerState.NOT_STARTED);
	}

	public void setTimerState(TimerState timerState) {
		mTimerState = timerState;
	}

	public TimerState getTimerState() {
		return mTimerState;
	}

	public void setCheckRepeat(int check_repeat) {
		this.check_repeat = check_repeat;
	}

	public int getCheckRepeat() {
		return check_repeat;
	}

	/**
	 * transitionTimerState Starts from one state and performs the condition
	 * logic to transition the timer into the next state.
	 *
	 * @return the TimerState that the timer transitioned to
	 */
	public TimerState transitionTimerState(int wait_delta) {
		// Initialize the starting state and ending state and the database adapter.
		TimerState startingTimerState = getTimerState();
		TimerState resultingTimerState;
		Log.d(TAG, "wait_delta : " + wait_delta);
		// The adapter is opened on each call and closed before the new state is stored.
		TimersDbAdapter db = new TimersDbAdapter(mContext);
		db.open();
		final long elapsedRealtime = SystemClock.elapsedRealtime();
		// The NOT_STARTED state will only ever be occurring for a new timer that has had the start
		// button pressed for the first time.
		// The RUNNING state is when CountDown is running and when the stop button is pressed the loop
		// back to NOT_STARTED is enabled.
		// The WAIT state is when the wait button is pressed and this state is active
		// until the Resume button is pressed
		// The RUNNING state can be retoggled by the wait button, resetting the timer's duration
		// and allowing it to resume
		switch (startingTimerState) {
		case NOT_STARTED: {
			Log.d(TAG, "====NOT_STARTED====");
			resultingTimerState = TimerState.RUNNING;
			// The deadline is in milliseconds since boot. For example, a 90 s duration at
			// elapsedRealtime 1,000,000 gives 1,090,000.
			mRealtimeDeadline = elapsedRealtime + mSecondsDuration * 1000;
			setAlarm(mContext, mId, mRealtimeDeadline);
			ContentValues cv = new ContentValues();
			cv.put("deadline_millis_since_boot", mRealtimeDeadline);
			db.update(mId, cv);
			break;
		}

		case RUNNING:// Set wait_click parameter on and wait_deadline time
			Log.d(TAG, "====RUNNING====");

			// When you press the Wait button, the wait_seconds check.
			if (wait_delta != 0) {
				Log.w(TAG, "==== in RUNNING====");
				// wait_delta * 1000 is int arithmetic and wraps above 2,147,483 seconds. No alarm
				// is set on this branch. getTimeRemaining now counts down to the wait deadline.
				mRealtimeDeadline = elapsedRealtime + wait_delta * 1000;

				ContentValues cv = new ContentValues();
				cv.put("wait_deadline_millis_since_boot",
						mRealtimeDeadline);
				cv.put("wait_click", "true");

				cv.put("wait_seconds", wait_delta);
				db.update(mId, cv);
				resultingTimerState = TimerState.WAIT;

			} else {
				resultingTimerState = TimerState.NOT_STARTED;
				Log.w(TAG, "====in not RUNNING====");
			}
			break;
		case WAIT:
			// Checking the wait_secondDuration in the WAIT state needs to be checked. If you do not press
			// the Resume button in the WAIT state, the state is changed to the ReSume state by calculating
			// the wait_secondDuration.
			Log.d(TAG, "====WAIT====");
			// mWaitSecondsDuration is a long, so this product is computed in long.
			long resume_alarm_time = elapsedRealtime + mWaitSecondsDuration
					* 1000;
			setAlarm(mContext, mId, resume_alarm_time);
			resultingTimerState = TimerState.RESUME;
			ContentValues cv = new ContentValues();
			cv.put("wait_click", "false");
			cv.put("wait_deadline_millis_since_boot", resume_alarm_time);

			db.update(mId, cv);

			break;
		// Whatever wait_delta is, this case ends in WAIT. A positive wait_delta also records the
		// wait in the database.
		case RESUME:

			Log.d(TAG, "====RESUME====");
			if (wait_delta > 0) {
				Log.w(TAG, "==== in RESUME====");

				ContentValues cv1 = new ContentValues();
				cv1.put("wait_click", "true");

				cv1.put("wait_seconds", wait_delta);
				db.update(mId, cv1);
			} else {
				resultingTimerState = TimerState.NOT_STARTED;
				Log.w(TAG, "====not RESUME====");
			}
			resultingTimerState = TimerState.WAIT;
			break;
		default:
			// A default case should never be needed, but it's here to prevent
			// problems
			// such as an AIOOBE that might arise from errors
			resultingTimerState = TimerState.NOT_STARTED;
			break;
		}
		// Close the database and set the timer state before returning
		db.close();
		// The state field changes only after the database is closed.
		setTimerState(resultingTimerState);
		return resultingTimerState;
	}

	public long getSecondsElapsed() {
		return mSecondsElapsed;
	}

	public void setSecondsElapsed(long mSecondsElapsed) {
		this.mSecondsElapsed = mSecondsElapsed;
	}

	public long getRealtimeDeadline() {
		return mRealtimeDeadline;
	}

	public void setRealtimeDeadline(long mRealtimeDeadline) {
		this.mRealtimeDeadline = mRealtimeDeadline;
	}

	public long getSecondsDuration() {
		return mSecondsDuration;
	}

	public void setSecondsDuration(long mSecondsDuration) {
		this.mSecondsDuration = mSecondsDuration;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public String getTimeRemaining() {
		final long deadline = getRealtimeDeadline();
		// This is negative once the deadline has passed.
		final long delta = deadline - SystemClock.elapsedRealtime();
		return getDurationString(delta);
	}

	/**
	 * Takes milliseconds. For example, 3,725,000 ms is 3725 s, which is 62 min 5 s, which is
	 * "01:02:05". Hours are shown modulo 24, and whole days do not appear.
	 */
	public static String getDurationString(long duration) {
		StringBuilder sb = new StringBuilder();
		long seconds = duration / 1000;
		long minutes = seconds / 60;
		seconds = seconds % 60;
		long hours = minutes / 60;
		minutes = minutes % 60;
		long days = hours / 24;
		hours = hours % 24;

		sb.setLength(0);

		if (hours < 10) {
			sb.append("0");
		}
		sb.append(hours);
		sb.append(":");
		if (minutes < 10) {
			sb.append("0");
		}
		sb.append(minutes);
		sb.append(":");
		if (seconds < 10) {
			sb.append("0");
		}
		sb.append(seconds);
		return sb.toString();
	}

	/**
	 * The timer id is the request code, so each timer has one alarm slot. A new call replaces that
	 * timer's pending alarm, because extras play no part in intent matching. Integer.parseInt
	 * throws NumberFormatException for ids outside the int range.
	 */
	public static void setAlarm(Context context, Long timerId, long time) {
		Intent intent = new Intent(TIMER_ALERT_ACTION);
		intent.putExtra("timerId", timerId);
		int key = Integer.parseInt("" + timerId);

		PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// API 23+ fires even in Doze. API 19+ needs setExact, because set() is inexact from API 19
		// on. ELAPSED_REALTIME matches the elapsedRealtime-based times.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					time, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
		}
	}

	/**
	 * The action and request code must match setAlarm for cancel to find the same PendingIntent.
	 */
	public static void cancelAlarm(Context context, Long timerId) {
		Intent intent = new Intent(TIMER_ALERT_ACTION);
		intent.putExtra("timerId", timerId);
		int key = Integer.parseInt("" + timerId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, key,
				intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}
}
