/*
 * Checks the two-by-one time widget. The tests cover its date, weekday name and clock, its
 * colours, its redraws after a settings change and after a minute, and that placing it starts
 * WidgetSevice. tearDown takes off any placed widget and restores the zone that wallClock changed.
 */
package com.norvelio.widget;

import static com.norvelio.widget.WidgetDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.norvelio.alarm.AlarmSettingsActivity;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetTest {

	private final TimeZone savedZone = TimeZone.getDefault();
	private int widget = -1;

	@After
	public void tearDown() {
		if (widget != -1) {
			remove(widget);
		}
		TimeZone.setDefault(savedZone);
	}

	@Test
	public void showsDateWeekdayAndTimeAndOpensTheApp() {
		wallClock(15, 4);
		widget = place(TimeWidget.class, R.layout.time_widget);

		Calendar now = Calendar.getInstance();
		// The date reads year.month.day, with month and day padded, so month 3, day 2 shows as the
		// year followed by ".03.02".
		assertEquals(String.format("%d.%02d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
				text(widget, R.id.widget_date));
		String[] days = app().getResources().getStringArray(R.array.short_days_of_week);
		// Monday first
		assertEquals(days[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7], text(widget, R.id.widget_yoil));
		assertEquals("15 : 04", text(widget, R.id.widget_time));
		assertEquals(Color.WHITE, colour(widget, R.id.widget_date));
		assertEquals(Color.WHITE, colour(widget, R.id.widget_time));

		assertEquals(TabManager.class.getName(), tap(widget, R.id.scott_widget2_1).getComponent().getClassName());
	}

	@Test
	public void redrawsInTheFormAndColoursChosenInTheAlarmSettings() {
		wallClock(15, 4);
		widget = place(TimeWidget.class, R.layout.time_widget);

		AlarmSettingsActivity settings = alarmSettings();
		tapRow(settings, "use_widget_apm");
		assertEquals("03 : 04", text(widget, R.id.widget_time));

		// As the asserts show, entry 0 is red and entry 4 is blue.
		pickColour(settings, "widget_date_color", 0);
		pickColour(settings, "widget_time_color", 4);
		assertEquals(Color.RED, colour(widget, R.id.widget_date));
		assertEquals(Color.BLUE, colour(widget, R.id.widget_time));

		// the next minute keeps the choices
		minuteGoesBy();
		assertEquals("03 : 04", text(widget, R.id.widget_time));
		assertEquals(Color.BLUE, colour(widget, R.id.widget_time));
	}

	@Test
	public void placedItStartsTheMinuteServiceWhenNoServiceIsListed() throws InterruptedException {
		// No wallClock here: only the service start is checked, not the time shown.
		widget = place(TimeWidget.class, R.layout.time_widget);
		// its timer thread looks at the running services (none here) at once
		Intent started = null;
		// The service is started from a timer thread rather than the main looper, so the test
		// polls every 20 ms for up to 20 seconds instead of idling.
		long end = System.currentTimeMillis() + 20000;
		while (started == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			started = shadowOf(app()).getNextStartedService();
		}
		assertNotNull("no service started", started);
		assertEquals(WidgetSevice.class.getName(), started.getComponent().getClassName());
	}
}
