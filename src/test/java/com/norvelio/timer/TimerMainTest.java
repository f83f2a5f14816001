/*
 * Drives the single timer tab as a user would, and inspects the AlarmManager shadow, the pending
 * intent it saved and the on-screen fields. Each test gets a fresh TimerMain from open() and tears
 * it down in close(). The helpers fake the time and ringtone picker results instead of running
 * those screens, except in the long-press test. The tests cover start and stop with the countdown
 * surviving a rebuilt screen, a zero time and a silent tone, saving and reloading a timer, and a
 * cancelled long press in the time picker.
 */
package com.norvelio.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** The single timer tab driven like a user: the form, start and stop, saved timers. */
@RunWith(RobolectricTestRunner.class)
public class TimerMainTest {

	/**
	 * The tone URI returned by the faked ringtone picker. The same string is expected in the
	 * alarm's extras and on the form.
	 */
	private static final String TONE = "content://media/internal/audio/media/7";

	/**
	 * Reassigned when a test rebuilds the screen, so close() tears down whichever screen is
	 * current.
	 */
	private ActivityController<TimerMain> controller;
	private TimerMain main;
	private AlarmManager alarmManager;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(TimerMain.class).setup();
		main = controller.get();
		alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the time row, checks that the picker started for a result is TimeZoneSettings, and
	 * returns the hour, minute and second as its result.
	 */
	private void setTime(int hour, int minute, int second) {
		main.findViewById(R.id.time_main).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TimeZoneSettings.class.getName(), pick.intent.getComponent().getClassName());
		Intent picked = new Intent().putExtra("hour", hour).putExtra("minute", minute).putExtra("second", second);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
	}

	/**
	 * A null tone stands for the picker's silent choice. The form is then expected to show the
	 * silent summary, and the alarm to carry Off.
	 */
	private void pickTone(Uri tone) {
		main.findViewById(R.id.ringtone_main).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
	}

	@Test
	public void startSchedulesTheAlertWithMemoToneAndVibrationAndStopCancelsIt() {
		setTime(0, 0, 5);
		((EditText) main.findViewById(R.id.time_label_sub)).setText("Tea");
		pickTone(Uri.parse(TONE));
		// Turns vibration on, so the fired intent's vib extra is expected to be true.
		main.findViewById(R.id.vib_main).performClick();

		// Read just before the click, so the alarm is expected at exactly now + 5000 ms.
		// Robolectric's clock moves only when the looper is idled for a time.
		long now = SystemClock.elapsedRealtime();
		main.findViewById(R.id.start_btn).performClick();
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// ELAPSED_REALTIME_WAKEUP counts from boot, so changing the wall clock does not move the
		// trigger.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(now + 5000, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.norvelio.timer.TIMER_ALERT", fired.getAction());
		assertEquals("Tea", fired.getStringExtra("memo"));
		assertEquals(TONE, fired.getStringExtra("ringtone"));
		assertTrue(fired.getBooleanExtra("vib", false));

		assertEquals("00:00:05", text(R.id.timer_count));
		// Idling two seconds of fake time runs the countdown's posted ticks, taking the display
		// from 5 s to 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:03", text(R.id.timer_count));

		// a new tab screen keeps counting to the same end
		controller.pause().stop().destroy();
		// A fresh screen is expected to show 3 s left, counted from the saved end time rather than
		// restarting at 5.
		controller = Robolectric.buildActivity(TimerMain.class).setup();
		main = controller.get();
		assertEquals("00:00:03", text(R.id.timer_count));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:02", text(R.id.timer_count));

		main.findViewById(R.id.stop_btn).performClick();
		// Stop must cancel the pending alarm as well as reset the display to zero.
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertEquals("00:00:00", text(R.id.timer_count));
	}

	@Test
	public void aZeroTimeDoesNotStartAndASilentToneIsSentAsOff() {
		// With no time set, start is expected to show the not_set_time toast and schedule nothing.
		main.findViewById(R.id.start_btn).performClick();
		assertEquals(main.getString(R.string.not_set_time), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		setTime(0, 1, 0);
		pickTone(null);
		assertEquals(main.getString(R.string.silent_alarm_summary), text(R.id.timer_ringtone_sub));
		main.findViewById(R.id.start_btn).performClick();
		Intent fired = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("Off", fired.getStringExtra("ringtone"));
		// getStringExtra returns null for a missing extra, so this checks that an empty memo is
		// sent as an empty string.
		assertEquals("", fired.getStringExtra("memo"));
		// Stopping here leaves no alarm scheduled when close() runs.
		main.findViewById(R.id.stop_btn).performClick();
	}

	@Test
	public void aSavedTimerIsListedAndLoadsBackIntoTheForm() {
		setTime(1, 2, 3);
		((EditText) main.findViewById(R.id.time_label_sub)).setText("Bread");
		pickTone(Uri.parse(TONE));
		main.findViewById(R.id.vib_main).performClick();
		main.findViewById(R.id.vib_type_main).performClick();
		Intent vib = shadowOf(main).getNextStartedActivityForResult().intent;
		// The vibration picker's result is faked with vibrate_type 4.
		shadowOf(main).receiveResult(vib, Activity.RESULT_OK, new Intent().putExtra("vibrate_type", 4));
		main.findViewById(R.id.save_btn).performClick();

		ListView list = (ListView) main.findViewById(R.id.timer_list);
		// Idling lets the list lay out its rows, so getChildAt(0) returns the first row's view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bread", ((TextView) list.getChildAt(0).findViewById(R.id.t_label)).getText().toString());
		assertEquals("01:02:03", ((TextView) list.getChildAt(0).findViewById(R.id.t_time)).getText().toString());

		// change the form, then load the saved timer back
		setTime(0, 0, 9);
		((EditText) main.findViewById(R.id.time_label_sub)).setText("Other");
		pickTone(null);
		main.findViewById(R.id.vib_main).performClick();
		// The same picker intent is reused to set vibrate_type back to 0, so loading has every
		// field to restore.
		shadowOf(main).receiveResult(vib, Activity.RESULT_OK, new Intent().putExtra("vibrate_type", 0));

		// Clicking row 0 is expected to put back the saved time, label, tone, vibration flag and
		// vibration type, overwriting the changed form.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("01:02:03", text(R.id.timer_time_sub));
		assertEquals("Bread", text(R.id.time_label_sub));
		assertEquals(TONE, text(R.id.timer_ringtone_sub));
		assertTrue(((CheckedTextView) main.findViewById(R.id.timer_vib_check)).isChecked());
		assertEquals(main.getResources().getStringArray(R.array.vibrate_values)[4], text(R.id.timer_vib_type_sub));
		// Loading is also expected to store type 4, since the static loadVibrateTypePreferences
		// reads it back.
		assertEquals(4, TimerMain.loadVibrateTypePreferences());
	}

	@Test
	public void aLongPressThatEndsInACancelStopsStepping() throws Exception {
		main.findViewById(R.id.time_main).performClick();
		TimeZoneSettings picker = Robolectric.buildActivity(TimeZoneSettings.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		View up = picker.findViewById(R.id.hour_up_btn);
		// The long press starts repeated stepping, which the test lets run on real time using
		// Thread.sleep.
		up.performLongClick();
		Thread.sleep(250);
		// The press ends with ACTION_CANCEL instead of ACTION_UP, and stepping is expected to stop
		// on it too.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		Thread.sleep(150);
		// Idling runs the steps posted during the sleeps, so held is the hour once stepping should
		// have ended.
		shadowOf(Looper.getMainLooper()).idle();
		String held = ((EditText) picker.findViewById(R.id.input_hour)).getText().toString();
		assertNotEquals("00", held);
		// After another 400 ms the hour must be unchanged, showing that no step ran after the
		// cancel.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(held, ((EditText) picker.findViewById(R.id.input_hour)).getText().toString());
	}
}
