package com.norvelio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Plays the user and the device around the alarm screens in the tests. */
final class AlarmDriver {

	private AlarmDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app targets API 22, so the device grants its permissions at install. */
	static void grantInstallPermissions() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Starts the activity that {@code from} started for a result, as the system would. */
	static <T extends Activity> T startedForResult(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T picker = Robolectric.buildActivity(cls, started.intent).setup().get();
		idle();
		return picker;
	}

	/** Hands a finished picker's result back to the activity that started it. */
	static void handBack(Activity from, Activity picker) {
		assertEquals(true, picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	static void pickListRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	static ActivityController<SetAlarm> openSetAlarm(Activity main) {
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SetAlarm.class.getName(), started.getComponent().getClassName());
		ActivityController<SetAlarm> c = Robolectric.buildActivity(SetAlarm.class, started).setup();
		idle();
		return c;
	}

	/** The time picker: the user presses up/down the given number of times, then OK. */
	static void setTime(SetAlarm setAlarm, int hourSteps, int minuteSteps) {
		click(setAlarm, R.id.alarm_time_group);
		AlarmTimeZoneSettings picker = startedForResult(setAlarm, AlarmTimeZoneSettings.class);
		for (int i = 0; i < Math.abs(hourSteps); i++) {
			click(picker, hourSteps > 0 ? R.id.hour_up_btn : R.id.hour_down_btn);
		}
		for (int i = 0; i < Math.abs(minuteSteps); i++) {
			click(picker, minuteSteps > 0 ? R.id.minute_up_btn : R.id.minute_down_btn);
		}
		click(picker, R.id.OkBtn);
		handBack(setAlarm, picker);
	}

	/** The weekday picker: the user taps the given day rows (0 = Monday) and saves. */
	static void setDays(SetAlarm setAlarm, int... days) {
		click(setAlarm, R.id.alarm_repeat_group);
		RepeatActivity picker = startedForResult(setAlarm, RepeatActivity.class);
		int[] rows = { R.id.monday_group, R.id.tuesday_group, R.id.wednesday_group,
				R.id.thursday_group, R.id.friday_group, R.id.saturday_group, R.id.sunday_group };
		for (int d : days) {
			click(picker, rows[d]);
		}
		click(picker, R.id.save_btn);
		handBack(setAlarm, picker);
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(alarmManager()).getScheduledAlarms();
	}

	/** The scheduled ALARM_ALERT alarms whose PendingIntent uses this request code. */
	static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(int requestCode) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			if (shadowOf(a.operation).getRequestCode() == requestCode
					&& "com.norvelio.alarm.ALARM_ALERT".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				found.add(a);
			}
		}
		return found;
	}

	/** One column of every ALARM row, ordered by _id. */
	static List<String> column(String name) {
		List<String> values = new ArrayList<String>();
		SQLiteDatabase db = app().openOrCreateDatabase("alarm.db", 0, null);
		Cursor c = db.rawQuery("SELECT " + name + " FROM ALARM ORDER BY _id", null);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		db.close();
		return values;
	}

	static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** The next hour:minute:00 after the current minute, today or tomorrow. */
	static Calendar nextOccurrence(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		if (hour < c.get(Calendar.HOUR_OF_DAY)
				|| (hour == c.get(Calendar.HOUR_OF_DAY) && minute <= c.get(Calendar.MINUTE))) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static View row(ListView list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
