/*
 * Fills every placed month widget with the current month. It reads the year, month, today and the
 * grid strings from CalendarUtil once, before the loop, so all widget ids get identical content.
 * For each id it builds fresh RemoteViews with the title and one text per cell, colours the cell
 * whose text equals today's number, attaches the tap intent and hands the views to
 * AppWidgetManager.
 */
package com.norvelio.widget.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.norvelio.calendar.CalendarUtil;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

/**
 * Home-screen month: the title and the 42 cells of CalendarUtil's grid (Sunday first), today
 * marked. A tap opens the app.
 */
public class CalendarWidget extends AppWidgetProvider {

	/**
	 * The cells in grid order, six weeks of seven days.
	 */
	private static final int[] DAYS = {
			R.id.calendar_widget_day0, R.id.calendar_widget_day1, R.id.calendar_widget_day2, R.id.calendar_widget_day3, R.id.calendar_widget_day4, R.id.calendar_widget_day5, R.id.calendar_widget_day6,
			R.id.calendar_widget_day7, R.id.calendar_widget_day8, R.id.calendar_widget_day9, R.id.calendar_widget_day10, R.id.calendar_widget_day11, R.id.calendar_widget_day12, R.id.calendar_widget_day13,
			R.id.calendar_widget_day14, R.id.calendar_widget_day15, R.id.calendar_widget_day16, R.id.calendar_widget_day17, R.id.calendar_widget_day18, R.id.calendar_widget_day19, R.id.calendar_widget_day20,
			R.id.calendar_widget_day21, R.id.calendar_widget_day22, R.id.calendar_widget_day23, R.id.calendar_widget_day24, R.id.calendar_widget_day25, R.id.calendar_widget_day26, R.id.calendar_widget_day27,
			R.id.calendar_widget_day28, R.id.calendar_widget_day29, R.id.calendar_widget_day30, R.id.calendar_widget_day31, R.id.calendar_widget_day32, R.id.calendar_widget_day33, R.id.calendar_widget_day34,
			R.id.calendar_widget_day35, R.id.calendar_widget_day36, R.id.calendar_widget_day37, R.id.calendar_widget_day38, R.id.calendar_widget_day39, R.id.calendar_widget_day40, R.id.calendar_widget_day41
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		int year = CalendarUtil.getCurrentYear();
		int month = CalendarUtil.getCurrentMonth();
		// Today is kept as a string so it can be compared directly with the grid's string cells; a
		// cell is marked only when its text equals this number exactly, so "5" marks a cell
		// holding "5" but not one holding "05".
		String today = String.valueOf(CalendarUtil.getCurrentDate());
		// The loop below reads dates[0] through dates[41], so this array must hold at least
		// DAYS.length entries and no null cell, or the equals call throws.
		String[] dates = CalendarUtil.getDates(year, month);

		// Same title as the calendar tab
		String s_month = (month > 9) ? ("" + month) : ("0" + month);
		// For month 3 the padded part is "03", while 11 stays "11", so the title always carries a
		// two-digit month between the two resource words.
		String title = year + context.getText(R.string.year).toString() + " " + s_month + context.getText(R.string.month).toString();

		for (int i = 0; i < appWidgetIds.length; i++) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget4x3);

			views.setTextViewText(R.id.calendar_widget_title, title);

			// Every cell is written, so a redraw onto the old views clears yesterday's mark.
			for (int d = 0; d < DAYS.length; d++) {
				views.setTextViewText(DAYS[d], dates[d]);
				if (dates[d].equals(today)) {
					// The highlight colour is parsed from a fixed string on every marked cell.
					views.setInt(DAYS[d], "setBackgroundColor", Color.parseColor("#BEEFFF"));
				} else {
					// Non-today cells are set to transparent explicitly, because views from an
					// earlier update could still carry the colour.
					views.setInt(DAYS[d], "setBackgroundColor", Color.TRANSPARENT);
				}
			}

			// A tap opens the app.
			views.setOnClickPendingIntent(R.id.calendar_widget,
					PendingIntent.getActivity(context, 0, new Intent(context, TabManager.class), PendingIntent.FLAG_UPDATE_CURRENT));

			// The views are pushed for this one id; the other ids get their own RemoteViews
			// instance built with the same values.
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
