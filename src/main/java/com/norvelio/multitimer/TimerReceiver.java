/*
 * Handles two broadcasts: a multi-timer alert and boot completion. For the alert it keeps the CPU
 * awake, sends a kill broadcast to whichever known alert screen is in the foreground, and then
 * opens TimerAlert for the intent's timer id after a short delay on a java.util.Timer. On boot it
 * walks every stored timer, resets its running state in the database and cancels its scheduled
 * alarm through HourGlass. The context and intent from onReceive are kept in fields because the
 * delayed call_activity runs later on the timer thread and needs them.
 */
package com.norvelio.multitimer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerReceiver extends BroadcastReceiver implements StaticVariable {
	
	    private final String TAG = "TimerReceiver";
	    private TimersDbAdapter mDbAdapter;
	    
	    /**
	     * Each broadcast gets its own receiver instance, so call_activity cancels this receiver's
	     * own timer.
	     */
	    private Timer mTimer;
	    private Context 	mContext;
	    private Intent 		mIntent;
	    
	    public final String EXTRA_LAUNCH_INTENT = "launchIntent";
	    
    /**
     * Counts ticks of the repeating task. It starts at 0, so the check for 2 first passes on the
     * third tick.
     */
    private int sleep=0;
    /**
     * Fallback timer id passed to TimerAlert when the broadcast intent carries no timerId extra.
     */
    private int mKey=1;
    
    /**
     * Ticks come at 0, 200 and 400 ms. The first two only raise sleep to 1 and 2; the third sees
     * 2, runs call_activity and cancels the timer, so the alert screen opens about 0.4 s after the
     * broadcast. The task runs on the Timer's background thread, not the main thread.
     */
    private void startTimer()
    	{
    		 mTimer = new Timer();
    		     mTimer.scheduleAtFixedRate(new TimerTask() {
    		    	            public void run() {
    		    	            	
    		    	            	if(sleep == 2)
    		    	            	{
    		    	            		call_activity();
    		    	            	}
    		    	            	
    		    	            	sleep ++;
    	    		    	        	Log.d(TAG, "sleep : " + sleep);    	              	
    		    	            	
    		    	            }
    		    	        }, 0, 200); // 0.2초마다 실행한다.
    		      
    		}
	    
	    /**
	     * Uses the context and intent saved by onReceive, so it is valid only after onReceive has
	     * set them.
	     */
	    protected void call_activity()
	    {
	    	 	// TimerAlert 화면을 이동한다.
		        Intent nIntent = new Intent(mContext, TimerAlert.class);	
	        	nIntent.putExtra("timerId", mIntent.getLongExtra("timerId", mKey));		// timerId
	        	
	        	// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
	        	// activity.
	        	nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	        					Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        	
	        	mContext.startActivity(nIntent);
	        	
	        	// Cancelling stops further ticks. The tick that called this still finishes and
	        	// increments sleep once more.
	        	if(mTimer!=null)
	        	 	 mTimer.cancel();	    		
	    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	mContext = context;
      	mIntent  = intent;
    	
    	 	if(intent.getAction().equals("com.norvelio.multitimer.MULTI_TIMER_ALERT"))
   	 	 	{
   	 	 	  
   	 	 	  ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
   	 	 	  // Asks for at most one task, the foreground one, to find which screen is showing.
   	 	 	  List<ActivityManager.RunningTaskInfo> task_list = manager.getRunningTasks(1);   
   	 	 		   
   	 	 	  // 화면을 살린다.
   	 	 	  TimerAlertWakeLock.acquireCpuWakeLock(mContext);
 	 	 	  
   	 	 	  // Only the foreground task is looked at; with no task of the app the list is empty and
   	 	 	  // nothing is closed. Each known alert screen on top gets its own kill broadcast so it
   	 	 	  // closes before this timer's alert opens, including one from another multi timer.
   	 	 	  String ClassName = task_list.isEmpty() ? "" : task_list.get(0).topActivity.getClassName();

   	 	 	  if(ClassName.equals("com.norvelio.alarm.AlarmAlert") ||
   	 	 	     ClassName.equals("com.norvelio.alarm.PuzzleGridAlarmAlert"))
             {
   	 	 		 Log.d(TAG, "Alarm kill!!!!! : ");   	 	 		   
                 Intent alert_kill = new Intent();
                 alert_kill.setAction("com.norvelio.alarm.ALARM_ALERT_KILL");
                 context.sendBroadcast(alert_kill);       
             }
   	 	 	  
   	 	 	  if(ClassName.equals("com.norvelio.timer.TimerAlert"))
   	 	 	  {
   	 	 		   Log.d(TAG, "Timer kill!!!!! : ");   	 	 		   
  	 	 		   Intent alert_kill = new Intent();
  	 	 		   alert_kill.setAction("com.norvelio.timer.TIMER_ALERT_KILL_ACTION");
  	 	 		   context.sendBroadcast(alert_kill);        
  	 	 	  }

   	 	 		if(ClassName.equals("com.norvelio.calendar.ScheduleAlert"))
   	 	 		{
   	 				Log.d(TAG, "schedule kill!!!!! : ");
   	 				Intent alert_kill = new Intent();
					alert_kill.setAction("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION");
					context.sendBroadcast(alert_kill);
   	 			}

   	 			if(ClassName.equals("com.norvelio.multitimer.TimerAlert"))
   	 			{
   	 				Log.d(TAG, "multi timer kill!!!!! : ");
   	 				Intent alert_kill = new Intent();
					alert_kill.setAction("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION");
					context.sendBroadcast(alert_kill);
   	 			}
   	 			
   	 			// The timer starts only after the kill broadcasts are sent, and its 0.4 s delay
   	 			// separates them from the new TimerAlert.
   	 			startTimer();
             }
    	 	
	        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
	        {
	        	// The adapter is opened only for this branch and closed once the loop ends.
	        	mDbAdapter = new TimersDbAdapter(context);
		        mDbAdapter.open();
		        
	           	Cursor cursor = mDbAdapter.fetchAll();
	           	// moveToFirst fails on an empty table, so with no timers the loop is skipped and
	           	// only the cursor and database are closed.
	           	if (cursor != null && cursor.moveToFirst())
	           	{
	           		do {
	           				ContentValues cv = new ContentValues();
	           				long id = cursor.getLong(cursor.getColumnIndexOrThrow(TimersDbAdapter.KEY_ROWID));
	           				int repeat = cursor.getInt(cursor.getColumnIndexOrThrow(TimersDbAdapter.KEY_REPEAT));
	           				
	           				// Every row gets the same reset: the deadline, wait seconds and wait
	           				// deadline go to 0, wait_click to "false", and check_repeat is
	           				// refilled from repeat. For example, a row with repeat 7 gets
	           				// check_repeat 7.
	           				cv.put(TimersDbAdapter.KEY_DEADLINE_MILLIS_SINCE_BOOT, 0);	// mDeadlineMillisSinceBoot
	           				cv.put(TimersDbAdapter.KEY_CHECK_REPEAT, repeat);	// mCheckRepeat
	           				cv.put(TimersDbAdapter.KEY_WAIT_SECONDS, 0);	// mWaitSeconds
	           				cv.put(TimersDbAdapter.KEY_WAIT_CLICK, "false");	// wait_click
	           				cv.put(TimersDbAdapter.KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT, 0);
	           				
	           				mDbAdapter.update(id,cv);
	           				
	           				// 알람 삭제!!
	           				HourGlass.cancelAlarm(context, id);
	           				
	           		}while (cursor.moveToNext());
	           	}
	           	if (cursor != null)
	           		cursor.close();
	           	mDbAdapter.close();
	        }
    }
}
