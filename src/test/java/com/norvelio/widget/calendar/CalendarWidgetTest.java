/*
 * Checks the four-by-three month calendar widget: its title, the 42 day cells laid out with Sunday
 * first and only today marked, and that tapping it opens TabManager.
 */
package com.norvelio.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetTest {

	@Test
	public void showsThisMonthWithTodayMarkedAndOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(CalendarWidget4x3.class, R.layout.calendar_widget4x3);
		shadowOf(Looper.getMainLooper()).idle();
		View shown = shadowOf(manager).getViewFor(widget);

		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1;
		// The title is the year, then ". ", then the month padded to two digits, so month 3 reads
		// as the year followed by ". 03".
		assertEquals(now.get(Calendar.YEAR) + ". " + (month > 9 ? "" : "0") + month,
				((TextView) shown.findViewById(R.id.calendar_widget_title)).getText().toString());

		// Sunday first: the 1st sits under its weekday, the last day follows on, the rest is blank
		Calendar first = (Calendar) now.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7, so a month starting on Wednesday (4) leaves 3
		// blank cells, and cell 3 shows "1".
		int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
		int last = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		int marked = 0;
		// Six weeks of seven cells: a 31-day month that starts on Wednesday ends at cell 33, and
		// cells 34 to 41 stay blank.
		for (int cell = 0; cell < 42; cell++) {
			TextView day = (TextView) shown.findViewById(
					app.getResources().getIdentifier("calendar_widget_day" + cell, "id", app.getPackageName()));
			int date = cell - blanks + 1;
			assertEquals("cell " + cell, date >= 1 && date <= last ? String.valueOf(date) : "", day.getText().toString());
			// A cell counts as marked when its ColorDrawable background is not transparent; only
			// today's date may be marked, and only once.
			if (((ColorDrawable) day.getBackground()).getColor() != Color.TRANSPARENT) {
				assertEquals(now.get(Calendar.DAY_OF_MONTH), date);
				marked++;
			}
		}
		assertEquals(1, marked);

		shown.findViewById(R.id.calendar_widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
