/*
 * Drives the four-by-one time widget through WidgetDriver and checks its views: the clock at a
 * pinned wall-clock time, the next alarm it asks for by broadcast and draws from the reply,
 * today's schedule titles, colours and the 12-hour form picked in the alarm settings, and a lunar
 * date under a Korean locale. Each test pins the zone with wallClock, so tearDown restores the
 * saved zone and takes off any placed widget. The database singleton is cleared before each test
 * because each test gets a new application.
 */
package com.norvelio.widget;

import static com.norvelio.widget.WidgetDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.norvelio.alarm.AlarmSettingsActivity;
import com.norvelio.calendar.DBUtil;
import com.norvelio.calendar.LunarCn;
import com.norvelio.calendar.SetSchedule;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeWidget4_1Test {

	/**
	 * Read when the test instance is built, before wallClock changes the default zone, so tearDown
	 * can put the real zone back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();
	/**
	 * -1 means no widget was placed, so tearDown skips WidgetDriver.remove.
	 */
	private int widget = -1;

	/** DBUtil keeps one instance for the process; each test starts with a new app and database. */
	@Before
	public void forgetDatabase() throws Exception {
		Field f = DBUtil.class.getDeclaredField("dbUtil");
		f.setAccessible(true);
		DBUtil old = (DBUtil) f.get(null);
		if (old != null) {
			old.close();
		}
		f.set(null, null);
	}

	@After
	public void tearDown() {
		if (widget != -1) {
			remove(widget);
		}
		TimeZone.setDefault(savedZone);
	}

	private static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	/** Saves a schedule on the given day through the schedule form. */
	private static void addSchedule(Calendar day, String title) {
		// The day is sent as year.month.day, with Calendar's zero-based month raised by one and no
		// padding, so month 3, day 2 goes as the year followed by ".3.2".
		Intent form = new Intent(app(), SetSchedule.class)
				.putExtra("day", day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH));
		SetSchedule s = Robolectric.buildActivity(SetSchedule.class, form).setup().get();
		((EditText) s.findViewById(R.id.schedule_title)).setText(title);
		s.findViewById(R.id.save_btn).performClick();
		// Lets queued main-looper work finish before the next form or the widget is built.
		idle();
	}

	@Test
	public void placedItAsksForTheNextAlarmAndShowsTheAnswer() {
		wallClock(15, 4);
		widget = place(TimeWidget4_1.class, R.layout.time_widget4_1);

		// no alarm is set: the alarm receiver answers "00"
		assertTrue(broadcasts().contains("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));
		assertTrue(broadcasts().contains("com.norvelio.alarmclock.NEXT_ALARM_RETURN"));
		assertEquals("", text(widget, R.id.alarm_time));
		assertEquals(R.drawable.noalarmclock, image(widget, R.id.alarm_image));
		assertEquals("15 : 04", text(widget, R.id.widget_time));
		assertEquals("", text(widget, R.id.lunar_date));

		// The reply carries the time as next_alarm; the widget shows it with a leading space and
		// changes to the alarm image.
		app().sendBroadcast(new Intent("com.norvelio.alarmclock.NEXT_ALARM_RETURN").putExtra("next_alarm", "7 : 30"));
		idle();
		assertEquals(" 7 : 30", text(widget, R.id.alarm_time));
		assertEquals(R.drawable.alarmclock1, image(widget, R.id.alarm_image));

		// kept for the minute redraws
		minuteGoesBy();
		assertEquals(" 7 : 30", text(widget, R.id.alarm_time));

		assertEquals(TabManager.class.getName(), tap(widget, R.id.scott_widget4_1).getComponent().getClassName());
	}

	@Test
	public void showsTodaysScheduleTitlesOnly() {
		wallClock(15, 4);
		Calendar today = Calendar.getInstance();
		Calendar tomorrow = (Calendar) today.clone();
		// add rolls over into the next month or year when today is the last day.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		addSchedule(today, "Dentist");
		addSchedule(tomorrow, "Swim");
		addSchedule(today, "Call mum");

		widget = place(TimeWidget4_1.class, R.layout.time_widget4_1);
		// Only today's two titles appear, joined by ", " in the order they were saved; tomorrow's
		// "Swim" is left out.
		assertEquals("Dentist, Call mum", text(widget, R.id.calendar_schedule));
	}

	@Test
	public void redrawsInTheFormAndColoursChosenInTheAlarmSettings() {
		wallClock(15, 4);
		widget = place(TimeWidget4_1.class, R.layout.time_widget4_1);
		// defaults: white, the alarm line gray
		assertEquals(Color.WHITE, colour(widget, R.id.widget_time));
		assertEquals(Color.parseColor("#bebebe"), colour(widget, R.id.alarm_time));

		AlarmSettingsActivity settings = alarmSettings();
		// Switches to the 12-hour form: 15:04 is drawn as "03 : 04", with the hour padded to two
		// digits.
		tapRow(settings, "use_widget_apm");
		// As the asserts below show, entry 3 is green, 1 is #FF8C0A, 0 is red and 4 is blue.
		pickColour(settings, "widget_date_color", 3);
		pickColour(settings, "widget_time_color", 1);
		pickColour(settings, "widget_alarm_time_color", 0);
		pickColour(settings, "widget_week_color", 4);

		assertEquals("03 : 04", text(widget, R.id.widget_time));
		assertEquals(Color.GREEN, colour(widget, R.id.widget_date));
		assertEquals(Color.parseColor("#FF8C0A"), colour(widget, R.id.widget_time));
		// the schedule line follows the alarm time's colour
		assertEquals(Color.RED, colour(widget, R.id.alarm_time));
		assertEquals(Color.RED, colour(widget, R.id.calendar_schedule));
		// Sunday stays red whatever the weekday colour
		boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		assertEquals(sunday ? Color.RED : Color.BLUE, colour(widget, R.id.widget_yoil));
	}

	@Test
	@Config(qualifiers = "ko")
	public void showsTodaysLunarDateInKorean() {
		wallClock(15, 4);
		widget = place(TimeWidget4_1.class, R.layout.time_widget4_1);
		assertEquals("Lunar " + new LunarCn(Calendar.getInstance(), true), text(widget, R.id.lunar_date));
	}
}
