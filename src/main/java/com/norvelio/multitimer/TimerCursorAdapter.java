/*
 * Binds each timer row of a cursor to a TimerListItemView. bindView reads the row's columns,
 * derives a HourGlass.TimerState, hands the values and that state to the view and redraws its
 * progress. It also builds a HourGlass for the row and files it under the row's _id in a map that
 * getHourGlassMap returns, so callers see the timers as last bound. newView supplies the views
 * that bindView casts.
 */
package com.norvelio.multitimer;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.HashMap;

public class TimerCursorAdapter extends CursorAdapter {

	private static final String TAG = "TimerCursorAdapter";
	private Context mContext;
	/**
	 * Keyed by _id; each bind puts a fresh HourGlass under the row's id, replacing the one from
	 * any earlier bind of that id.
	 */
	private HashMap<Long, HourGlass> mHourGlassMap = new HashMap<Long, HourGlass>();
	
	public TimerCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	TimerListItemView rowLayout = (TimerListItemView) view;

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
        int secondsDuration = cursor.getInt(cursor.getColumnIndexOrThrow("seconds"));
        int wait_secondsDuration = cursor.getInt(cursor.getColumnIndexOrThrow("wait_seconds"));
        
        // Both deadlines count milliseconds since boot, so they are compared with
        // SystemClock.elapsedRealtime, not wall-clock time.
        long deadline = cursor.getLong(cursor.getColumnIndexOrThrow("deadline_millis_since_boot"));
        long wait_deadline = cursor.getLong(cursor.getColumnIndexOrThrow("wait_deadline_millis_since_boot"));
        
        // The int column becomes text for the view, e.g. 1 gives "1".
        String check_repeat = "" + cursor.getInt(cursor.getColumnIndexOrThrow("check_repeat"));
        
        int repeat = cursor.getInt(cursor.getColumnIndexOrThrow("repeat"));
        
        String click = cursor.getString(cursor.getColumnIndexOrThrow("wait_click"));
        
        // A nonzero wait time decides by wait_click alone: "true" gives WAIT, anything else
        // RESUME. Otherwise only a deadline still ahead gives RUNNING, e.g. deadline 5000 with
        // elapsedRealtime 3000; a passed or zero deadline leaves NOT_STARTED.
        HourGlass.TimerState state = HourGlass.TimerState.NOT_STARTED;
    	if(wait_secondsDuration != 0){
    		if(click.equals("true")){
    			state = HourGlass.TimerState.WAIT;
    		}
    		else{
    			state = HourGlass.TimerState.RESUME;
    		}
    	}
    	else{
    		if (deadline > SystemClock.elapsedRealtime()) {
                state = HourGlass.TimerState.RUNNING;
            } else if (deadline > 0) {
				state = HourGlass.TimerState.NOT_STARTED;
			}
    	}
        
        rowLayout.setTimerId(id);
        rowLayout.setLabel(label);
        rowLayout.setSecondsDuration(secondsDuration);
        rowLayout.setWaitSecondsDuration(wait_secondsDuration);
        rowLayout.setDeadline(deadline);
        rowLayout.setWaitDeadline(wait_deadline);
        rowLayout.setCheckRepeat(check_repeat);	
        rowLayout.setEditClickListener();
        rowLayout.setTimerControlClickListener();
        Log.d(TAG, "state : " + state);

        // Store map of timer IDs to timer objects
        HourGlass glass = new HourGlass(mContext, id, 0, 0, secondsDuration,wait_secondsDuration, repeat);
        // The HourGlass gets the same state as the row view, so both start out agreeing.
        glass.setTimerState(state);
        mHourGlassMap.put(id, glass);
        rowLayout.setTimerState(state);
        rowLayout.updateProgress();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // bindView casts every row to TimerListItemView, so the rows must be created here.
        return new TimerListItemView(context);
    }
    
    public HashMap<Long, HourGlass> getHourGlassMap()
    {
    	return mHourGlassMap;
    }
}
