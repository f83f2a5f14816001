/*
 * Feeds fake battery broadcasts to BatteryCapacityService. It checks that reaching the configured
 * level opens BatteryAlarmPop exactly once, and that closing the popup with back leaves its wake
 * lock released.
 */
package com.norvelio.tableclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.norvelio.alarm.AlarmAlertWakeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryCapacityServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Broadcasts ACTION_BATTERY_CHANGED carrying only level and temperature, then idles the main
	 * looper so the service's receiver has run before the caller asserts.
	 */
	private void battery(int level, int temperature) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("temperature", temperature));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theChosenLevelOpensOnePopupAndBackReleasesItsWakeLock() {
		// step 8 is 30%
		app.getSharedPreferences("clock_norvelio", Context.MODE_PRIVATE).edit().putInt("battery_capacity", 8).commit();
		Robolectric.buildService(BatteryCapacityService.class).create();
		// The level goes 31 then 30, so the popup is expected only on reaching the chosen 30, not
		// while the level is above it.
		battery(31, 250);
		battery(30, 250);
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(BatteryAlarmPop.class.getName(), pop.getComponent().getClassName());
		// only the temperature changes
		battery(30, 260);
		// The earlier read emptied the started-activity queue, so a second popup for the same
		// level would show up here.
		assertNull(shadowOf(app).getNextStartedActivity());

		AlarmAlertWakeLock.releaseCpuLock();	// one lock for the process; start from none
		ActivityController<BatteryAlarmPop> shown = Robolectric.buildActivity(BatteryAlarmPop.class, pop).setup();
		// The latest wake lock in the process is taken to be the popup's, which is why any held
		// lock was released first.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		shown.get().onBackPressed();
		// The lock is checked only after the full teardown, so the test holds whichever lifecycle
		// step releases it.
		shown.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}
}
