/*
 * Robolectric tests that drive TimerMain's list the way a user would: tapping rows and buttons,
 * passing activity results back by hand, and checking the list text, the AlarmManager shadow and
 * the stored timer rows. Each test gets a set-up TimerMain from open(), and close() takes it
 * through pause, stop and destroy. The countdown text changes only when a background ticker posts
 * a refresh, so countdown checks advance the shadow clock and then call waitForTick(). Robolectric
 * does not pass results between activities built on their own, so each result is handed on with
 * receiveResult.
 */
package com.norvelio.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.multitimer.horizontal.TimerMainHorizontal;
import com.norvelio.stopwatch.R;
import com.norvelio.timer.TimeZoneSettings;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The multi-timer list driven like a user: rows, add, play/pause/resume, rewind, delete. */
@RunWith(RobolectricTestRunner.class)
public class TimerMainTest {

	/**
	 * Kept so close() can take the activity through the rest of its lifecycle.
	 */
	private ActivityController<TimerMain> controller;
	private TimerMain main;
	private AlarmManager alarmManager;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(TimerMain.class).setup();
		main = controller.get();
		// Runs the work posted during start-up so the list is filled before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void close() {
		// stops the one-second ticker thread
		controller.pause().stop().destroy();
	}

	private TimerListItemView row(int i) {
		// Idles first so pending adapter updates have laid out the rows before a child is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (TimerListItemView) main.getListView().getChildAt(i);
	}

	private static String text(TimerListItemView row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Lets the ticker thread post one refresh, then runs it on the main thread. */
	private static void waitForTick() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		// Waits in real time until the ticker thread has posted a message. After 20 s it gives up
		// and idles anyway, so a missing tick shows up as stale text instead of a hang.
		while (looper.isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	private Cursor timer(long id) {
		TimersDbAdapter db = new TimersDbAdapter(main);
		db.open();
		return db.fetchOne(id);
	}

	@Test
	public void listShowsTheTwoSeedTimers() {
		ListView list = main.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Face mask", text(row(0), R.id.timerLabel));
		assertEquals("00:15:00", text(row(0), R.id.timeRemaining));
		assertEquals("Drink water", text(row(1), R.id.timerLabel));
		assertEquals("02:00:00", text(row(1), R.id.timeRemaining));
		assertEquals("7", text(row(1), R.id.check_repeat));
	}

	@Test
	public void addWithTimeAndLabelInsertsARow() {
		main.findViewById(R.id.add_btn).performClick();
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		// A new timer is requested with no extras at all.
		assertNull(add.intent.getExtras());

		TimerSet set = Robolectric.buildActivity(TimerSet.class, add.intent).setup().get();
		set.findViewById(R.id.time_main).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(TimeZoneSettings.class.getName(), pick.intent.getComponent().getClassName());

		TimeZoneSettings zone = Robolectric.buildActivity(TimeZoneSettings.class, pick.intent).setup().get();
		// Two minute steps and one second step give 2 × 60 + 1 = 121 s, shown as 00:02:01.
		zone.findViewById(R.id.minute_up_btn).performClick();
		zone.findViewById(R.id.minute_up_btn).performClick();
		zone.findViewById(R.id.second_up_btn).performClick();
		// Runs whatever the presses posted to the main looper before OK returns the picked time.
		shadowOf(Looper.getMainLooper()).idle();
		zone.findViewById(R.id.OkBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(zone).getResultCode());
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(zone).getResultIntent());
		assertEquals("00:02:01", ((TextView) set.findViewById(R.id.timer_time_sub)).getText().toString());

		((EditText) set.findViewById(R.id.time_label_sub)).setText("Tea");
		set.findViewById(R.id.save_btn).performClick();
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

		// Null data is enough, since the list reloads from the database.
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertEquals(3, main.getListView().getAdapter().getCount());
		assertEquals("Tea", text(row(2), R.id.timerLabel));
		assertEquals("00:02:01", text(row(2), R.id.timeRemaining));
		// The new row takes id 3, after the two seed rows.
		Cursor c = timer(3);
		assertEquals(121, c.getInt(c.getColumnIndexOrThrow("seconds")));
	}

	@Test
	public void saveWithoutATimeIsRefusedAndAnEmptyLabelBecomesTimerAndId() {
		main.findViewById(R.id.add_btn).performClick();
		Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
		TimerSet set = Robolectric.buildActivity(TimerSet.class, add).setup().get();
		set.findViewById(R.id.save_btn).performClick();
		assertFalse(set.isFinishing());
		// Without a time, save stays on the screen and shows the not_set_time toast.
		assertEquals(set.getString(R.string.not_set_time), ShadowToast.getTextOfLatestToast());

		// The same hour/minute/second extras the time picker returns, here for 1 h = 3600 s.
		Intent picked = new Intent().putExtra("hour", 1).putExtra("minute", 0).putExtra("second", 0);
		set.findViewById(R.id.time_main).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		set.findViewById(R.id.save_btn).performClick();
		assertTrue(set.isFinishing());
		Cursor c = timer(3);
		// An empty label is stored as "Timer" followed by the row id.
		assertEquals("Timer3", c.getString(c.getColumnIndexOrThrow("label")));
		assertEquals(3600, c.getInt(c.getColumnIndexOrThrow("seconds")));
	}

	@Test
	public void playSetsTheAlarmAndTheRowCountsDownPauseAndResumeKeepTheRest() throws Exception {
		long start = SystemClock.elapsedRealtime();
		row(0).findViewById(R.id.toggleTimerOnOff).performClick();

		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// Timer 1 runs 15 minutes, so the alarm fires at start + 900 × 1000 ms on the
		// elapsed-realtime clock, which wakes the device.
		assertEquals(start + 900 * 1000, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.norvelio.multitimer.MULTI_TIMER_ALERT", fired.getAction());
		assertEquals(1L, fired.getLongExtra("timerId", 0));

		// half a second short of whole seconds: drawing frames move the clock a few ms on
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		waitForTick();
		// 900 − 2.5 = 897.5 s remain, shown as 00:14:57, so the display drops the fraction of a
		// second.
		assertEquals("00:14:57", text(row(0), R.id.timeRemaining));

		// pause: the alarm goes, the remaining seconds stay and no longer count
		row(0).findViewById(R.id.toggleTimerOnOff).performClick();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		Cursor c = timer(1);
		// Pausing stores the 897 whole seconds that were left and cancels the alarm.
		assertEquals(897, c.getInt(c.getColumnIndexOrThrow("wait_seconds")));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		waitForTick();
		assertEquals("00:14:57", text(row(0), R.id.timeRemaining));

		// resume: a new alarm for the seconds that were left
		long resumed = SystemClock.elapsedRealtime();
		row(0).findViewById(R.id.toggleTimerOnOff).performClick();
		// The new deadline counts from the moment of resuming, not from the first start.
		assertEquals(resumed + 897 * 1000, shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		waitForTick();
		// 897 − 1.5 = 895.5 s, shown as 00:14:55.
		assertEquals("00:14:55", text(row(0), R.id.timeRemaining));
	}

	@Test
	public void rewindClearsARunningTimer() {
		row(0).findViewById(R.id.toggleTimerOnOff).performClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		row(0).findViewById(R.id.toggleTimerRewind).performClick();

		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		// Rewind cancels the alarm and shows the full length again.
		assertEquals("00:15:00", text(row(0), R.id.timeRemaining));
		Cursor c = timer(1);
		// Both the deadline and the paused seconds are cleared, so nothing is left to resume.
		assertEquals(0, c.getLong(c.getColumnIndexOrThrow("deadline_millis_since_boot")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("wait_seconds")));
		// the next play starts from the full length again
		long start = SystemClock.elapsedRealtime();
		row(0).findViewById(R.id.toggleTimerOnOff).performClick();
		assertEquals(start + 900 * 1000, shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void longPressDeletesRowAndAlarm() {
		row(1).findViewById(R.id.toggleTimerOnOff).performClick();
		// Starting timer 2 gives the single alarm that the delete has to remove.
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

		// consumed, so no click follows and no edit screen opens
		assertTrue(row(1).findViewById(R.id.timerLayout).performLongClick());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion's list refresh run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, main.getListView().getAdapter().getCount());
		assertEquals("Face mask", text(row(0), R.id.timerLabel));
		// The row is gone from the database and its alarm is cancelled too, so a deleted timer
		// cannot fire.
		assertEquals(0, timer(2).getCount());
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertTrue(alarms.isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheHorizontalList() {
		// In landscape, TimerMain opens the horizontal list activity as soon as it is set up.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TimerMainHorizontal.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void tappingARowEditsThatTimer() {
		row(1).findViewById(R.id.timerLayout).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TimerSet.class.getName(), edit.intent.getComponent().getClassName());
		// Edit mode is the row id in "_id" together with mode 1.
		assertEquals(2L, edit.intent.getLongExtra("_id", 0));
		assertEquals(1, edit.intent.getIntExtra("mode", 0));

		TimerSet set = Robolectric.buildActivity(TimerSet.class, edit.intent).setup().get();
		// The edit screen opens on the stored two hours.
		assertEquals("02:00:00", ((TextView) set.findViewById(R.id.timer_time_sub)).getText().toString());
		((EditText) set.findViewById(R.id.time_label_sub)).setText("Water");
		set.findViewById(R.id.save_btn).performClick();
		shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("Water", text(row(1), R.id.timerLabel));
	}
}
