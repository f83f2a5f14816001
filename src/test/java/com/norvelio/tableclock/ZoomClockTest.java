/*
 * Checks that a power-connected broadcast starts ZoomClock as a new task while use_plug_zoom_clock
 * is on, as it is in a fresh test app. It also checks that clicking that preference stops the
 * launch. Finally, a power-disconnected broadcast should finish a shown ZoomClock and leave its
 * wake lock released.
 */
package com.norvelio.tableclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ZoomClockTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the action to the app's receivers and idles the main looper, so they have run when the
	 * method returns.
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pluggingInOpensTheZoomClockOnlyWhileTheOptionIsOn() {
		broadcast(Intent.ACTION_POWER_CONNECTED);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZoomClock.class.getName(), started.getComponent().getClassName());
		// A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is
		// asserted alongside the component.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		TableClockSettings settings = Robolectric.buildActivity(TableClockSettings.class).setup().get();
		// Clicking the preference turns the option off, so the next plug-in is expected to start
		// nothing.
		settings.findPreference("use_plug_zoom_clock").performClick(settings.getPreferenceScreen());
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unpluggingClosesTheZoomClockAndReleasesItsWakeLock() {
		// The fixed portrait phone size and native graphics give real text layout, so the line
		// count below is measured on a realistic width.
		ActivityController<ZoomClock> zoom = Robolectric.buildActivity(ZoomClock.class).setup();
		// the 12-hour time, the longer form, on one line of a portrait phone
		assertEquals(1, ((TextView) zoom.get().findViewById(R.id.clock_time)).getLineCount());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		// finish() only marks the activity, so the lifecycle is driven through to destroy before
		// the lock is checked.
		assertTrue(zoom.get().isFinishing());
		zoom.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}
}
