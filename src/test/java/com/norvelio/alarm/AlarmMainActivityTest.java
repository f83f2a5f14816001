/*
 * Robolectric tests of the alarm list screen. openMain builds AlarmMainActivity and keeps its
 * ListView, and addAlarm walks the add flow through SetAlarm and the time picker using the
 * AlarmDriver helpers. Each test then checks the ALARM table, the AlarmManager schedule and the
 * list rows. openMain must run before addAlarm, because addAlarm uses both main and list.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmMainActivityTest {

	private ActivityController<AlarmMainActivity> main;
	private ListView list;

	@Before
	public void setUp() {
		grantInstallPermissions();
	}

	private void openMain() {
		main = Robolectric.buildActivity(AlarmMainActivity.class).setup();
		list = (ListView) main.get().findViewById(R.id.alarm_list);
		idle();
	}

	/** Adds an alarm two hours from now through the add button, saving it without a tone. */
	private int[] addAlarm() {
		click(main.get(), R.id.add_alarm_btn);
		SetAlarm setAlarm = openSetAlarm(main.get()).get();
		// Two presses of hour up from the picker's starting time; the first test expects this to
		// be the current hour plus 2, wrapping past midnight, so 23 gives 1.
		setTime(setAlarm, 2, 0);
		String[] time = ((TextView) setAlarm.findViewById(R.id.time_sub)).getText().toString().split(":");
		click(setAlarm, R.id.save_btn);
		// no tone was chosen: the user saves anyway
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(setAlarm.isFinishing());
		// The main screen is paused and resumed after the save, before its list is read.
		main.pause().resume();
		idle();
		// time_sub reads "HH:MM", and splitting on ':' gives the hour and minute the picker
		// settled on.
		return new int[] { Integer.parseInt(time[0]), Integer.parseInt(time[1]) };
	}

	private int onlyId() {
		List<String> ids = column("_id");
		assertEquals(1, ids.size());
		return Integer.parseInt(ids.get(0));
	}

	@Test
	public void addingAnAlarmWritesItsRowAndSchedulesItsAlert() {
		openMain();
		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int[] time = addAlarm();
		assertEquals((nowHour + 2) % 24, time[0]);

		int id = onlyId();
		assertEquals(Arrays.asList(two(time[0])), column("hour"));
		assertEquals(Arrays.asList(two(time[1])), column("minutes"));
		assertEquals(Arrays.asList("Never"), column("days_of_week"));
		assertEquals(Arrays.asList("true"), column("enabled"));

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsFor(id);
		assertEquals(1, scheduled.size());
		Intent alert = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(id, alert.getIntExtra("key", -1));
		// A one-shot alarm is scheduled for the next time its hour and minute come round, today or
		// tomorrow.
		assertEquals(nextOccurrence(time[0], time[1]).getTimeInMillis(), scheduled.get(0).triggerAtTime);

		assertEquals(1, list.getAdapter().getCount());
		TextView rowTime = (TextView) row(list, 0).findViewById(R.id.time);
		assertEquals(two(time[0]) + ":" + two(time[1]), rowTime.getText().toString());
	}

	@Test
	public void editingAnAlarmChangesItsRowAndItsSchedule() {
		openMain();
		int[] time = addAlarm();
		int id = onlyId();

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(main.get()).peekNextStartedActivity();
		// Mode 1, together with the row's id, is what the list sends SetAlarm for editing.
		assertEquals(1, edit.getIntExtra("mode", -1));
		assertEquals(id, edit.getIntExtra("alarmId", -1));
		SetAlarm setAlarm = openSetAlarm(main.get()).get();
		assertEquals(two(time[0]) + ":" + two(time[1]),
				((TextView) setAlarm.findViewById(R.id.time_sub)).getText().toString());

		// One press of minute down; minute 0 wraps to 59, which is why the expected minute is
		// (time[1] + 59) % 60.
		setTime(setAlarm, 0, -1);
		// Rows 0 and 2 are Monday and Wednesday, stored as that text with alarm_time 5.
		setDays(setAlarm, 0, 2);
		click(setAlarm, R.id.save_btn);
		assertTrue(setAlarm.isFinishing());

		int minute = (time[1] + 59) % 60;
		assertEquals(Arrays.asList(two(minute)), column("minutes"));
		assertEquals(Arrays.asList("Monday, Wednesday"), column("days_of_week"));
		assertEquals(Arrays.asList("5"), column("alarm_time"));

		// the one schedule of this alarm now names the next Monday or Wednesday at the new time
		Calendar expected = nextOccurrence(time[0], minute);
		// Starting from the next time at the new minute, the day is advanced one at a time until
		// it lands on a Monday or a Wednesday.
		while (expected.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY
				&& expected.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
			expected.add(Calendar.DAY_OF_YEAR, 1);
		}
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsFor(id);
		assertEquals(1, scheduled.size());
		assertEquals(expected.getTimeInMillis(), scheduled.get(0).triggerAtTime);
	}

	@Test
	public void theRowToggleTurnsTheAlarmOffAndOnAgain() {
		openMain();
		int[] time = addAlarm();
		int id = onlyId();

		row(list, 0).findViewById(R.id.indicator).performClick();
		idle();
		assertEquals(Arrays.asList("false"), column("enabled"));
		// Turning the toggle off cancels the schedule as well as clearing the flag.
		assertEquals(0, alarmsFor(id).size());

		row(list, 0).findViewById(R.id.indicator).performClick();
		idle();
		assertEquals(Arrays.asList("true"), column("enabled"));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsFor(id);
		assertEquals(1, scheduled.size());
		// Turning it back on reschedules it for the same next occurrence as a fresh one-shot
		// alarm.
		assertEquals(nextOccurrence(time[0], time[1]).getTimeInMillis(), scheduled.get(0).triggerAtTime);
	}

	@Test
	public void deleteRemovesTheRowItsAlarmAndItsSnooze() {
		openMain();
		addAlarm();
		int id = onlyId();
		// the alert screen snoozed it: same action, request code id + 10000
		Intent snoozeIntent = new Intent("com.norvelio.alarm.ALARM_ALERT").putExtra("key", id);
		// Type 0 is RTC_WAKEUP, and the trigger is 300000 ms, five minutes, from now; the request
		// code copies the one the alert screen uses for a snooze.
		alarmManager().set(0, System.currentTimeMillis() + 300000,
				PendingIntent.getBroadcast(app(), id + 10000, snoozeIntent, 0));
		assertEquals(1, alarmsFor(id + 10000).size());
		// Clearing the broadcasts makes get(0) below the first broadcast sent by the delete.
		shadowOf(app()).clearBroadcastIntents();

		// A long click opens the delete confirmation, and its positive button confirms the delete.
		assertTrue(row(list, 0).performLongClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, column("_id").size());
		assertEquals(0, alarmsFor(id).size());
		assertEquals(0, alarmsFor(id + 10000).size());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE",
				shadowOf(app()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void anOlderDatabaseKeepsItsAlarmsWhenTheTabOpensIt() {
		SQLiteDatabase old = app().openOrCreateDatabase("alarm.db", 0, null);
		// The table is created with the older column set and a row already in it, before the app
		// opens the database.
		old.execSQL("CREATE TABLE ALARM (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour TEXT, minutes TEXT, days_of_week TEXT, "
				+ "alarm_time INTEGER, enabled TEXT, message TEXT, vibrate TEXT, alert TEXT, volume TEXT, snooze TEXT, vib_type TEXT)");
		old.execSQL("INSERT INTO ALARM (hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, vib_type) "
				+ "VALUES ('06', '45', 'Every day', 127, 'true', 'wake', 'false', 'Off', '5', '0', 'false')");
		// Version 4 makes the app's database helper treat the file as older and upgrade it; the
		// last check expects 5 afterwards.
		old.setVersion(4);
		old.close();

		openMain();

		assertEquals(1, list.getAdapter().getCount());
		Alarm kept = (Alarm) list.getAdapter().getItem(0);
		assertEquals("06", kept.getHour());
		assertEquals("Every day", kept.getDays_of_week());
		assertEquals("wake", kept.getMessage());
		// A row stored with enabled 'true' comes back with its button flag on.
		assertTrue(kept.isBtnClicked());
		SQLiteDatabase upgraded = app().openOrCreateDatabase("alarm.db", 0, null);
		assertEquals(5, upgraded.getVersion());
		upgraded.close();
	}
}
