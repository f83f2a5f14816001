/*
 * One row of the horizontal timer list shows a label, a repeat count and the remaining time, and
 * turns its play/pause and rewind clicks into HourGlass state changes. The adapter pushes cursor
 * values in through the setters and then calls updateProgress, which the main activity also calls
 * every second. updateProgress picks the display from the current TimerState, and when a countdown
 * reaches zero or the timer is idle, it writes the wait fields back to the timers table. Clicks
 * look up this row's HourGlass in the adapter's map by timer id, change its state, and requery so
 * the adapter rebinds rows from the database. The context is cast to TimerMainHorizontal, so the
 * row must be created by that activity.
 */
package com.norvelio.multitimer.horizontal;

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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelio.multitimer.HourGlass;
import com.norvelio.multitimer.HourGlass.TimerState;
import com.norvelio.multitimer.TimersDbAdapter;
import com.norvelio.stopwatch.R;

import java.util.HashMap;

public class TimerListItemViewHorzontal extends LinearLayout implements OnClickListener {

	private static final String TAG = "TimerListItemView";
	private TextView check_repeat;
	private TextView mLabelView;	
	private TextView mTimeRemainingView;
	private ImageButton mTimerControlButton;
	private ImageButton toggleTimerRewind;
	private Context mContext;
	private long mTimerId;
	private int mSecondsDuration;
	/**
	 * Wait length in seconds, which wait_time formats as hh:mm:ss.
	 */
	private long mWaitSecondDuration;
	/**
	 * Both deadlines are milliseconds since boot and are compared with
	 * SystemClock.elapsedRealtime.
	 */
	private long mDeadline;
	private long mWaitDeadline;
	private TimerState mTimerState;
	/**
	 * Whole seconds left in the last RUNNING or RESUME countdown, set by updateProgress and handed
	 * to transitionTimerState on clicks; it stays 0 until such an update has run.
	 */
	private int wait_delta;
	/**
	 * Remaining milliseconds of the current countdown, clamped at zero.
	 */
	private long delta;
	private final int DELETEITEM = 100;
	/**
	 * Unit factors used by wait_time and to turn seconds into milliseconds.
	 */
	private final int MAX_MINUTES = 60;
	private final int MAX_SECONDS = 60;
	private final int MAX_MILLISECONDS = 1000;
	final public static String WAIT_RESUME = "com.norvelio.multitimer.WAIT_RESUME";
	

	public TimerListItemViewHorzontal(Context context) {		
		super(context);
	
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the row layout into this LinearLayout itself, so the findViewById calls below
		// search its inflated children.
		inflater.inflate(R.layout.timers_land_row, this, true);
		
		mLabelView = (TextView) findViewById(R.id.timerLabel);
		mLabelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		
		check_repeat = (TextView) findViewById(R.id.check_repeat);
		
		mTimeRemainingView = (TextView) findViewById(R.id.timeRemaining);
		toggleTimerRewind = (ImageButton) findViewById(R.id.toggleTimerRewind);
		mTimerControlButton = (ImageButton) findViewById(R.id.toggleTimerOnOff);
		// Default until the adapter sets the state derived from the cursor.
		mTimerState = TimerState.NOT_STARTED;
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }    
	
	public TimerState getTimerState() {
		return mTimerState;
	}

