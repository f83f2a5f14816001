/*
 * Reacts to the schedule alert broadcast by closing whichever alert screen is on top and then
 * opening the schedule alert screen. onReceive looks at the top activity of the foreground task
 * and, for each known alert screen class, broadcasts that screen's kill action. It then starts a
 * timer whose task opens ScheduleAlert a few ticks later. The context and intent kept in fields at
 * receive time are what call_activity later uses on the timer thread.
 */
package com.norvelio.calendar;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 일정(리마인더)를 받는 BroadReceiver
 * 
 */
public class ScheduleReceiver extends BroadcastReceiver implements StaticVariable{
	private final String TAG = "ScheduleReceiver";

	private Context mContext;
	private Intent mIntent;
	private Timer mTimer;
	
	/**
	 * Fallback key sent to ScheduleAlert when the received intent has no "key" extra.
	 */
	private int mKey = 1;
	/**
	 * Counts timer ticks; the alert screen is opened once it reaches 2.
	 */
	private int sleep = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
		if (intent.getAction().equals(
				"com.norvelio.calendar.SCHEDULE_ALERT")) {
			Log.d(TAG,"====SCHEDULE_ALERT_ACTION===");
			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top activity of the foreground task is checked, to see which alert screen
			// is showing now. The list holds only this app's tasks, so it is empty when it has none.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			// With no task, an empty component gives an empty class name that matches none of the
			// checks below, so no kill broadcast goes out and only the timer starts.
			ComponentName componentInfo = taskInfo.isEmpty() ? new ComponentName("", "") : taskInfo.get(0).topActivity;
			String ClassName = componentInfo.getClassName();
			
			if(ClassName.equals("com.norvelio.alarm.AlarmAlert") || ClassName.equals("com.norvelio.alarm.PuzzleGridAlarmAlert")){
				Log.d(TAG,"Alarm kill!!!!! : ");
				Intent movePage = new Intent();
	            movePage.setAction("com.norvelio.alarm.ALARM_ALERT_KILL");
	            context.sendBroadcast(movePage);
			}
			
			if(ClassName.equals("com.norvelio.timer.TimerAlert")){
				Log.d(TAG,"Timer kill!!!!! : ");
				Intent moveTimerPage = new Intent();
	            moveTimerPage.setAction("com.norvelio.timer.TIMER_ALERT_KILL_ACTION");
	            context.sendBroadcast(moveTimerPage);
			}
			
			if(ClassName.equals("com.norvelio.calendar.ScheduleAlert")){
				Log.d(TAG,"schedule kill!!!!! : ");
				Intent moveTimerPage = new Intent();
	            moveTimerPage.setAction("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION");
	            context.sendBroadcast(moveTimerPage);
			}
			
			if(ClassName.equals("com.norvelio.multitimer.TimerAlert")){
				Log.d(TAG,"multi timer kill!!!!! : ");
				Intent moveTimerPage = new Intent();
	            moveTimerPage.setAction("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION");
	            context.sendBroadcast(moveTimerPage);
			}
			
            startTimer();
			
		}
	}

	/**
	 * The task runs at once and then every 200 ms: the ticks at 0 and 200 ms raise sleep to 1 and
	 * 2, and the 400 ms tick opens the screen, which leaves time for the kill broadcasts above to
	 * close the old one.
	 */
	private void startTimer() {
		mTimer = new Timer();
		
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
					if(sleep == 2){
						call_activity();
					}
					sleep += 1;
					Log.d(TAG,"sleep : "+sleep);
			}
		}, 0, 200);
	}
	private void call_activity() {
		Intent moveTimerPage = new Intent(mContext,ScheduleAlert.class);
		moveTimerPage.putExtra("key", mIntent.getIntExtra("key", mKey));
		// NEW_TASK is needed to start an activity from a receiver's context; NO_USER_ACTION keeps
		// this screen change from counting as the user leaving the current activity.
		moveTimerPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		mContext.startActivity(moveTimerPage);
		
		if(mTimer != null){
			mTimer.cancel();
		}
	}
}
