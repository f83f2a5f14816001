/*
 * Tests the stopwatch sound screen: a SeekBar bound to the alarm stream, a SoundPool preview, and
 * the stored stopwatch_volume preference. Moving the slider changes the stream and plays a preview
 * at once. OK stores the value, Back leaves the stored value alone, and pausing restores the
 * device volume and releases the pool, which resume replaces.
 */
package com.norvelio.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.norvelio.util.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void sliderSetsAndPreviewsTheAlarmStreamAndOkStoresIt() {
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);		// the device's own volume
		ActivityController<SoundSettings> controller = Robolectric.buildActivity(SoundSettings.class).setup();
		SoundSettings screen = controller.get();
		SeekBar seekbar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The slider's range is the alarm stream's own range.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), seekbar.getMax());

		// Moving the slider sets the stream at once and plays lap1 as a preview.
		seekbar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The screen's private sound pool, read by reflection.
		SoundPool pool = ReflectionHelpers.getField(screen, "sound_pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.lap1));

		screen.findViewById(R.id.OkBtn).performClick();
		assertTrue(screen.isFinishing());
		// OK stores the slider value in preferences.
		assertEquals(3, new Shared(app).getInt("stopwatch_volume", 0));
		controller.pause();
		// Pausing puts the device's own volume of 6 back.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void pausingReleasesTheSoundPoolAndResumingPreviewsWithANewOne() {
		ActivityController<SoundSettings> controller = Robolectric.buildActivity(SoundSettings.class).setup();
		SoundPool first = ReflectionHelpers.getField(controller.get(), "sound_pool");
		controller.pause();
		// PlayerBase's state 0 is "released"
		assertEquals(0, (int) ReflectionHelpers.<Integer>getField(first, "mState"));

		// Resume must build a new pool, and the moved slider previews through it.
		controller.resume();
		((SeekBar) controller.get().findViewById(R.id.seekbar)).setProgress(4);
		SoundPool second = ReflectionHelpers.getField(controller.get(), "sound_pool");
		assertTrue(shadowOf(second).wasResourcePlayed(R.raw.lap1));
	}

	@Test
	public void backClosesWithoutStoringTheSlider() {
		new Shared(app).setInt("stopwatch_volume", 2);
		SoundSettings screen = Robolectric.buildActivity(SoundSettings.class).setup().get();
		SeekBar seekbar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The slider starts at the stored value.
		assertEquals(2, seekbar.getProgress());
		seekbar.setProgress(5);

		// Both halves of a Back press, as the device sends them.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertTrue(screen.isFinishing());
		// The stored 2 survives the slider move to 5.
		assertEquals(2, new Shared(app).getInt("stopwatch_volume", 0));
	}
}
