/*
 * Tests the stopwatch tab's screen through its buttons, volume keys and back presses. Time is
 * driven by idling the main looper, which advances the clock the screen reads, so each expected
 * value comes from now() taken just before a tap. The displayed clocks are read back by parsing
 * their text fields. rebuild() destroys the screen and builds a new one, which checks that
 * running, stopped and lap states survive from stored preferences alone. assertNear absorbs the
 * tick lag, while exact equality is used where the clock must not move.
 */
package com.norvelio.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.tab.TabManager;
import com.norvelio.util.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The stopwatch and the back-press handler read System.currentTimeMillis(). With their packages
 * instrumented, Robolectric answers that call from its own clock (there the wall clock is
 * SystemClock.uptimeMillis()), so idling the main looper moves both the 10 ms ticks and the time
 * they show. Expected times come from the clock read just before each tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvelio.stopwatch", "com.norvelio.util"})
public class StopWatchMainTest {

	// Writes the preferences the screen reads when it is built.
	private final Shared shared = new Shared(RuntimeEnvironment.getApplication());
	// The current screen's controller; rebuild() tears it down and replaces it.
	private ActivityController<StopWatchMain> screen;

	@Before
	public void setUp() {
		// a wall clock of a device (2026), not the first seconds of 1970
		SystemClock.setCurrentTimeMillis(1767261600000L);
		// StopWatchMain counts back presses in TabManager's preferences, which exist once the app's
		// tab host has been created.
		Robolectric.buildActivity(TabManager.class).setup();
	}

