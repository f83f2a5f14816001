/*
 * Robolectric tests that call TimerReceiver.onReceive directly, with the timer alert action or
 * with the boot-completed broadcast. When a timer runs out, the receiver opens TimerAlert from its
 * own timer thread roughly 400 ms later, so these tests poll the started-activity queue in real
 * time instead of idling the looper. After the broadcast is handled, alert tests release
 * TimerAlertWakeLock's CPU lock, because no TimerAlert is built here to release it on dismissal.
 * The boot test marks a timer as running and checks that every run field and its alarm are
 * cleared.
 */
package com.norvelio.multitimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The multi-timer broadcast receiver: a timer running out, and the reset after boot. */
@RunWith(RobolectricTestRunner.class)
public class TimerReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void timerAlarmClosesTheAlertOnTopAndOpensTimerAlert() throws Exception {
		// A fake running task whose top activity is the calendar's schedule alert, which the
		// receiver must close first.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, "com.norvelio.calendar.ScheduleAlert");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));

		new TimerReceiver().onReceive(app, new Intent(HourGlass.TIMER_ALERT_ACTION).putExtra("timerId", 2L));

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The kill broadcast is the last one sent, so the calendar alert closes before the timer
		// alert opens.
		assertEquals("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION", sent.get(sent.size() - 1).getAction());
		// the alert opens about 400 ms later, from the receiver's timer thread
		Intent opened = null;
		long end = System.currentTimeMillis() + 20000;
		while (opened == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(opened);
		assertEquals(TimerAlert.class.getName(), opened.getComponent().getClassName());
		assertEquals(2L, opened.getLongExtra("timerId", 0));
		// The alert is started from a receiver context, not from an activity, so it needs a new
		// task.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		TimerAlertWakeLock.releaseCpuLock();
	}

	private void alarm(long timerId) {
		new TimerReceiver().onReceive(app, new Intent(HourGlass.TIMER_ALERT_ACTION).putExtra("timerId", timerId));
	}

	/** The timer ids of the next n alerts opened, 0 for those not opened within 20 s. */
	private long[] alertsOpened(int n) throws InterruptedException {
		// Slots that never fill keep Java's default of 0, so a missing alert shows up as a 0 in
		// the array comparison.
		long[] opened = new long[n];
		int count = 0;
		long end = System.currentTimeMillis() + 20000;
		while (count < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				opened[count++] = next.getLongExtra("timerId", 0);
		}
		return opened;
	}

	@Test
	public void alarmsWithNoTaskOfTheAppOpenTheirAlertsAlsoTwoCloseTogether() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With no task of the app running, there is no alert on top to close before opening.
		shadowOf(am).setTasks(Collections.emptyList());
		alarm(1);
		assertArrayEquals(new long[] {1L}, alertsOpened(1));
		// the first start of an activity is slow; the pair below starts once it has ended
		Thread.sleep(1000);
		alarm(1);
		Thread.sleep(100);
		alarm(2);
		// Two alarms 100 ms apart must both open, in order, without the second replacing the
		// first.
		assertArrayEquals(new long[] {1L, 2L}, alertsOpened(2));
		TimerAlertWakeLock.releaseCpuLock();
	}

	@Test
	public void bootResetsEveryTimerAndItsAlarm() {
		TimersDbAdapter db = new TimersDbAdapter(app);
		db.open();
		long deadline = SystemClock.elapsedRealtime() + 60000;
		// Schedules a real alarm for timer 2 so the boot reset can be seen cancelling it.
		HourGlass.setAlarm(app, 2L, deadline);
		ContentValues running = new ContentValues();
		running.put("deadline_millis_since_boot", deadline);
		running.put("check_repeat", 3);
		running.put("wait_seconds", 40);
		running.put("wait_click", "true");
		db.update(2, running);

		new TimerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Cursor c = db.fetchOne(2);
		assertEquals(0, c.getLong(c.getColumnIndexOrThrow("deadline_millis_since_boot")));
		// check_repeat goes back to 7, the repeat count stored for timer 2, not to 0.
		assertEquals(7, c.getInt(c.getColumnIndexOrThrow("check_repeat")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("wait_seconds")));
		assertEquals("false", c.getString(c.getColumnIndexOrThrow("wait_click")));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		db.close();
	}
}
