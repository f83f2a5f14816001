/*
 * Robolectric tests that open TimerAlert for a seeded timer id and check every effect the screen
 * has: the next alarm it schedules, the row it rewrites in the timers database, the text it shows,
 * and the TimerService it starts. alert() builds the activity through setup(), so create, start
 * and resume have all run before any assertion. timer() reads the stored row back through its own
 * adapter. The tests depend on the seed rows: timer 1 has no repeats, and timer 2 runs two hours
 * and has repeats left.
 */
package com.norvelio.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/** The multi-timer alert screen: repeats, what it shows, the service it starts, how it closes. */
@RunWith(RobolectricTestRunner.class)
public class TimerAlertTest {

	/**
	 * Robolectric gives each test a fresh application, so each test starts from the seed database
	 * and empty alarm, service and wake-lock shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * The id goes in as a long extra named "timerId", the same key the re-armed alarm intent
	 * carries.
	 */
	private TimerAlert alert(long timerId) {
		Intent intent = new Intent(app, TimerAlert.class).putExtra("timerId", timerId);
		return Robolectric.buildActivity(TimerAlert.class, intent).setup().get();
	}

	/**
	 * Each call opens a new adapter and leaves it open, and the assertions read the cursor without
	 * moving it.
	 */
	private Cursor timer(long id) {
		TimersDbAdapter db = new TimersDbAdapter(app);
		db.open();
		return db.fetchOne(id);
	}

	@Test
	public void alertWithRepeatsLeftReArmsTheTimerAndShowsTheCount() {
		// The re-armed deadline is compared with this reading for exact equality, so nothing
		// before the re-arm may advance the shadow clock.
		long now = SystemClock.elapsedRealtime();
		// seed timer 2: two hours, seven repeats left
		TimerAlert alert = alert(2);

		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// 7200 s is timer 2's two hours, which gives a trigger of now + 7,200,000 ms.
		assertEquals(now + 7200 * 1000, alarm.triggerAtTime);
		Intent next = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HourGlass.TIMER_ALERT_ACTION, next.getAction());
		assertEquals(2L, next.getLongExtra("timerId", 0));
		Cursor c = timer(2);
		// The stored counter drops from seven to six, while the screen below still reports seven.
		assertEquals(6, c.getInt(c.getColumnIndexOrThrow("check_repeat")));
		assertEquals(now + 7200 * 1000, c.getLong(c.getColumnIndexOrThrow("deadline_millis_since_boot")));

		assertEquals("Repeats left: 7", ((TextView) alert.findViewById(R.id.timer_remain_count)).getText().toString());
		assertEquals("Drink water", ((TextView) alert.findViewById(R.id.memo_view)).getText().toString());
		// The ring service carries timer 2's own settings: volume 7 with vibration on.
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(TimerService.class.getName(), ring.getComponent().getClassName());
		assertEquals(7, ring.getIntExtra("volume", 0));
		assertTrue(ring.getBooleanExtra("Vibration", false));

		// OK finishes the screen, stops the ring service and releases the wake lock it held.
		alert.findViewById(R.id.OkBtn).performClick();
		assertTrue(alert.isFinishing());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void lastAlertLeavesTheTimerStoppedWithItsRepeatsRestored() {
		// seed timer 1 has no repeats
		TimerAlert alert = alert(1);
		// With no repeats left nothing is re-armed, and a deadline of 0 marks the timer as
		// stopped.
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		Cursor c = timer(1);
		assertEquals(0, c.getLong(c.getColumnIndexOrThrow("deadline_millis_since_boot")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("check_repeat")));
		// Closes the alert so its service and wake lock end with the test.
		alert.findViewById(R.id.OkBtn).performClick();
	}

	@Test
	public void dismissingOneOfTwoAlertsLeavesTheOtherFlashing() throws Exception {
		TimerAlert first = alert(1);
		TimerAlert second = alert(2);
		first.findViewById(R.id.OkBtn).performClick();

		View flash = second.findViewById(R.id.timer_alert);
		// The loop sleeps in real time and idles the main looper on each pass, so it counts colour
		// changes that come from outside the shadow clock. Two changes within 20 s show that the
		// second alert kept flashing after the first one closed.
		shadowOf(Looper.getMainLooper()).idle();
		int color = ((ColorDrawable) flash.getBackground()).getColor();
		int changes = 0;
		long end = System.currentTimeMillis() + 20000;
		while (changes < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			int now = ((ColorDrawable) flash.getBackground()).getColor();
			if (now != color) {
				changes++;
				color = now;
			}
		}
		assertEquals(2, changes);
		second.findViewById(R.id.OkBtn).performClick();
	}

	@Test
	public void killBroadcastClosesTheAlert() {
		TimerAlert alert = alert(1);
		// Broadcasts reach receivers through the main looper, so the idle below delivers it before
		// the checks run.
		app.sendBroadcast(new Intent("com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
