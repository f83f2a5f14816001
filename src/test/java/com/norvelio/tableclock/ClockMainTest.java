/*
 * Checks that ClockMain shows twelve-hour time, and that it shows twenty-four-hour time once
 * use_am_pm is clicked in TableClockSettings and the clock resumes. The default time zone is
 * replaced so the wall clock reads a known time, and tearDown restores it.
 */
package com.norvelio.tableclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockMainTest {

	/**
	 * Captured when the test instance is created, before the test changes the default, so tearDown
	 * can put the original zone back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	@Test
	public void showsTwelveHourTimeUntilTurnedOffInItsSettings() {
		// a zone in which the wall clock now reads 15:04:00
		long now = System.currentTimeMillis();
		// The offset in ms that moves now's UTC time of day to 15:04:00. floorMod keeps it in 0 up
		// to one day. At 10:00 UTC it is 5 h 04 min, which is 18240000.
		long offset = Math.floorMod((15 * 60 + 4) * 60000L - now % 86400000L, 86400000L);
		// Offsets above 12 hours are moved down by a day so the zone stays within plus or minus 12
		// hours. The local time of day is the same either way.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "clock-test"));

		ActivityController<ClockMain> clock = Robolectric.buildActivity(ClockMain.class).setup();
		TextView time = (TextView) clock.get().findViewById(R.id.clock_time);
		// The seconds keep running, so only their range is matched. The message shows the actual
		// text if the match fails.
		assertTrue(time.getText().toString(), time.getText().toString().matches("03:04:[0-5]\\d PM"));

		clock.get().findViewById(R.id.clock_settings_btn).performClick();
		Intent open = shadowOf(clock.get()).getNextStartedActivity();
		assertEquals(TableClockSettings.class.getName(), open.getComponent().getClassName());
		// The clock is paused while the setting changes and then resumed, so the new format is
		// expected to be picked up on resume.
		clock.pause();
		TableClockSettings settings = Robolectric.buildActivity(TableClockSettings.class, open).setup().get();
		settings.findPreference("use_am_pm").performClick(settings.getPreferenceScreen());
		clock.resume();

		assertTrue(time.getText().toString(), time.getText().toString().matches("15:04:[0-5]\\d"));
	}
}