	@Test
	public void runsListsLapsNewestFirstWithTheirGapsStopsAndSharesThem() {
		StopWatchMain sw = open();

		// The clock is read just before each tap, as the class comment describes.
		long started = now();
		press(sw, R.id.sw_start_btn);
		run(1500);
		// The total and lap clocks agree before any lap is taken.
		assertNear(now() - started, shownMs(sw, false));
		assertNear(now() - started, shownMs(sw, true));

		long lap1 = now();
		press(sw, R.id.sw_lap_btn);
		run(2700);
		// After a lap, the lap clock counts from that lap's tap.
		assertNear(now() - lap1, shownMs(sw, true));
		long lap2 = now();
		press(sw, R.id.sw_lap_btn);

		ListView list = (ListView) sw.findViewById(R.id.sw_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the newest lap.
		String[] second = row(list, 0);
		String[] first = row(list, 1);
		assertEquals("Lap 2", second[0]);
		assertNear(lap2 - started, parse(second[1] + second[2]));
		// Lap 2's gap is the time between the two lap taps, about 2700 ms.
		assertNear(lap2 - lap1, parse(second[3] + second[4]));
		assertEquals("Lap 1", first[0]);
		assertNear(lap1 - started, parse(first[1] + first[2]));
		// The first lap's gap equals its total, since it counts from the start.
		assertEquals(first[1] + first[2], first[3] + first[4]);

		press(sw, R.id.sw_stop_btn);
		long stoppedAt = shownMs(sw, false);
		run(3000);
		// A stopped clock does not move while time passes.
		assertEquals(stoppedAt, shownMs(sw, false));
		assertEquals(View.GONE, sw.findViewById(R.id.sw_lap_btn).getVisibility());

		// one app on the device takes shared text
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registers a single target that answers the share intent.
		shadowOf(sw.getPackageManager()).addResolveInfoForIntent(send, shareTarget());
		press(sw, R.id.sw_share_btn);
		shadowOf(Looper.getMainLooper()).idle();
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing that target sends the text to it.
		popup.performItemClick(0);

		Intent sent = shadowOf(sw).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.ShareActivity", sent.getComponent().getClassName());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The text ends with the laps, newest first, each shown as its total time between the
		// marker lines.
		assertTrue(text, text.endsWith("▼===============▼\n"
				+ "    2. " + second[1] + second[2] + "\n"
				+ "    1. " + first[1] + first[2] + "\n"
				+ "▲===============▲"));
	}

	@Test
	public void resumeLeavesTheStoppedTimeOutWhenTheTabIsLeftAndTheScreenRebuilt() {
		StopWatchMain sw = open();
		long started = now();
		press(sw, R.id.sw_start_btn);
		run(2500);
		long stopped = now();
		press(sw, R.id.sw_stop_btn);
		run(10000);
		long resumed = now();
		press(sw, R.id.sw_resume_btn);
		run(1000);
		// The shown time leaves out the stopped gap, about 2500 + 1000 = 3500 ms rather than
		// 13500.
		assertNear(now() - started - (resumed - stopped), shownMs(sw, false));

		// another tab, then back
		screen.pause();
		run(500);
		screen.resume();
		run(10);
		assertNear(now() - started - (resumed - stopped), shownMs(sw, false));
		assertNear(now() - started - (resumed - stopped), shownMs(sw, true));

		// the screen built again from what it stored
		StopWatchMain again = rebuild();
		assertNear(now() - started - (resumed - stopped), shownMs(again, false));
		assertNear(now() - started - (resumed - stopped), shownMs(again, true));
		// The visible stop button shows the rebuilt screen came back running.
		assertEquals(View.VISIBLE, again.findViewById(R.id.sw_stop_btn).getVisibility());

		// stopped, the screen built again, then resumed: the time goes on from the stopped value
		press(again, R.id.sw_stop_btn);
		// Both clocks are read at the stop, since a resume must continue from them exactly.
		long stoppedTime = shownMs(again, false);
		long stoppedLap = shownMs(again, true);
		again = rebuild();
		// A rebuilt stopped screen shows the same total, not one moved on by the time it was
		// closed.
		assertEquals(stoppedTime, shownMs(again, false));
		press(again, R.id.sw_resume_btn);
		run(1000);
		assertNear(stoppedTime + 1000, shownMs(again, false));
		assertNear(stoppedLap + 1000, shownMs(again, true));
	}

	@Test
	public void volumeKeysStartLapOncePerPressStopAndResumeAcrossRebuiltScreens() {
		StopWatchMain sw = open();

		long started = now();
		// Volume up starts the stopwatch from idle.
		pressKey(sw, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(View.VISIBLE, sw.findViewById(R.id.sw_stop_btn).getVisibility());
		run(1200);
		// Rebuilt while running, both clocks keep counting from the start.
		sw = rebuild();
		assertNear(now() - started, shownMs(sw, false));
		assertNear(now() - started, shownMs(sw, true));

		long lapped = now();
		key(sw, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_DOWN, 0);
		run(300);
		// the key held down repeats
		key(sw, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_DOWN, 1);
		key(sw, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_UP, 0);
		ListView list = (ListView) sw.findViewById(R.id.sw_list);
		// Only one lap: the repeat event with count 1 added none.
		assertEquals(1, list.getAdapter().getCount());
		assertNear(lapped - started, parse(row(list, 0)[1] + row(list, 0)[2]));

		long stopped = now();
		// Volume up again stops the stopwatch.
		pressKey(sw, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(View.VISIBLE, sw.findViewById(R.id.sw_resume_btn).getVisibility());
		assertNear(stopped - started, shownMs(sw, false));
		run(5000);
		sw = rebuild();
		long resumed = now();
		// On a rebuilt stopped screen, volume up resumes.
		pressKey(sw, KeyEvent.KEYCODE_VOLUME_UP);
		run(500);

		sw = rebuild();
		assertNear(now() - started - (resumed - stopped), shownMs(sw, false));
		// The lap clock also leaves out the stopped gap.
		assertNear(now() - lapped - (resumed - stopped), shownMs(sw, true));
		assertEquals(1, ((ListView) sw.findViewById(R.id.sw_list)).getAdapter().getCount());
	}

	@Test
	public void heldVolumeUpStartsStopsOrResumesOnceAndStopLetsTheScreenLockGo() {
		// Turns on the option checked here through the latest wake lock.
		shared.setBoolean("stopwatch_display", true);
		StopWatchMain sw = open();

		// the key held down repeats
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, 0);
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, 1);
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, 2);
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP, 0);
		// The stopwatch started once and holds the lock, although the key sent three down events.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A single press stops the stopwatch and lets the lock go.
		pressKey(sw, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, 0);
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, 1);
		key(sw, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP, 0);
		// Held again, the key resumes once, as the visible stop button shows.
		assertEquals(View.VISIBLE, sw.findViewById(R.id.sw_stop_btn).getVisibility());
	}

	@Test
	public void resetClearsTheClocksTheLapsAndWhatIsStored() {
		StopWatchMain sw = open();
		press(sw, R.id.sw_start_btn);
		run(1000);
		press(sw, R.id.sw_lap_btn);
		run(1000);
		press(sw, R.id.sw_stop_btn);
		press(sw, R.id.sw_reset_btn);

		// All four total-clock fields read zero.
		assertEquals("00:00:00.000", text(sw, R.id.hours) + ":" + text(sw, R.id.minutes) + ":"
				+ text(sw, R.id.seconds) + "." + text(sw, R.id.milliseconds));
		assertEquals(0, shownMs(sw, true));
		assertEquals(0, ((ListView) sw.findViewById(R.id.sw_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, sw.findViewById(R.id.sw_start_btn).getVisibility());
		assertEquals(View.GONE, sw.findViewById(R.id.sw_share_btn).getVisibility());

		StopWatchMain again = rebuild();
		// Time passing on the rebuilt screen must not start it.
		run(1000);
		assertEquals(0, shownMs(again, false));
		assertEquals(0, ((ListView) again.findViewById(R.id.sw_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.sw_start_btn).getVisibility());
	}

	@Test
	public void factoryModeShowsTotalSeconds() {
		shared.setBoolean("factory_mode", true);
		StopWatchMain sw = open();
		assertEquals(View.GONE, sw.findViewById(R.id.minutes).getVisibility());
		assertEquals(View.VISIBLE, sw.findViewById(R.id.seconds_factory).getVisibility());

		press(sw, R.id.sw_start_btn);
		run(61500);
		// 61.5 s shows as 61: whole seconds, cut rather than rounded.
		assertEquals("61", text(sw, R.id.seconds_factory));
		assertEquals("61", text(sw, R.id.lap_seconds_factory));
		press(sw, R.id.sw_lap_btn);
		run(3300);
		assertEquals("3", text(sw, R.id.lap_seconds_factory));
		press(sw, R.id.sw_lap_btn);

		String[] second = row((ListView) sw.findViewById(R.id.sw_list), 0);
		// A total of 61.5 + 3.3 = 64.8 s shows as 64, and the 3.3 s gap as 3.
		assertEquals("64", second[1]);
		assertEquals("3", second[3]);
	}

	@Test
	public void secondBackPressWithinTwoSecondsCloses() {
		StopWatchMain sw = open();
		// The counter before the presses; the final check expects one more per press.
		int counted = TabManager.getCheckBackKey();

		sw.onBackPressed();
		assertEquals(sw.getString(R.string.back_press_close), ShadowToast.getTextOfLatestToast());
		assertFalse(sw.isFinishing());
		// 2.5 s is past the two-second window, so the next press warns again instead of closing.
		run(2500);
		sw.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(sw.isFinishing());
		// 1.5 s later is inside the window, so this press closes the screen.
		run(1500);
		sw.onBackPressed();
		assertTrue(sw.isFinishing());
		assertEquals(counted + 3, TabManager.getCheckBackKey());
	}

	@Test
	public void everyFiftiethBackPressAsksForAReviewInsteadOfClosing() {
		StopWatchMain sw = open();
		// With the counter read as 0, this stores 48, so the two presses below bring it to 49 and
		// then 50.
		TabManager.setCheckBackKey(48 - TabManager.getCheckBackKey());

		sw.onBackPressed();
		sw.onBackPressed();
		assertFalse(sw.isFinishing());
		// Only the first press showed the close toast; the second showed the review dialog instead
		// of closing.
		assertEquals(1, ShadowToast.shownToastCount());
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(review.isShowing());

		review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(sw).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The positive button opens the app_comment address in a viewer.
		assertEquals(Uri.parse(sw.getString(R.string.app_comment)), open.getData());
	}

	/** The stopwatch tab's screen. */
	private StopWatchMain open() {
		screen = Robolectric.buildActivity(StopWatchMain.class).setup();
		return screen.get();
	}

	/** The screen closed and built again from what it stored, as after the system dropped it. */
	private StopWatchMain rebuild() {
		// A full teardown, so the new screen can take its state only from what was stored.
		screen.pause().stop().destroy();
		StopWatchMain again = open();
		// Lets a first tick draw the restored clocks.
		run(10);
		return again;
	}

	private static long now() {
		// Here the wall clock is uptime, as the class comment says, so this matches what the
		// screen reads.
		return SystemClock.uptimeMillis();
	}

	private static void press(StopWatchMain sw, int id) {
		View button = sw.findViewById(id);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	/** A volume key pressed and let go. */
	private static void pressKey(StopWatchMain sw, int code) {
		key(sw, code, KeyEvent.ACTION_DOWN, 0);
		key(sw, code, KeyEvent.ACTION_UP, 0);
	}

	private static void key(StopWatchMain sw, int code, int action, int repeat) {
		long now = now();
		// Down time and event time are both now; a repeat count above 0 marks an auto-repeat of a
		// held key.
		sw.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat));
	}

	private static void run(long ms) {
		// Runs every task due within ms and moves the clock that far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(StopWatchMain sw, int id) {
		return ((TextView) sw.findViewById(id)).getText().toString();
	}

	/** The total clock, or the lap clock, in milliseconds. */
	private static long shownMs(StopWatchMain sw, boolean lap) {
		if (lap) {
			return parse(text(sw, R.id.hours2) + ":" + text(sw, R.id.minutes2) + ":" + text(sw, R.id.seconds2)
					+ "." + text(sw, R.id.milliseconds2));
		}
		return parse(text(sw, R.id.hours) + ":" + text(sw, R.id.minutes) + ":" + text(sw, R.id.seconds)
				+ "." + text(sw, R.id.milliseconds));
	}

	/** "HH:MM:SS.mmm" to milliseconds. */
	private static long parse(String shown) {
		// For example, "01:02:03.045" splits into 01, 02, 03 and 045, giving
		// ((1×60+2)×60+3)×1000+45 = 3723045.
		String[] parts = shown.trim().split("[:.]");
		return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
				+ Long.parseLong(parts[3]);
	}

	/**
	 * A clock shows the time of the last tick. Each tick redraws eight text views, and each redraw
	 * moves Robolectric's clock on by some milliseconds, so ticks come about every 25 ms here;
	 * laps and resumes carry that lag on once more.
	 */
	private static void assertNear(long expected, long actual) {
		// 60 ms allows for the roughly 25 ms tick lag described above, counted more than once.
		assertTrue("expected about " + expected + " ms, got " + actual, Math.abs(actual - expected) <= 60);
	}

	/** A lap row as the list draws it: label, total time, its milliseconds, gap, its milliseconds. */
	private static String[] row(ListView list, int position) {
		// Builds a new row for the position, with no reused view.
		View row = list.getAdapter().getView(position, null, list);
		int[] ids = {R.id.lap_1, R.id.lap_2, R.id.lap_3, R.id.lap_gap2, R.id.lap_gap3};
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Trimmed, since the fields may carry padding.
			texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString().trim();
		}
		return texts;
	}

	private static ResolveInfo shareTarget() {
		ResolveInfo info = new ResolveInfo();
		// The label and the package that the share popup and the started intent use.
		info.nonLocalizedLabel = "Notes";
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.notes";
		info.activityInfo.name = "com.example.notes.ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "com.example.notes";
		return info;
	}
}
