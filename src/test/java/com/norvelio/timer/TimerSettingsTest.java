package com.norvelio.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Timer settings: the multi-timer switch is stored for the tab's next start. */
@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {

	@Test
	public void turningMultiModeOnStoresTimerModeForTheNextStart() {
		TimerSettings settings = Robolectric.buildActivity(TimerSettings.class).setup().get();
		CheckBoxPreference multi = (CheckBoxPreference) settings.findPreference("timer_multi_mode");
		// The change ends the process on the second tick of a one-second timer; counting from far
		// below zero keeps that tick from ever coming during the test.
		ReflectionHelpers.setField(settings, "finish_value", Integer.MIN_VALUE);

		multi.performClick(settings.getPreferenceScreen());
		ReflectionHelpers.<Timer>getField(settings, "mTimer").cancel();

		assertTrue(new Shared(RuntimeEnvironment.getApplication()).getBoolean("timer_mode", false));
		assertTrue(multi.isChecked());
		assertEquals(settings.getString(R.string.kill_app), ShadowToast.getTextOfLatestToast());
	}
}
