/*
 * Shared steps for the schedule tests that play the user and the device. It types and taps, builds
 * the activity a screen started, and passes a finished picker's result back to the screen that
 * asked. It drains the main looper after each step. It also resets the DBUtil singleton, reads
 * SCHEDULE rows through CommonSQL, and filters the shadow AlarmManager down to schedule alerts.
 */
package com.norvelio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvelio.alarm.AlarmTimeZoneSettings;
import com.norvelio.stopwatch.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Plays the user and the device around the schedule screens in the tests. */
final class ScheduleDriver {

	/**
	 * DAY is the dotted form the day list shows and DATE the eight-digit form sent with it; both
	 * name the day that dayAt builds.
	 */
	static final String DAY = "2030.3.7";
	static final String DATE = "20300307";

	private ScheduleDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** DBUtil keeps one instance for the process; each test starts with a new app and database. */
	static void forgetDatabase() throws Exception {
		// Reflection reaches the private static instance. Closing it and setting it to null makes
		// the next getInstance open the current test application's database.
		Field f = DBUtil.class.getDeclaredField("dbUtil");
		f.setAccessible(true);
		DBUtil old = (DBUtil) f.get(null);
		if (old != null) {
			old.close();
		}
		f.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static <T extends Activity> T startedForResult(Activity from, Class<T> cls) {
		// Robolectric only records intents started for a result, so the activity is built here
		// from the same intent and sees its extras in onCreate.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		// Comparing class names fails fast when a tap opens a different screen from the one the
		// test expects.
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(cls, started.intent).setup().get();
		idle();
		return next;
	}

	static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T next = Robolectric.buildActivity(cls, started).setup().get();
		idle();
		return next;
	}

	static void handBack(Activity from, Activity picker) {
		// The picker must already have called finish. receiveResult then delivers its result code
		// and data to the caller's onActivityResult, matched by the original request intent.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	static void pickListRow(ListView list, int position) {
		// The position also serves as the row id.
		list.performItemClick(null, position, position);
		idle();
	}

	/** Opens a list picker from a form row, taps one of its rows and presses OK. */
	static void pickFromList(Activity form, int group, Class<? extends Activity> cls, int listId, int position) {
		click(form, group);
		Activity picker = startedForResult(form, cls);
		pickListRow((ListView) picker.findViewById(listId), position);
		click(picker, R.id.okBtn);
		handBack(form, picker);
	}

	/** The time picker: the user types the hour and minute and presses OK. */
	static void setTime(SetSchedule s, String hour, String minute) {
		// The hour and minute are typed into text fields rather than picked, and the result is
		// handed back to SetSchedule.
		click(s, R.id.schedule_time_group);
		AlarmTimeZoneSettings picker = startedForResult(s, AlarmTimeZoneSettings.class);
		((EditText) picker.findViewById(R.id.input_hour)).setText(hour);
		((EditText) picker.findViewById(R.id.input_minute)).setText(minute);
		click(picker, R.id.OkBtn);
		handBack(s, picker);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The day list of DAY, as the month grid opens it. */
	static ScheduleListDialog dayList() {
		// The list opens a single day only when given both the day and date extras, as the month
		// grid sends them.
		Intent i = new Intent(app(), ScheduleListDialog.class).putExtra("day", DAY).putExtra("date", DATE);
		ScheduleListDialog list = Robolectric.buildActivity(ScheduleListDialog.class, i).setup().get();
		idle();
		return list;
	}

	/** Adds a schedule on DAY at hh:mm from the day list's add row, with the alarm on, and saves. */
	static ScheduleListDialog addSchedule(String title, String hh, String mm) {
		ScheduleListDialog list = dayList();
		click(list, R.id.select_add_schedule);
		// The add row starts SetSchedule for a result, so saving finishes it and handBack lets the
		// list refresh.
		SetSchedule s = startedForResult(list, SetSchedule.class);
		type(s, R.id.schedule_title, title);
		setTime(s, hh, mm);
		click(s, R.id.save_btn);
		handBack(list, s);
		return list;
	}

	static ListView scheduleList(Activity list) {
		return (ListView) list.findViewById(R.id.schedule_list);
	}

	static Schedule shown(Activity list, int position) {
		return (Schedule) scheduleList(list).getAdapter().getItem(position);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static List<HashMap<String, String>> rows() {
		// An empty parameter map passes no parameters to the selectSchedule query.
		return DBUtil.getInstance(app()).qeuryForList(CommonSQL.selectSchedule, new HashMap<String, String>());
	}

	static int onlyId() {
		List<HashMap<String, String>> rows = rows();
		assertEquals(1, rows.size());
		// Requires exactly one stored schedule; the assert makes a test with leftover rows fail
		// here instead of using the wrong id.
		return Integer.parseInt(rows.get(0).get("_id"));
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** The scheduled SCHEDULE_ALERT alarms whose PendingIntent uses this request code. */
	static List<ShadowAlarmManager.ScheduledAlarm> alertsFor(int requestCode) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			// Two filters apply: the request code ties an alarm to a schedule id, and the action
			// excludes other app alarms that may share that code.
			if (shadowOf(a.operation).getRequestCode() == requestCode
					&& "com.norvelio.calendar.SCHEDULE_ALERT".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				found.add(a);
			}
		}
		return found;
	}

	/** DAY at hh:mm:00 local time, in ms. */
	static long dayAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear drops the current seconds and milliseconds, so the result is exact to the minute
		// and comparable with the trigger times the app computes.
		c.clear();
		c.set(2030, Calendar.MARCH, 7, hour, minute, 0);
		return c.getTimeInMillis();
	}
}
