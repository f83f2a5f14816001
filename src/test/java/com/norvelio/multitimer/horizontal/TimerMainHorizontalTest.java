/*
 * Exercises the landscape multi-timer screen under Robolectric. The scroll test writes running
 * timers straight into the timers database before the activity exists, scrolls the list, and
 * advances the device clock. It then waits for redraw work to reach the main looper and reads
 * every visible row. The wake-lock test sets the display preference, walks the activity through
 * pause/resume and pause/stop, and checks the latest wake lock after each step.
 */
package com.norvelio.multitimer.horizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.multitimer.TimersDbAdapter;
import com.norvelio.stopwatch.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The landscape list keeps redrawing the rows on screen after it has been scrolled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TimerMainHorizontalTest {

	@Test
	public void rowsOnScreenKeepTickingAfterTheListScrolls() throws Exception {
		// fourteen one-hour timers, all running with the same deadline
		TimersDbAdapter db = new TimersDbAdapter(RuntimeEnvironment.getApplication());
		// Rows are written before the activity is built, so its first list load already sees them.
		db.open();
		for (int i = 0; i < 12; i++) {
			db.create("T" + i, 3600, 0, 0, 1, "false", "Off", 7, "false", 0, 0, 0, 0);
		}
		ContentValues running = new ContentValues();
		// The deadline is an hour past Robolectric's boot clock, which marks each updated row as
		// running; the later advanceBy moves this same clock.
		running.put("deadline_millis_since_boot", SystemClock.elapsedRealtime() + 3600 * 1000);
		for (long id = 1; id <= 14; id++) {
			db.update(id, running);
		}
		db.close();

		ActivityController<TimerMainHorizontal> controller = Robolectric.buildActivity(TimerMainHorizontal.class).setup();
		ListView list = controller.get().getListView();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		// Scrolling makes the list reuse row views for new positions, which is the case under
		// test; the check below proves the scroll took effect.
		list.setSelection(10);
		looper.idle();
		assertTrue(list.getFirstVisiblePosition() >= 8);

		// The clock moves 2.5 s, so 3600 s minus 2.5 s leaves 3597.5 s, which a row shows
		// truncated as 00:59:57.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		long end = System.currentTimeMillis() + 20000;
		// Waits in real time, up to 20 s, for work posted to the main looper from outside the test
		// thread; idle() below then runs it.
		while (looper.isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		looper.idle();

		// Only child views that are actually laid out are checked, which are the rows on screen
		// after the scroll.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView remaining = (TextView) list.getChildAt(i).findViewById(R.id.timeRemaining);
			assertEquals("00:59:57", remaining.getText().toString());
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void dimLockTakenAgainAfterAPauseIsFreedWhenTheScreenIsLeft() {
		// The preference the screen's dim wake lock depends on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("timer_display", true).commit();
		// paused and resumed without being stopped, as under a dialog, then left
		ActivityController<TimerMainHorizontal> controller = Robolectric.buildActivity(TimerMainHorizontal.class).setup();
		// A pause then resume with no stop, as when a dialog covers the screen, must take the lock
		// again.
		controller.pause().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Stop after pause must release the lock that the resume took.
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.destroy();
	}
}
