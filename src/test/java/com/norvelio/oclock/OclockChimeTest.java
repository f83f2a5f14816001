/*
 * Tests the hourly chime: its service, its settings screen and the hour picker, with preferences
 * written through SharedDB. setUp turns every hour off and records each MediaPlayer the service
 * creates. clockAt swaps in a fixed-offset default time zone so the wall clock reads a chosen
 * minute, and tearDown restores the saved zone. tick then sends the minute broadcast and idles the
 * main looper so the service can react before the assertions on players, volume and vibration. The
 * last test walks the settings screen to the repeat screen and back through its activity result.
 */
package com.norvelio.oclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.norvelio.stopwatch.R;
import com.norvelio.util.SharedDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OclockChimeTest {

	private Application app;
	/**
	 * The default zone, saved so tearDown can undo the zone clockAt installs.
	 */
	private TimeZone savedZone;
	/**
	 * Every MediaPlayer created during a test, filled by the create listener so tests can count
	 * and inspect them.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		savedZone = TimeZone.getDefault();
		// Every hour is off first, so a test chimes only on the hours it turns on.
		for (int i = 0; i < 24; i++)
			SharedDB.setValue(app, "o_clock_" + i, false);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Gives the shadow player a 400 ms duration for both sound resources, so they are known
		// media when set as data sources.
		for (int raw : new int[] {R.raw.cuckoo, R.raw.radio})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://com.norvelio.stopwatch/" + raw)),
					new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/** Makes the wall clock read hour:minute:30 now, whatever the real time is. */
	private void clockAt(int hour, int minute) {
		long now = System.currentTimeMillis();
		// Milliseconds since midnight for hour:minute:30; for example, 15:00 gives 54030000.
		long wanted = (hour * 60L + minute) * 60000L + 30000L;
		// Offset from the current UTC time of day to the target, folded into one day; UTC 01:00:00
		// (3600000) with target 54030000 gives 50430000.
		long offset = Math.floorMod(wanted - now % 86400000L, 86400000L);
		// Offsets past twelve hours are taken the other way, so 50430000 becomes -35970000, and
		// the local time reads 15:00:30 of the previous day.
		if (offset > 43200000L) offset -= 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "chime-test"));
	}

	private OclockService startService() {
		// create() runs only onCreate, so onStartCommand is called by hand to make the service
		// decide whether to stop itself or keep running.
		OclockService service = Robolectric.buildService(OclockService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		return service;
	}

	private void tick() {
		// Sends the once-a-minute time broadcast, then idles the main looper so any receiver the
		// service registered runs before the asserts.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tickOnTheChosenHourPlaysTheChosenSoundAtTheSetVolumeAndVibrates() {
		SharedDB.setValue(app, "o_clock_14", true);		// 15 o'clock
		SharedDB.setValue(app, "o_clock_select_sound", "radio.ogg");
		SharedDB.setValue(app, "o_clock_volume", 4);
		// On the hour chosen above.
		clockAt(15, 0);
		OclockService service = startService();
		assertFalse(shadowOf(service).isStoppedBySelf());

		tick();

		// Exactly one player means one chime for one tick.
		assertEquals(1, players.size());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.norvelio.stopwatch/" + R.raw.radio)),
				player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The chime sets the music stream to the stored volume.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void tickOffTheHourOrOnAnUnchosenHourPlaysNothing() {
		SharedDB.setValue(app, "o_clock_14", true);
		SharedDB.setValue(app, "o_clock_vib", false);
		// 15:07 is a chosen hour but not on the hour; 16:00 below is on the hour but not chosen.
		clockAt(15, 7);
		startService();
		tick();
		clockAt(16, 0);
		tick();

		assertTrue(players.isEmpty());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void serviceStopsItselfWhenNoHourIsChosenOrTheChimeIsOff() {
		// setUp left every hour off.
		assertTrue(shadowOf(startService()).isStoppedBySelf());

		SharedDB.setValue(app, "o_clock_3", true);
		SharedDB.setValue(app, "o_clock_on_off", false);
		// An hour is now chosen, so only the off switch can stop the service here.
		assertTrue(shadowOf(startService()).isStoppedBySelf());
	}

	@Test
	public void hoursPickedInTheRepeatScreenAreStoredAndStartTheChime() {
		O_ClockSettings settings = Robolectric.buildActivity(O_ClockSettings.class).create().start().resume().get();
		// Tapping the hours preference starts the repeat screen for a result; that intent is
		// reused below to route the result back.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("o_clock_time"));
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// An hour stored before the repeat screen opens, to see whether saving keeps it.
		SharedDB.setValue(app, "o_clock_7", true);

		OclockRepeatActivity repeat = Robolectric.buildActivity(OclockRepeatActivity.class, pick).create().start().resume().get();
		repeat.findViewById(R.id.o_clock1_group).performClick();	// 1 o'clock on
		repeat.findViewById(R.id.o_clock7_group).performClick();	// 7 o'clock on
		repeat.findViewById(R.id.save_btn).performClick();
		assertTrue(repeat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(repeat).getResultCode());

		// Hands the repeat screen's result to the settings screen; the stored hours and the
		// started service are checked afterwards.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());

		// Keys are one below the hour shown: 1 o'clock is o_clock_0 and 7 o'clock is o_clock_6,
		// while the earlier o_clock_7 ends up off.
		assertTrue(SharedDB.getBoolean(app, "o_clock_0", false));
		assertTrue(SharedDB.getBoolean(app, "o_clock_6", false));
		assertFalse(SharedDB.getBoolean(app, "o_clock_7", true));
		Intent started = shadowOf(settings).getNextStartedService();
		assertNotNull(started);
		assertEquals(OclockService.class.getName(), started.getComponent().getClassName());
		// The summary lists the chosen hours as they are shown.
		assertEquals("1, 7", settings.findPreference("o_clock_time").getSummary().toString());
	}
}
