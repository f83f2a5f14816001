/*
 * Renders a home-screen app widget showing the time, weekday, date, next alarm, a lunar date with
 * an optional solar term, and today's schedule titles from the SCHEDULE table, each text colored
 * by a stored palette index. onReceive runs first on every broadcast and loads the preferences,
 * colors, locale and solar-term arrays into fields that onUpdate and the helpers then read, so
 * those methods depend on it having run. Alarm broadcasts redraw every instance through onUpdate;
 * the next-alarm broadcast also stores the alarm text first. onEnabled starts a static one-minute
 * timer that starts WidgetSevice whenever it is missing from the running-service list. onDisabled
 * cancels that timer and stops the service unless the flag for the 2_1 widget is set.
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
import com.norvelio.calendar.DBUtil;
import com.norvelio.calendar.LunarCn;
import com.norvelio.calendar.LunarKr;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;
import com.norvelio.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimeWidget4_1 extends AppWidgetProvider implements StaticVariable {
    
	public final String TAG = "TimeWidget4_1";
	
	/**
	 * Editor and preferences for the "timerwidget" file; they are assigned only in onReceive and
	 * are null until it runs.
	 */
	private SharedPreferences.Editor widgetSercieEditor;
	private SharedPreferences widgetServiceSharedPreferences;
	private String TIMERWIDGET = "timerwidget";
	/**
	 * Both enable flags live in the same preferences file: saveService writes the 4_1 flag, while
	 * loadService reads the 2_1 flag.
	 */
	private String TIMERWIDGETENABLE2_1 = "timerwidget_enable2_1";
	private String TIMERWIDGETENABLE4_1 = "timerwidget_enable4_1";
	
	private String TIMERWIDGETCOUNT = "timerwidget_count";
	
	private final boolean SERVICE_START = true;
	private final boolean SERVICE_END = false;
	
	private Context mContext;
	/**
	 * Static, so every provider instance in the process shares one timer reference; onEnabled
	 * replaces it and onDisabled cancels whichever timer it holds.
	 */
	private static Timer mTimer_4_1 = null;
	
	private static final String NEXT_ALARM = "next_alarm";
	/**
	 * "00" is the sentinel the code treats as "no alarm set".
	 */
	private String alarm_time_value = "00";
	
	private SharedPreferences alarmNotiSharedPreferences;
	/**
	 * Each color field is a palette index from 0 to 9 that the switches in onUpdate map to a
	 * color; these values are used until onReceive loads the stored setting, and an index outside
	 * 0 to 9 leaves the layout's own color.
	 */
	private int widget_date_color_default = 9;
	private int widget_time_color_default = 9;
	private int widget_alarm_time_color_default = 8;
	private int widget_lunar_color_default = 3;
	private int widget_week_color_default = 9;
	
	/**
	 * Weekday names ordered Monday first; onUpdate maps Calendar.DAY_OF_WEEK onto this order.
	 */
	private String[] long_days_of_week;
	
	public TimeWidget4_1() {
	}
	
    @Override 
    public void onReceive(Context context, Intent intent) {
        
    	// The context is kept so the timer thread in isRunningService and getSchaduleList can use
    	// it after this call returns.
    	mContext = context;
    	widgetServiceSharedPreferences = context.getSharedPreferences(TIMERWIDGET, Context.MODE_PRIVATE);
	    widgetSercieEditor = widgetServiceSharedPreferences.edit();
	    
	    alarmNotiSharedPreferences = context.getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);
    	widget_date_color_default = alarmNotiSharedPreferences.getInt("widget_date_color", widget_date_color_default);
    	widget_time_color_default = alarmNotiSharedPreferences.getInt("widget_time_color", widget_time_color_default);
    	widget_alarm_time_color_default = alarmNotiSharedPreferences.getInt("widget_alarm_time_color", widget_alarm_time_color_default);
    	widget_lunar_color_default = alarmNotiSharedPreferences.getInt("widget_lunar_color", widget_lunar_color_default);
    	widget_week_color_default = alarmNotiSharedPreferences.getInt("widget_week_color", widget_week_color_default);
    	
    	// Locale and language are re-read on every broadcast, so a change of system language shows
    	// up at the next redraw.
    	current_locale = Locale.getDefault();
    	language = current_locale.getLanguage();
	    
    	// Parallel arrays: entry t of the first is a "yyyy.MM.dd" date and entry t of the second
    	// is the solar-term label shown for that date.
    	solar_term1_2017 = mContext.getResources().getStringArray(R.array.solar_term1_2017);
		solar_term_value_1 = mContext.getResources().getStringArray(R.array.solar_term_value_1);
		
        // The next-alarm text is stored before onUpdate runs, so the redraw already shows the new
        // alarm.
        if(intent.getAction().equals("com.norvelio.alarmclock.NEXT_ALARM_RETURN")) {
        	saveAlarmTimePreferences(intent.getStringExtra(NEXT_ALARM));

        	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Refreshes every placed instance of this provider, not only the one that triggered
            // the broadcast.
            final int[] appWidgetId = appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeWidget4_1.class));
            this.onUpdate(context, appWidgetManager, appWidgetId);
        }
        // Only this action skips super.onReceive; the next-alarm action above fails this test, so
        // it also reaches the else branch after its redraw.
        if (intent.getAction().equals("com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE")) {
        	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetId = appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeWidget4_1.class));
            this.onUpdate(context, appWidgetManager, appWidgetId);
	    } else {
	        // The framework dispatches the standard widget actions to onUpdate, onEnabled and
	        // onDisabled from here, after the fields above have been set.
	        super.onReceive(context, intent);
        }
    }

	@Override
	public void onDisabled(Context context) {
		
		super.onDisabled(context);
		
		try {
			Intent timetick = new Intent(context, WidgetSevice.class);

			Log.d("WidgetSevice", "mTimer : " + mTimer_4_1);
			// Cancelling stops future runs of isRunningService; the timer reference itself is left
			// in the field.
			if (mTimer_4_1 != null)
				mTimer_4_1.cancel();

			// The service is stopped only when the 2_1 widget's flag is false; while it is true
			// the service keeps running for that widget.
			boolean loadService = loadService();
			if (!loadService) {
				context.stopService(timetick);
				saveService(false);
			} 
			
		} catch (Exception e) {
			Log.e(TAG, "e1 : " + e);
		}
		
	}

	@Override
	public void onEnabled(Context context) {
		
		super.onEnabled(context);
		
		// Asks for the current next-alarm time; a reply under NEXT_ALARM_RETURN is handled in
		// onReceive.
		Intent alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		context.sendBroadcast(alarm);
		
		try {
			mTimer_4_1 = new Timer();
			// First run at 0 ms, then every 60 * 1000 = 60000 ms, so the service check runs at
			// once and then once a minute.
			mTimer_4_1.scheduleAtFixedRate(
					new TimerTask() {
						@Override
						public void run() {
							isRunningService();
						}
					}, 0, (1000 * 60));
			
			// Records that this widget is enabled; the flag is saved only when scheduling did not
			// throw.
			saveService(true);
		}catch (Exception e) {
			Log.e(TAG, "e2 : " + e);
		}

	}
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetIds[]) {
		
		long_days_of_week = context.getResources().getStringArray(R.array.long_days_of_week);
		
		Calendar calendar = Calendar.getInstance();
		String year = String.valueOf(calendar.get(Calendar.YEAR)); 
		String month = "";
		// Calendar.MONTH starts at 0, so March (index 2) becomes 3 and is padded to "03"; October
		// (index 9) becomes "10" with no padding.
		if ((calendar.get(Calendar.MONTH) + 1) > 9) {
			month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		} else {
			month = "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
		}
		String day = "";
		if (calendar.get(Calendar.DAY_OF_MONTH) > 9) {
			day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			day = "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		}
		
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; subtracting 2 gives Monday = 0, and
		// Sunday's -1 wraps to 6, the last entry of the Monday-first array.
		String yoil = long_days_of_week[(calendar.get(Calendar.DAY_OF_WEEK) - 2) >= 0 ? (calendar.get(Calendar.DAY_OF_WEEK) - 2) : 6];

		String hour = "";
		// 12-hour mode: HOUR is 0 at midnight and noon, which shows as "12", and 7 shows as "07";
		// in 24-hour mode HOUR_OF_DAY 15 shows as "15".
		if (isUse_Widget_Apm()) {
			if (calendar.get(Calendar.HOUR) == 0) {
				hour = "12";
			} else {
				if (calendar.get(Calendar.HOUR) > 9) {
					hour = String.valueOf(calendar.get(Calendar.HOUR));
				} else {
					hour = "0" + String.valueOf(calendar.get(Calendar.HOUR));
				}
			}
		} else {
			if (calendar.get(Calendar.HOUR_OF_DAY) > 9) {
				hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			} else {
				hour = "0" + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			}
		}
		
		String min = "";
		if (calendar.get(Calendar.MINUTE) > 9) {
			min = String.valueOf(calendar.get(Calendar.MINUTE));
		} else {
			min = "0" + String.valueOf(calendar.get(Calendar.MINUTE));
		}
		
		Date d = new Date();
		// This pattern matches the dates stored in solar_term1_2017, so the lookup below compares
		// whole strings, such as a date like "2017.03.05".
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		String soler_date1 = sf.format(d);
		// Everything above is computed once and reused for each widget id; an empty id array draws
		// nothing.
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {

			int appWidgetId = appWidgetIds[i];
			
			// update 실행 로직
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.time_widget4_1);

			updateViews.setTextViewText(R.id.widget_date, CalendarUtil.getToday());

			// The stored alarm text is read again for each widget id; the sentinel "00" shows an
			// empty label with the no-alarm icon.
			if (loadAlarmTimePreferences().equals("00")) {
				updateViews.setTextViewText(R.id.alarm_time, "");
				updateViews.setImageViewResource(R.id.alarm_image, R.drawable.noalarmclock);
			} else {
				updateViews.setTextViewText(R.id.alarm_time, " " + loadAlarmTimePreferences());
				updateViews.setImageViewResource(R.id.alarm_image, R.drawable.alarmclock1);
			}
			updateViews.setTextViewText(R.id.widget_yoil, "" + yoil);
			updateViews.setTextViewText(R.id.widget_time, "" + hour + " : " + min);

			//양력 2017 음력 변환
			String soler_term = "";
			
			// Solar terms are known for 2017 only; the lunar line is written in every year.
			if(year.equals("2017")) {
				// Linear scan that stops at the first matching date; the arrays are empty until
				// onReceive loads them, so the label then stays empty.
				for(int t = 0; t < solar_term1_2017.length; t++) {
					if(soler_date1.equals(solar_term1_2017[t])) {
						soler_term = solar_term_value_1[t];
						break;
					}
				}
			}
				
			// Korean locale: from 2017 on the lunar date comes from LunarCn and before 2017 from
			// LunarKr; the boolean passed is true when there is no solar term and false when one
			// is appended in parentheses.
			if(language.toString().equals("ko")) {
				
				if(calendar.get(Calendar.YEAR)  >= 2017) {
					if(soler_term.equals("")) {
						String lunar_date = new LunarCn(calendar, true).toString();
			    		updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + " " + lunar_date);
					} else {
						String lunar_date = new LunarCn(calendar, false).toString();
						// With a term the label and date are joined with no space, for example the
						// lunar label, the date, then "(" term ")".
						updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + "" + lunar_date + "(" + soler_term + ")");
					}
				} else {
					if(soler_term.equals("")) {
						String lunar_date = LunarKr.getLunal(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), true);
			    		updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + " " + lunar_date);
					} else {
						String lunar_date = LunarKr.getLunal(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), false);
			    		updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + "" + lunar_date + "(" + soler_term + ")");
					}
				}
				
			} else if(language.toString().equals("zh")) {
				
				// Chinese locale always uses LunarCn, whatever the year.
				if(soler_term.equals("")) {
					String lunar_date = new LunarCn(calendar, true).toString();
					updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + " " + lunar_date);
				} else {
					String lunar_date = new LunarCn(calendar, false).toString();
					updateViews.setTextViewText(R.id.lunar_date, context.getText(R.string.lunar).toString() + "" + lunar_date + "(" + soler_term + ")");
				}
				
			} else {
				// Any other language clears the lunar line.
				updateViews.setTextViewText(R.id.lunar_date, "");
			}
			
			// Same ten-entry palette in every switch: 0 red, 1 orange hex, 2 yellow, 3 green, 4
			// blue, 5 to 7 hex colors, 8 light grey, 9 white.
			switch (widget_date_color_default) {
	    	
	    	case 0:
	    		updateViews.setTextColor(R.id.widget_date, Color.RED);
	    		break;
	    	case 1:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#FF8C0A"));
	    		break;
	    	case 2:
	    		updateViews.setTextColor(R.id.widget_date, Color.YELLOW);
	    		break;
	    	case 3:
	    		updateViews.setTextColor(R.id.widget_date, Color.GREEN);
	    		break;
	    	case 4:
	    		updateViews.setTextColor(R.id.widget_date, Color.BLUE);
	    		break;
	    	case 5:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#000069"));
	    		break;
	    	case 6:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#9400D3"));
	    		break;
	    	case 7:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#FF82FF"));
	    		break;
	    	case 8:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#bebebe"));
	    		break;
	    	case 9:
	    		updateViews.setTextColor(R.id.widget_date, Color.parseColor("#FFFFFF"));
	    		break;
	    	
	    	
	    }
			
    switch (widget_time_color_default) {
    	
    	case 0:
    		updateViews.setTextColor(R.id.widget_time, Color.RED);
    		break;
    	case 1:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#FF8C0A"));
    		break;
    	case 2:
    		updateViews.setTextColor(R.id.widget_time, Color.YELLOW);
    		break;
    	case 3:
    		updateViews.setTextColor(R.id.widget_time, Color.GREEN);
    		break;
    	case 4:
    		updateViews.setTextColor(R.id.widget_time, Color.BLUE);
    		break;
    	case 5:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#000069"));
    		break;
    	case 6:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#9400D3"));
    		break;
    	case 7:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#FF82FF"));
    		break;
    	case 8:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#bebebe"));
    		break;
    	case 9:
    		updateViews.setTextColor(R.id.widget_time, Color.parseColor("#FFFFFF"));
    		break;
    	
    	
    }


	switch (widget_alarm_time_color_default) {
    	
    	case 0:
    		updateViews.setTextColor(R.id.alarm_time, Color.RED);
    		break;
    	case 1:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#FF8C0A"));
    		break;
    	case 2:
    		updateViews.setTextColor(R.id.alarm_time, Color.YELLOW);
    		break;
    	case 3:
    		updateViews.setTextColor(R.id.alarm_time, Color.GREEN);
    		break;
    	case 4:
    		updateViews.setTextColor(R.id.alarm_time, Color.BLUE);
    		break;
    	case 5:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#000069"));
    		break;
    	case 6:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#9400D3"));
    		break;
    	case 7:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#FF82FF"));
    		break;
    	case 8:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#bebebe"));
    		break;
    	case 9:
    		updateViews.setTextColor(R.id.alarm_time, Color.parseColor("#FFFFFF"));
    		break;
    	
    	
    }

	// The schedule line takes the alarm-time color index; no separate preference is read for it.
	switch (widget_alarm_time_color_default) {
    	
    	case 0:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.RED);
    		break;
    	case 1:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#FF8C0A"));
    		break;
    	case 2:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.YELLOW);
    		break;
    	case 3:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.GREEN);
    		break;
    	case 4:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.BLUE);
    		break;
    	case 5:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#000069"));
    		break;
    	case 6:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#9400D3"));
    		break;
    	case 7:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#FF82FF"));
    		break;
    	case 8:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#bebebe"));
    		break;
    	case 9:
    		updateViews.setTextColor(R.id.calendar_schedule, Color.parseColor("#FFFFFF"));
    		break;
    	
    	
    }

	switch (widget_lunar_color_default) {
    	
    	case 0:
    		updateViews.setTextColor(R.id.lunar_date, Color.RED);
    		break;
    	case 1:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#FF8C0A"));
    		break;
    	case 2:
    		updateViews.setTextColor(R.id.lunar_date, Color.YELLOW);
    		break;
    	case 3:
    		updateViews.setTextColor(R.id.lunar_date, Color.GREEN);
    		break;
    	case 4:
    		updateViews.setTextColor(R.id.lunar_date, Color.BLUE);
    		break;
    	case 5:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#000069"));
    		break;
    	case 6:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#9400D3"));
    		break;
    	case 7:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#FF82FF"));
    		break;
    	case 8:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#bebebe"));
    		break;
    	case 9:
    		updateViews.setTextColor(R.id.lunar_date, Color.parseColor("#FFFFFF"));
    		break;
    	
    	
    }


	
	// Sunday is detected by comparing the weekday text with fixed names in several languages; on a
	// match the weekday is red and the week color setting is ignored.
	if(yoil.equals("일요일") || yoil.equals("星期日") || yoil.equals("Sunday") || yoil.equals("日曜日")) {
		updateViews.setTextColor(R.id.widget_yoil, Color.RED);
	} else {
	
		switch (widget_week_color_default) {
		    	
		    	case 0:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.RED);
		    		break;
		    	case 1:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#FF8C0A"));
		    		break;
		    	case 2:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.YELLOW);
		    		break;
		    	case 3:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.GREEN);
		    		break;
		    	case 4:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.BLUE);
		    		break;
		    	case 5:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#000069"));
		    		break;
		    	case 6:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#9400D3"));
		    		break;
		    	case 7:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#FF82FF"));
		    		break;
		    	case 8:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#bebebe"));
		    		break;
		    	case 9:
		    		updateViews.setTextColor(R.id.widget_yoil, Color.parseColor("#FFFFFF"));
		    		break;
		    	
		    	
		    }
		
	}

			//오늘 날짜 조회 
			String schedule_value = "";
			// Month and day are zero-padded, as SetSchedule stores s_solar_date, so 5 March 2017
			// becomes "20170305" and 11 January and 1 November keep keys of their own.
			schedule_value += year;
			schedule_value += month;
			schedule_value += day;
			// Runs a database query for each widget id; an empty result clears the schedule line.
			String value = getSchaduleList(schedule_value);
			
			updateViews.setTextViewText(R.id.calendar_schedule, value);
			
			Intent tabmanager = new Intent(context, TabManager.class);
			// Request code 1 with FLAG_UPDATE_CURRENT gives every instance the same pending
			// intent, so a tap on any of them opens TabManager.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, tabmanager,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.scott_widget4_1, pendingIntent);
   
			// Sends the fully built view for this id; views are replaced whole, so every field is
			// set on each pass.
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			
		}
	}

	private void saveService(boolean starService) {

		// commit writes synchronously, so the flag is on disk before onEnabled or onDisabled
		// returns.
		widgetSercieEditor.putBoolean(TIMERWIDGETENABLE4_1, starService);
		widgetSercieEditor.commit();
    }
	
    private boolean loadService() {
		
		// Reads the 2_1 widget's flag, not this widget's; false when the key was never written.
		boolean loadService = widgetServiceSharedPreferences.getBoolean(TIMERWIDGETENABLE2_1,// 2_1 위젯
				false);

		Log.d("WidgetSevice", "loadService2_1 : " + loadService);
		return loadService;
	}
    
    public void saveAlarmTimePreferences(String next_alarm) {

    	// Stores the raw extra; a null extra is treated by SharedPreferences as a removal, so
    	// loadAlarmTimePreferences then returns "00".
    	widgetSercieEditor.putString(NEXT_ALARM, next_alarm);
    	widgetSercieEditor.commit();

	}
    
    public String loadAlarmTimePreferences() {

		// Returns the stored next-alarm text, or "00" when none is stored.
		String loaddata = widgetServiceSharedPreferences.getString(NEXT_ALARM,
				"00");

		return loaddata;

	}
    
    /**
     * Runs on the Timer thread using the context kept by the last onReceive, and looks at no more
     * than 100 running-service entries.
     */
    private void isRunningService() {
		
		boolean isrunWidgetService = true;
		ActivityManager.RunningServiceInfo rsInfo;
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningServiceInfo> rsi = 
				am.getRunningServices(100);
				
		for (int i = 0; i < rsi.size(); i++) {
			rsInfo = rsi.get(i);

			// A matching entry sets the flag false and ends the loop, so the service is started
			// whenever WidgetSevice is not in the list, also when the list is empty.
			if (!rsInfo.service.getClassName().equals(
					"com.norvelio.widget.WidgetSevice")) {
				isrunWidgetService = true;
			} else if (rsInfo.service.getClassName().equals(
					"com.norvelio.widget.WidgetSevice")) {
				isrunWidgetService = false;
				break;
			}
		}
		
		// Starts WidgetSevice again when the check found it missing.
		if (isrunWidgetService) {

			Intent timetick = new Intent(mContext, WidgetSevice.class);

			mContext.startService(timetick);
			Log.d("WidgetSevice", "[Widget Service Start4_1]");

		}
	}
    
    public boolean isUse_Widget_Apm() {
	   // false, the default when the key is absent, means 24-hour display.
	   return alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.WIDGET_USE_APM", false);
	
   }
    
    /**
     * Start empty so the solar-term lookup finds nothing before onReceive fills them from
     * resources.
     */
    private String[] solar_term1_2017 = new String[0];
	private String[] solar_term_value_1 = new String[0];
	
	private Locale current_locale;	
	private String language = "";
    
    //오늘 날짜의 일정 조회 
    public String getSchaduleList(String date) {
    	
    	StringBuilder mBuilder = new StringBuilder();
    	HashMap<String, String> map = new HashMap<String, String>();

		map.put("date", date);
		// The #date# placeholder is filled from the map entry "date", so only rows whose
		// s_solar_date equals the padded key such as "20170305" come back.
		List<HashMap<String, String>> list = DBUtil.getInstance(mContext).qeuryForList("SELECT * FROM SCHEDULE WHERE s_solar_date = #date# ORDER BY s_solar_date ASC", map);
		if(list != null && list.size() > 0) {
			
			for(int i = 0; i < list.size(); i++) {
				// Titles are joined with ", ", so two rows titled "A" and "B" give "A, B"; a null
				// or empty list gives "".
				if(i != 0) {
					mBuilder.append(", ");
				}
				mBuilder.append(list.get(i).get("s_title"));
			}
			
		}
		return mBuilder.toString();
    	
    }
    
}
