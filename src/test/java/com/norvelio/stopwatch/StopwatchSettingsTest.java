/*
 * Drives the stopwatch settings screen under Robolectric and checks what ends up in the Shared
 * preference store. One test opens the start-sound list and picks the second entry. It expects a
 * preview on the preference's sound pool while the stored name still reads R.raw.start1, and
 * expects the new name and summary only after the positive button. The other test expects the
 * factory_mode preference to be disabled and to ignore clicks while BTN_STATE is 1, and to be
 * enabled on a screen built after BTN_STATE is set to 0.
 */
package com.norvelio.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.Preference;

import com.norvelio.util.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Compiles once StopWatchMain does (StopwatchSettings uses its pSettingsDialog): the pom leaves it
 * out of the test build until then.
 */
@RunWith(RobolectricTestRunner.class)
public class StopwatchSettingsTest {

	/**
	 * Built on the Robolectric application context, so the assertions read the same preferences
	 * the activity under test runs against.
	 */
	private final Shared shared = new Shared(RuntimeEnvironment.getApplication());

	@Test
	public void pickingTheSecondStartSoundPreviewsItAndStoresItsNameOnOk() {
		StopwatchSettings settings = Robolectric.buildActivity(StopwatchSettings.class).setup().get();
		StopWatchSoundPreference start = (StopWatchSoundPreference) settings.findPreference("start_sound");
		start.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// Index 1 is the second tone in the list. Clicking it should only preview, so the stored
		// value is expected to be the first tone until OK.
		shadowOf(dialog).clickOnItem(1);
		// The preference's private sound_pool field is read reflectively so its shadow can report
		// which raw resource was played.
		SoundPool pool = ReflectionHelpers.getField(start, "sound_pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.start2));
		assertEquals("R.raw.start1", shared.getString("start_sound", null));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the OK click posted, so the store and the summary
		// are checked after it has taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("R.raw.start2", shared.getString("start_sound", null));
		assertEquals("Tone 2", start.getSummary().toString());
	}

	// Changing factory mode ends the process about a second later, so only the locked case is clicked.
	@Test
	public void factoryModeCannotBeChangedWhileTheStopwatchIsNotReset() {
		// Set before the activity is built because the enabled state is checked right after
		// creation. The second half builds a fresh activity after resetting to 0 for the same
		// reason.
		shared.setInt("BTN_STATE", 1);
		StopwatchSettings settings = Robolectric.buildActivity(StopwatchSettings.class).setup().get();
		Preference factory = settings.findPreference("factory_mode");
		assertFalse(factory.isEnabled());

		factory.performClick(settings.getPreferenceScreen());
		assertFalse(shared.getBoolean("factory_mode", false));
		// A disabled Preference returns from performClick without acting, so neither a stored
		// change nor a toast is expected.
		assertNull(ShadowToast.getLatestToast());

		shared.setInt("BTN_STATE", 0);
		settings = Robolectric.buildActivity(StopwatchSettings.class).setup().get();
		assertTrue(settings.findPreference("factory_mode").isEnabled());
	}
}
