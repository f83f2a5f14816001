/*
 * Robolectric tests that start TimerService with a ring intent and check what it does to the media
 * player, the alarm stream volume and the vibrator. The player is read from the service's private
 * mMediaPlayer field through ReflectionHelpers, since the service does not expose it. Destroying
 * the service through its controller must undo each effect: release the player, stop the vibration
 * and put the alarm stream back. The second test makes the tone unopenable and checks that
 * vibration does not depend on the player.
 */
package com.norvelio.multitimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.norvelio.alarm.VibrateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The multi-timer ring service plays the timer's own tone, volume and vibration. */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

	@Test
	public void playsTheTimersToneAtItsVolumeWithItsVibrationUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare,
		// here a 1000 ms tone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream starts at 2, so the restore on destroy can be told apart from the
		// volume of 5 used while ringing.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		// ringer silent: the ring stream does not set the player's gain
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);

		Intent ring = new Intent(app, TimerService.class).putExtra("Ringtone", tone.toString())
				.putExtra("Vibration", true).putExtra("volume", 5).putExtra("vib_type", 3);
		ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class, ring).create().startCommand(0, 1);

		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
		ShadowMediaPlayer shadow = shadowOf(player);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertEquals(DataSource.toDataSource(app, tone), shadow.getDataSource());
		assertTrue(player.isLooping());
		// The service raises the alarm stream to the timer's volume while it rings.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The player gain is the volume as a share of the stream's maximum, 5 / max, the same on
		// both channels.
		assertEquals(5f / audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), shadow.getLeftVolume(), 0.001);
		assertEquals(shadow.getLeftVolume(), shadow.getRightVolume(), 0);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// vib_type 3 selects row 3 of VibrateType's pattern table, and a repeat index of 0 loops
		// the whole pattern.
		assertArrayEquals(VibrateType.vib_patern[3], shadowOf(vibrator).getPattern());
		assertEquals(0, shadowOf(vibrator).getRepeat());

		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
		assertFalse(shadowOf(vibrator).isVibrating());
		// Destroy puts the alarm stream back to the 2 it held before.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void aToneThatCannotBeOpenedLeavesTheVibrationRunning() {
		// as on a device, a player used in a wrong state throws
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		Application app = RuntimeEnvironment.getApplication();
		// No media info is registered for this URI, so the player cannot be opened.
		Intent ring = new Intent(app, TimerService.class).putExtra("Ringtone", "content://media/external/audio/media/404")
				.putExtra("Vibration", true);
		ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class, ring).create().startCommand(0, 1);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration still starts even though the tone failed.
		assertTrue(shadowOf(vibrator).isVibrating());
		controller.destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
