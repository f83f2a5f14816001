/*
 * Renders the current hour and minute on a home-screen widget as four digit images, and rebuilds
 * every widget instance when a custom update broadcast arrives or the framework requests an
 * update. onReceive first caches the context and opens the "alarm_noti" preferences, then routes
 * the custom action into onUpdate, so isUse_Widget_Apm can read the 12-hour flag there. onUpdate
 * turns the time into two-character hour and minute strings, picks one drawable per digit, and
 * attaches a tap intent that opens TabManager. onEnabled starts WidgetSevice when the first
 * instance is placed.
 */
package com.norvelio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

import java.util.Calendar;

public class TimeWidgetFlip extends AppWidgetProvider implements StaticVariable{

	/**
	 * Reopened on every onReceive, and isUse_Widget_Apm reads it, so onUpdate relies on onReceive
	 * having run first.
	 */
	private SharedPreferences alarmNotiSharedPreferences;
	
	/**
	 * Digit drawables indexed by digit value, so time[d] is the image for digit d from 0 to 9.
	 */
	private int[] time = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
			R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
			R.drawable.num_6, R.drawable.num_7, R.drawable.num_8,
			R.drawable.num_9 };
	//private 선언부
	private Context mContext;

	public void onReceive(Context context, Intent intent) {
		mContext = context;
		alarmNotiSharedPreferences = context.getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);

		if ( intent.getAction().equals("com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context);
			ComponentName cn = new ComponentName( context, TimeWidgetFlip.class);
			// Refreshes every instance bound to this provider class, not a single id.
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(cn));
	        
		} else {
			super.onReceive(context, intent);
		}
	}
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The Intent is built from mContext, which onReceive assigned just before super.onReceive
		// routed here.
		Intent timetick = new Intent(mContext, WidgetSevice.class);
		context.startService(timetick);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final Calendar TIME = Calendar.getInstance();
		String curr_time = "";
		// In 12-hour mode Calendar.HOUR runs from 0 to 11, so 0 is shown as "12"; 3 PM gives HOUR
		// 3 and the string "03".
		if (isUse_Widget_Apm()){
			if(TIME.get(Calendar.HOUR) == 0){
				curr_time = "12";
			} else {
				curr_time = (TIME.get(Calendar.HOUR) > 9) ? String.valueOf(TIME.get(Calendar.HOUR)) : "0" + String.valueOf(TIME.get(Calendar.HOUR));
			}
		} else {
			// 24-hour mode pads to two characters, so 7 becomes "07" and 19 stays "19".
			curr_time = (TIME.get(Calendar.HOUR_OF_DAY) > 9) ? String.valueOf(TIME.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(TIME.get(Calendar.HOUR_OF_DAY));
		}
		
		// Minutes are padded the same way, so the substring calls below always find two
		// characters.
		final String Minute = (TIME.get(Calendar.MINUTE) > 9) ? String.valueOf(TIME.get(Calendar.MINUTE)) : "0" + String.valueOf(TIME.get(Calendar.MINUTE));

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews remoteView = new RemoteViews( context.getPackageName(), R.layout.time_widget_flip);

			// Both strings hold exactly two digits; for 19:05 this yields 1, 9, 0 and 5.
			int hoursub1 = Integer.parseInt(curr_time.substring(0, 1));
			int hoursub2 = Integer.parseInt(curr_time.substring(1, 2));
			int minutesub1 = Integer.parseInt(Minute.substring(0, 1));
			int minutesub2 = Integer.parseInt(Minute.substring(1, 2));

			// 시간(시)
			if (hoursub1 == 0) {
				remoteView.setImageViewResource(R.id.alarm_hour1, time[0]);
			} else if (hoursub1 == 1) {
				remoteView.setImageViewResource(R.id.alarm_hour1, time[1]);
			} else if (hoursub1 == 2) {
				remoteView.setImageViewResource(R.id.alarm_hour1, time[2]);
			}

			// 시간(분)
				for (int k = 0; k <= 5; k++) {
					if (k == minutesub1) {
						remoteView.setImageViewResource(R.id.alarm_munite1,
								time[k]);
					}
				}
			// One pass from 0 to 9 sets both trailing digits, since each can take any value.
			for (int j = 0; j <= 9; j++) {
				if (j == hoursub2) {
					remoteView.setImageViewResource(R.id.alarm_hour2,
							time[j]);
				}
				if (j == minutesub2) {
					remoteView.setImageViewResource(R.id.alarm_munite2,
							time[j]);
				}
			}

			// 위젯 시계 클릭 리스너
			remoteView.setOnClickPendingIntent(R.id.scott_widget_flip,
					PendingIntent.getActivity(context, 1, new Intent(context,
							TabManager.class),
							PendingIntent.FLAG_UPDATE_CURRENT));

			appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		}
	}
	
	
	public boolean isUse_Widget_Apm(){
		// Defaults to false, which gives the 24-hour display when the key was never written.
		return alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.WIDGET_USE_APM", false);
	}

}
