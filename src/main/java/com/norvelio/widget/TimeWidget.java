/*
 * Draws a home-screen clock widget showing today's date, a short weekday name and the hour and
 * minute, and keeps a background WidgetSevice running. Every broadcast enters onReceive, which
 * first caches the context, opens the two preference files and loads the color choices into
 * fields; the platform then dispatches to onUpdate, onEnabled or onDisabled, which read those
 * fields. A custom update action redraws every instance of this widget. While the widget is
 * enabled, a static Timer checks once a minute whether WidgetSevice is running and starts it if
 * not.
 */
package com.norvelio.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;
import com.norvelio.util.CalendarUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimeWidget extends AppWidgetProvider implements StaticVariable
{

	public final String TAG = "TimeWidget";

	private Context mContext;
	private String TIMERWIDGET = "timerwidget";
	private String TIMERWIDGETENABLE2_1 = "timerwidget_enable2_1";

	private String TIMERWIDGETENABLE4_1 = "timerwidget_enable4_1";

	/**
	 * Values written through saveService to record whether the widget's service is on or off.
	 */
	private final boolean SERVICE_START = true;
	private final boolean SERVICE_END = false;
	/**
	 * Static so that the timer started in one receiver instance can still be cancelled by the
	 * instance that handles onDisabled.
	 */
	private static Timer mTimer_2_1 = null;
	private SharedPreferences widgetServiceSharedPreferences;
	private SharedPreferences.Editor widgetSercieEditor;
	// 옵션 설정된 값 불러오기
	private SharedPreferences alarmNotiSharedPreferences;
	/**
	 * Monday-first list of weekday names, loaded on each onUpdate call.
	 */
	private String[] short_days_of_week;
	/**
	 * Color choices range from 0 to 9, and 9 selects white; both fields are overwritten from
	 * preferences on every broadcast.
	 */
	private int widget_date_color_default = 9;
	private int widget_time_color_default = 9;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// These fields must be set here, before any callback runs, because onUpdate,
		// isRunningService and isUse_Widget_Apm read them rather than their own arguments.
		mContext = context;
		widgetServiceSharedPreferences = context.getSharedPreferences(TIMERWIDGET, Context.MODE_PRIVATE);
		widgetSercieEditor = widgetServiceSharedPreferences.edit();
		alarmNotiSharedPreferences = context.getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);
		widget_date_color_default = alarmNotiSharedPreferences.getInt("widget_date_color", widget_date_color_default);
		widget_time_color_default = alarmNotiSharedPreferences.getInt("widget_time_color", widget_time_color_default);

		// The custom action redraws every widget instance of this provider; all other actions go
		// through the normal provider dispatch.
		if (intent.getAction().equals("com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeWidget.class)));

		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);

		try
		{
			Intent timetick = new Intent(context, WidgetSevice.class);

			// The timer is null if onEnabled never ran in this process.
			if (mTimer_2_1 != null)
			{
				mTimer_2_1.cancel();
			}

			// The service is stopped and marked off only when the flag under timerwidget_enable4_1
			// is false or absent.
			if (!loadService())
			{
				context.stopService(timetick);
				saveService(SERVICE_END);
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "e1 : " + e);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);

		try
		{
			mTimer_2_1 = new Timer();

			// 시간 작업
			mTimer_2_1.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					isRunningService();
				}
			}, 0, 60000);

			saveService(SERVICE_START);
		}
		catch (Exception e)
		{
			Log.e(TAG, "e2 : " + e);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Loaded from resources on each call so the names follow the current locale.
		short_days_of_week = context.getResources().getStringArray(R.array.short_days_of_week);

		final int N = appWidgetIds.length;
		// 여러개가 같이 업데이트 되는듯, 여기서는 화면 갱신만 이루어짐
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.time_widget);

			Calendar cal = Calendar.getInstance();

			// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting 2 gives a
			// Monday-first index; Sunday gives -1 and is mapped to 6. For example, Wednesday is 4
			// and reads index 2.
			String yoil = short_days_of_week[cal.get(cal.DAY_OF_WEEK) - 2 >= 0 ? cal.get(cal.DAY_OF_WEEK) - 2 : 6];
			String hour;
            // In 12-hour mode HOUR gives 0 to 11 and 0 is shown as 12; otherwise HOUR_OF_DAY gives
            // 0 to 23. Single digits get a leading zero, so 3 becomes "03".
            if (isUse_Widget_Apm()) {
                if (cal.get(Calendar.HOUR) == 0) {
                    hour = "12";
                } else {
                    if (cal.get(cal.HOUR) > 9) {
                        hour = String.valueOf(cal.get(cal.HOUR));
                    } else {
                        hour = "0" + String.valueOf(cal.get(cal.HOUR));
                    }
                }
            } else {
                if (cal.get(cal.HOUR_OF_DAY) > 9) {
                    hour = String.valueOf(cal.get(cal.HOUR_OF_DAY));
                } else {
                    hour = "0" + String.valueOf(cal.get(cal.HOUR_OF_DAY));
                }
            }

			String min;
			// Minutes are padded the same way, so 7 becomes "07" and the time reads like "03 :
			// 07".
			if (cal.get(cal.MINUTE) > 9){
				min = String.valueOf(cal.get(cal.MINUTE));
			} else {
				min = "0"+String.valueOf(cal.get(cal.MINUTE));
			}


			views.setTextViewText(R.id.widget_date, CalendarUtil.getToday());

			views.setTextViewText(R.id.widget_yoil, "" + yoil);

			// Sunday is matched by its Korean, Japanese and English short names and drawn in red.
			if (yoil.equals("일") || yoil.equals("日") || yoil.equals("Sun")) {
				views.setTextColor(R.id.widget_yoil, Color.RED);
			} else {
				views.setTextColor(R.id.widget_yoil, Color.WHITE);
			}
			views.setTextViewText(R.id.widget_time, hour + " : " + min);

			// A stored value outside 0 to 9 matches no case and leaves the layout's own color in
			// place.
			switch (widget_date_color_default) {

				case 0:
					views.setTextColor(R.id.widget_date, Color.RED);
					break;
				case 1:
					views.setTextColor(R.id.widget_date, Color.parseColor("#FF8C0A"));
					break;
				case 2:
					views.setTextColor(R.id.widget_date, Color.YELLOW);
					break;
				case 3:
					views.setTextColor(R.id.widget_date, Color.GREEN);
					break;
				case 4:
					views.setTextColor(R.id.widget_date, Color.BLUE);
					break;
				case 5:
					views.setTextColor(R.id.widget_date, Color.parseColor("#000069"));
					break;
				case 6:
					views.setTextColor(R.id.widget_date, Color.parseColor("#9400D3"));
					break;
				case 7:
					views.setTextColor(R.id.widget_date, Color.parseColor("#FF82FF"));
					break;
				case 8:
					views.setTextColor(R.id.widget_date, Color.GRAY);
					break;
				case 9:
					views.setTextColor(R.id.widget_date, Color.WHITE);
					break;
			}

			// Uses the same number-to-color mapping as the date above.
			switch (widget_time_color_default) {

				case 0:
					views.setTextColor(R.id.widget_time, Color.RED);
					break;
				case 1:
					views.setTextColor(R.id.widget_time, Color.parseColor("#FF8C0A"));
					break;
				case 2:
					views.setTextColor(R.id.widget_time, Color.YELLOW);
					break;
				case 3:
					views.setTextColor(R.id.widget_time, Color.GREEN);
					break;
				case 4:
					views.setTextColor(R.id.widget_time, Color.BLUE);
					break;
				case 5:
					views.setTextColor(R.id.widget_time, Color.parseColor("#000069"));
					break;
				case 6:
					views.setTextColor(R.id.widget_time, Color.parseColor("#9400D3"));
					break;
				case 7:
					views.setTextColor(R.id.widget_time, Color.parseColor("#FF82FF"));
					break;
				case 8:
					views.setTextColor(R.id.widget_time, Color.GRAY);
					break;
				case 9:
					views.setTextColor(R.id.widget_time, Color.WHITE);
					break;
			}

			// 클릭시 실행되는 인텐트.
			views.setOnClickPendingIntent(R.id.scott_widget2_1,
					PendingIntent.getActivity(context, 0, new Intent(context, TabManager.class), PendingIntent.FLAG_UPDATE_CURRENT));


			// 위젯 업데이트
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	// 서비스 상태를 저장
	private void saveService(boolean service)
	{
		// The flag is written under timerwidget_enable2_1, and commit writes it synchronously.
		widgetSercieEditor.putBoolean(TIMERWIDGETENABLE2_1, service);
		widgetSercieEditor.commit();
	}

	// 서비스 상태를 읽어옴
	private boolean loadService()
	{
		boolean loadService = false;

		// Reads the flag under timerwidget_enable4_1 and returns false if it was never stored.
		loadService = widgetServiceSharedPreferences.getBoolean(TIMERWIDGETENABLE4_1, false);

		return loadService;
	}

	private void isRunningService()
	{
		boolean isrunWidgetService = true;

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 100 running services.
		List<ActivityManager.RunningServiceInfo> rsi = manager.getRunningServices(100);

		// The flag ends false only if WidgetSevice is listed. An empty list (current platforms list
		// only the app's own services) leaves it true, so the service is started.
		for (int i = 0; i < rsi.size(); i++) {

			ActivityManager.RunningServiceInfo rsInfo = rsi.get(i);

			if (!rsInfo.service.getClassName().equals("com.norvelio.widget.WidgetSevice")) {
				isrunWidgetService = true;
			} else if(rsInfo.service.getClassName().equals("com.norvelio.widget.WidgetSevice"))
			{
				isrunWidgetService = false;
				break;
			}
		}

		// Starting a service that is already running does not create a second instance, so
		// repeating this each minute is harmless.
		if (isrunWidgetService) {

			Intent timetick = new Intent(mContext, WidgetSevice.class);
			mContext.startService(timetick);

		}
	}

	/* 12/24 시간 사용 상태 확인 */
	public boolean isUse_Widget_Apm() {
		// False by default, which selects the 24-hour display.
		return alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.WIDGET_USE_APM", false);
	}

}
