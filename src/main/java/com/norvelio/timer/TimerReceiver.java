/*
 * Reacts to the timer alert broadcast by holding a CPU wake lock and checking which activity is on
 * top of the most recent task. When that activity is one of four alert screens, it sends the
 * matching kill broadcast. It then starts a 200 ms repeating timer whose third tick launches
 * TimerAlert with the memo, ringtone and vibrate extras copied from the received intent. mContext
 * and mIntent carry the broadcast's context and intent into that later tick, and call_activity
 * cancels the timer after the launch.
 */
package com.norvelio.timer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerReceiver extends BroadcastReceiver implements StaticVariable{
	private Context mContext = null;
	private Intent mIntent = null;
	private final static String TAG = "TimerReceiver";
	/**
	 * Each broadcast gets its own receiver instance, so each alert's timer is kept and cancelled
	 * on its own.
	 */
	private Timer mTimer = null;
	/**
	 * Tick counter that reaches 2 on the tick at about 400 ms, which is when call_activity runs.
	 */
	private int sleep = 0; 
	private int mKey = 1;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
		String stack_activity = null;
		Intent kill_action;
		// Any other action is ignored: no wake lock, no kill broadcast and no timer.
		if(intent.getAction().equals("com.norvelio.timer.TIMER_ALERT")){
			ActivityManager mAm = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> services = mAm.getRunningTasks(1);
			TimerAlertWakeLock.acquireCpuWakeLock(mContext);
			// An empty task list gives "", which matches none of the class names below, so no kill
			// broadcast is sent.
			stack_activity = services.isEmpty() ? "" : services.get(0).topActivity.getClassName();
			if(stack_activity.equals("com.norvelio.alarm.AlarmAlert")
					|| stack_activity.equals("com.norvelio.alarm.PuzzleGridAlarmAlert")){
				 Log.d(TAG, "Alarm kill!!!!! : " );
				 kill_action = new Intent();
				 kill_action.setAction("com.norvelio.alarm.ALARM_ALERT_KILL");
				 context.sendBroadcast(kill_action);
			}
			if(stack_activity.equals("com.norvelio.timer.TimerAlert")){
				 Log.d(TAG, "Timer kill!!!!! : " );
				 kill_action = new Intent();
				 kill_action.setAction("com.norvelio.timer.TIMER_ALERT_KILL_ACTION");
				 context.sendBroadcast(kill_action);
			}
			if(stack_activity.equals("com.norvelio.calendar.ScheduleAlert")){
				 Log.d(TAG, "schedule kill!!!!! : " );
				 kill_action = new Intent();
				 kill_action.setAction("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION");
				 context.sendBroadcast(kill_action);
			}
			if(stack_activity.equals("com.norvelio.multitimer.TimerAlert")){
				 Log.d(TAG, "multi timer kill!!!!! : " );
				 kill_action = new Intent();
				 kill_action.setAction("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION");
				 context.sendBroadcast(kill_action);
			}
			startTimer();
		}
	}
	
	private void startTimer(){
		mTimer = new Timer();
		// Ticks at 0, 200 and 400 ms see sleep as 0, 1 and 2, so the third tick starts the
		// activity; cancelling the timer there stops any further ticks.
		mTimer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				if(sleep == 2){
					call_activity();
				}
				sleep ++;
				Log.d(TAG, "sleep : " + sleep);				
			}

		}, 0, 200);
	}
	protected void call_activity(){
		Intent result = new Intent(mContext, TimerAlert.class);
		result.putExtra("memo", mIntent.getStringExtra("memo"));
		result.putExtra("ringtone", mIntent.getStringExtra("ringtone"));
		result.putExtra("vib", mIntent.getBooleanExtra("vib", false));
		// NEW_TASK is required because the context handed to a receiver is not an activity.
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		mContext.startActivity(result);
		if(mTimer != null) mTimer.cancel();
	}
}