	public void setTimerState(TimerState timerState) {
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
		this.check_repeat.setText(count);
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

	@Override
	public void onClick(View v) {
		// Views are compared by identity to tell which button was clicked. Label clicks also
		// arrive here but match neither branch.
		if(mTimerControlButton == v) {
			Log.i(TAG, "play button clicked " + mTimerId);		
    		
			TimerMainHorizontal list = (TimerMainHorizontal) mContext;
			TimerCursorAdapterHorzontal adapter = (TimerCursorAdapterHorzontal) list.getListAdapter();
			HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();
			// The alarm for this timer is cancelled before the transition only when a countdown is
			// in progress, that is when the state is RUNNING or RESUME.
			if(glasses.get(mTimerId).getTimerState().equals(TimerState.RUNNING) || glasses.get(mTimerId).getTimerState().equals(TimerState.RESUME)){		    	
				Log.d(TAG, "==cancelAlarm== : mTimerId : " + mTimerId );
				HourGlass.cancelAlarm(mContext, mTimerId);
			}
			// Passes the seconds left as of the last updateProgress; e.g. 4500 ms remaining gave
			// wait_delta 4.
			glasses.get(mTimerId).transitionTimerState(wait_delta);
		 	// Reloading the cursor makes bindView recompute the state from whatever the transition
		 	// stored.
		 	list.requery();
		}
		else if(toggleTimerRewind == v){
			TimerMainHorizontal list = (TimerMainHorizontal) mContext;
			TimerCursorAdapterHorzontal adapter = (TimerCursorAdapterHorzontal) list.getListAdapter();
			HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();
			// Rewind changes the HourGlass state, cancels the alarm, then zeroes both deadlines
			// and the wait fields while keeping the HourGlass repeat count. On rebind, bindView
			// sees wait_seconds 0 and deadline 0 and yields NOT_STARTED.
			glasses.get(mTimerId).transitionTimerState(wait_delta);
			
			HourGlass.cancelAlarm(mContext,  mTimerId);
			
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
			
			// The state is reset locally so the row does not tick as running before the requery
			// rebinds it.
			setTimerState(TimerState.NOT_STARTED);
			list.requery();
		}
	}	
	
	public void setEditClickListener() {
		mLabelView.setOnClickListener(this);
	}
	
	public void setTimerControlClickListener() {
		toggleTimerRewind.setOnClickListener(this);
		mTimerControlButton.setOnClickListener(this);
	}
	
	public void delta_data(long delta){
		// Integer division truncates toward zero: 4999 ms gives 4 seconds, and 999 ms gives 0.
		wait_delta = (int) (delta / 1000);
	}
	
	public void updateProgress() {
		switch(mTimerState) {
		case RUNNING:
			// Clamped so a deadline already passed shows zero rather than a negative time.
			delta = Math.max(mDeadline - SystemClock.elapsedRealtime(), 0);
			delta_data(delta);
			// Zero-length timers skip both the countdown display and the expiry handling below.
			if(mSecondsDuration > 0) {
				mTimerControlButton.setImageResource(R.drawable.slowpoke_pause_button);			 
				mTimeRemainingView.setText(HourGlass.getDurationString(delta));
				// On expiry, the row shows the full duration again and drops to NOT_STARTED, and
				// the wait fields are cleared. The HourGlass is then transitioned with wait_delta,
				// which is 0 here because delta was clamped to 0, and the list is requeried.
				if(delta <= 0){
					// Seconds are turned into milliseconds for getDurationString, e.g. 90 becomes
					// 90000.
					mTimeRemainingView.setText(HourGlass.getDurationString(mSecondsDuration*MAX_MILLISECONDS));
					mTimerControlButton.setImageResource(R.drawable.slowpoke_play_button);
					
					setTimerState(TimerState.NOT_STARTED);
					TimersDbAdapter db = new TimersDbAdapter(mContext);
					db.open();
					
					ContentValues cv = new ContentValues();
					cv.put("wait_seconds", 0);
					cv.put("wait_click", "false");
					
					db.update(mTimerId, cv);
					db.close();					
					
					TimerMainHorizontal list = (TimerMainHorizontal)mContext;
			    	TimerCursorAdapterHorzontal adapter = (TimerCursorAdapterHorzontal) list.getListAdapter();
					HashMap<Long, HourGlass> glasses = adapter.getHourGlassMap();
					glasses.get(mTimerId).transitionTimerState(wait_delta);
					list.requery();
				}
			}
			break;

		case NOT_STARTED:
			// An idle row shows its full duration and writes wait_seconds 0 and wait_click false
			// on every call, so each per-second tick of a visible idle row updates the table.
			mTimeRemainingView.setText(HourGlass.getDurationString(mSecondsDuration*MAX_MILLISECONDS));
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
			// WAIT shows the fixed wait length with the play icon and does not count down.
			String wait_time = wait_time(mWaitSecondDuration);						
			mTimeRemainingView.setText(wait_time);
			mTimerControlButton.setImageResource(R.drawable.slowpoke_play_button);	
			break;
			
		case RESUME:
			// RESUME counts down to the wait deadline instead of the main deadline.
			delta = Math.max(mWaitDeadline - SystemClock.elapsedRealtime(), 0);
			delta_data(delta);
			mTimeRemainingView.setText(HourGlass.getDurationString(delta));
			mTimerControlButton.setImageResource(R.drawable.slowpoke_pause_button);
			// When the wait deadline passes, the wait fields are cleared and the state becomes
			// NOT_STARTED without a requery, so the next tick takes the NOT_STARTED branch.
			if(delta <= 0){
				TimersDbAdapter db2 = new TimersDbAdapter(mContext);
				db2.open();
				
				ContentValues cv2 = new ContentValues();
				cv2.put("wait_click", "false");
				cv2.put("wait_seconds", 0);
				setTimerState(TimerState.NOT_STARTED);
				db2.update(mTimerId, cv2);
				db2.close();				
			}
			break;
		
		}		
	}
	
	/**
	 * Splits whole seconds into hours, minutes and seconds by way of milliseconds. Example: 3725
	 * gives 3725000 ms, then 1 hour with 125000 left, then 2 minutes with 5000 left, then 5
	 * seconds, giving "01:02:05". Hours are not wrapped at 24.
	 */
	public String wait_time(long time){
		long temp;
		int t_hours;
		int t_minutes;
		int t_seconds;
		String wait_time;
		
		temp = time*MAX_MILLISECONDS;
		t_hours = (int)( temp / (MAX_MILLISECONDS*MAX_MINUTES*MAX_SECONDS));
	    temp = temp - (t_hours * (MAX_MILLISECONDS*MAX_MINUTES*MAX_SECONDS));
	    t_minutes = (int)( temp / (MAX_MILLISECONDS*MAX_MINUTES));
	    temp = temp - (t_minutes * (MAX_MILLISECONDS*MAX_MINUTES));
	    t_seconds = (int)( temp / MAX_MILLISECONDS);
	    
	    wait_time = String.format("%02d:%02d:%02d", t_hours, t_minutes, t_seconds);
	    
	    return wait_time;
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		}			
	};
	
	/**
	 * Only DELETEITEM shows a dialog. OK deletes the timer row, cancels its alarm and requeries
	 * the list, while cancel just closes the dialog. timer_id is final so the listener can capture
	 * it.
	 */
	private void deleteDialog(int id, final long timer_id){
	    switch(id) {

	    case DELETEITEM:{
	    	AlertDialog.Builder oneDelete = new AlertDialog.Builder(mContext);
	    	
	    	oneDelete.setTitle(mContext.getString(R.string.delete_title));
	    	oneDelete.setMessage(mContext.getResources().getString(R.string.delete_message));
	    	oneDelete.setCancelable(true);
	    	oneDelete.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			TimersDbAdapter mDb = new TimersDbAdapter(mContext);
	    			mDb.open();
	    			mDb.delete(timer_id);
	    			mDb.close();
	    			HourGlass.cancelAlarm(mContext, timer_id);
	    			TimerMainHorizontal list = (TimerMainHorizontal)mContext;
			    	list.requery();
	    		}
	    	});
	    	oneDelete.setNegativeButton(android.R.string.cancel, null);
	    	oneDelete.show();
	    	break;
	    }
		    	
	    default:
	    	break;
	    }

	}

}
