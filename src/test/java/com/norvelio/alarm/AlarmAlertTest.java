/*
 * Robolectric tests that drive the ringing path of an alarm. The id returned by saveAlarm serves
 * as both the ALARM row's _id and the alarm key, ring opens an alert screen for that key, and
 * runStartedService takes the AlarmService intent that screen started and runs it as the system
 * would. Each test then reads shadow state: the players captured at creation, the alarm stream
 * volume, the Vibrator pattern, the AlarmManager schedule, sent SMS and the table's columns. setUp
 * must run first, so that permissions are granted and the tone has media info.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static com.norvelio.alarm.RingDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {

	private static final String TONE = "content://media/internal/audio/media/12";

	/**
	 * Every MediaPlayer is recorded in creation order, so players.get(0) is the first one the
	 * service created.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		grantInstallPermissions();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The shadow player can only prepare data sources registered with media info; here TONE
		// gets a 30000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(TONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	private static String text(ActivityController<?> c, int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}

	private static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Runs the AlarmService that the alert screen started, as the system would. */
	private static ServiceController<AlarmService> runStartedService(int key) {
		// getNextStartedService consumes the queued intent, so each call sees the next start and
		// returns null once none remain.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		assertEquals(key, started.getIntExtra("key", 0));
		// The service is created and given one start command with flags 0 and startId 1; idle then
		// runs whatever the service posted to the main looper.
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		idle();
		return service;
	}

	@Test
	public void aSavedAlarmShowsItsTimeAndMessageAndPlaysItsToneAtItsVolumeWithItsVibration() {
		// The stored volume "3" is expected on the alarm stream, and vib_real "2" selects the
		// vib_patern row checked below.
		int id = saveAlarm("hour", "06", "minutes", "40", "message", "Train at 7", "alert", TONE,
				"volume", "3", "vibrate", "true", "vib_real", "2");
		// The stream is set to 7 before ringing, so the final check can tell that the service
		// restored the earlier value rather than leaving 3.
		audio().setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);

		ActivityController<AlarmAlert> alert = ring(AlarmAlert.class, id);
		assertEquals("06 : 40", text(alert, R.id.time_view));
		assertEquals("Train at 7", text(alert, R.id.message_view));
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so month index 2 is shown as 3; no part of the date is
		// zero-padded and each part ends in ". ".
		assertEquals(now.get(Calendar.YEAR) + ". " + (now.get(Calendar.MONTH) + 1) + ". " + now.get(Calendar.DATE) + ". ",
				text(alert, R.id.date_view));

		ServiceController<AlarmService> service = runStartedService(id);
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE)), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_ALARM));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(VibrateType.vib_patern[2], shadowOf(vibrator).getPattern());
		// A repeat index of 0 makes the vibrator cycle the pattern from its start until it is
		// cancelled.
		assertEquals(0, shadowOf(vibrator).getRepeat());

		// the service ends: the alarm volume goes back to what it was
		service.destroy();
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void aCallStopsTheSoundAndTheServiceAndAsksForTheNextAlarm() {
		int id = saveAlarm("alert", TONE, "vibrate", "true");
		ring(AlarmAlert.class, id);
		ServiceController<AlarmService> service = runStartedService(id);
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Idling delivers the call-state change to the listener the service registered.
		idle();

		// END is the state a player reaches once it has been released, so the tone is not merely
		// paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(VibrateType.vib_patten, shadowOf(vibrator).getPattern());
		// After the call, the vibrator holds vib_patten with repeat -1, meaning it is played once
		// and not looped.
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		assertTrue(broadcastActions().contains("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void snoozeSchedulesTheAlarmAgainAfterItsSnoozeMinutesUnderKeyPlus10000AndCloses() {
		// snooze index 2 = 10 minutes
		int id = saveAlarm("days_of_week", "Every day", "alarm_time", "127", "snooze_real", "2");
		ActivityController<AlarmAlert> alert = ring(AlarmAlert.class, id);
		assertEquals(View.VISIBLE, alert.get().findViewById(R.id.control_frame).getVisibility());

		long before = System.currentTimeMillis();
		click(alert.get(), R.id.snooze_btn);
		// The clock is not frozen, so the times read before and after the click bound the snooze
		// trigger: it must fall between them plus 10 * 60000 = 600000 ms.
		long after = System.currentTimeMillis();

		// The snooze uses request code id + 10000, so its PendingIntent is distinct from the
		// alarm's own, which uses request code id.
		List<ShadowAlarmManager.ScheduledAlarm> snooze = alarmsFor(id + 10000);
		assertEquals(1, snooze.size());
		// The snooze intent still carries the original key, so the snoozed alert finds the same
		// row.
		assertEquals(id, shadowOf(snooze.get(0).operation).getSavedIntent().getIntExtra("key", 0));
		assertTrue(snooze.get(0).triggerAtTime >= before + 10 * 60000L);
		assertTrue(snooze.get(0).triggerAtTime <= after + 10 * 60000L);
		assertTrue(alert.get().isFinishing());
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Snoozing leaves the row enabled.
		assertEquals(Arrays.asList("true"), column("enabled"));

		// with snooze off (index 0) there is no snooze button
		int noSnooze = saveAlarm("snooze_real", "0");
		ActivityController<AlarmAlert> other = ring(AlarmAlert.class, noSnooze);
		assertEquals(View.GONE, other.get().findViewById(R.id.control_frame).getVisibility());
	}

	@Test
	public void stopTurnsAOneShotAlarmOffWhileARepeatingAlarmIsScheduledAgainAndStaysOn() {
		int once = saveAlarm();
		ActivityController<AlarmAlert> alert = ring(AlarmAlert.class, once);
		// While a one-shot alarm is ringing, nothing remains scheduled under its id.
		assertTrue(alarmsFor(once).isEmpty());

		click(alert.get(), R.id.stopbutton);

		assertTrue(alert.get().isFinishing());
		assertEquals(Arrays.asList("false"), column("enabled"));
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(broadcastActions().contains("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));

		// Monday and Wednesday
		int repeating = saveAlarm("hour", "06", "minutes", "30", "days_of_week", "Monday, Wednesday", "alarm_time", "5");
		ActivityController<AlarmAlert> second = ring(AlarmAlert.class, repeating);
		List<ShadowAlarmManager.ScheduledAlarm> next = alarmsFor(repeating);
		assertEquals(1, next.size());
		// The rescheduled trigger must equal, to the millisecond, what Alarm.calculateAlarm gives
		// for the same hour, minute and days.
		assertEquals(Alarm.calculateAlarm(6, 30, new Alarm.DaysOfWeek(5)).getTimeInMillis(), next.get(0).triggerAtTime);

		click(second.get(), R.id.stopbutton);
		assertTrue(second.get().isFinishing());
		// Rows come back ordered by _id: the one-shot alarm is now off, and the repeating one
		// stays on.
		assertEquals(Arrays.asList("false", "true"), column("enabled"));
	}

	@Test
	public void anAlarmWithATextMessageSendsItWhenItRings() {
		int id = saveAlarm("sms_check", "true", "sms_phone_no", "5550100", "sms_contents", "I am up");
		ring(AlarmAlert.class, id);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("I am up", sent.getText());

		// Clearing makes the null check below depend only on the second alarm, whose sms_check is
		// false.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		int quiet = saveAlarm("sms_check", "false", "sms_phone_no", "5550100", "sms_contents", "I am up");
		ring(AlarmAlert.class, quiet);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void whenTheRowIsGoneTheScreenShowsTheTimeAndStopOnlyClosesIt() {
		int kept = saveAlarm();
		Calendar before = Calendar.getInstance();
		// kept + 50 names no row, since the table holds only kept.
		ActivityController<AlarmAlert> alert = ring(AlarmAlert.class, kept + 50);
		Calendar after = Calendar.getInstance();

		String shown = text(alert, R.id.time_view);
		// The minute may change while the screen opens, so the current time read on either side of
		// ring is accepted.
		assertTrue(shown, shown.equals(hm(before)) || shown.equals(hm(after)));
		assertEquals("", text(alert, R.id.message_view));
		// With no row there is no tone, so no service is started.
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(View.GONE, alert.get().findViewById(R.id.control_frame).getVisibility());

		click(alert.get(), R.id.stopbutton);
		assertTrue(alert.get().isFinishing());
		// Stopping the rowless alert leaves the existing row, and its enabled flag, untouched.
		assertEquals(Arrays.asList(String.valueOf(kept)), column("_id"));
		assertEquals(Arrays.asList("true"), column("enabled"));
	}

	private static String hm(Calendar c) {
		return two(c.get(Calendar.HOUR_OF_DAY)) + " : " + two(c.get(Calendar.MINUTE));
	}

	@Test
	public void aKillBroadcastClosesEachRingingAlertScreen() {
		int id = saveAlarm();
		// Receivers are counted before any screen opens, so the final check only counts the ones
		// the screens themselves add.
		int baseline = shadowOf(app()).getRegisteredReceivers().size();

		ActivityController<AlarmAlert> normal = ring(AlarmAlert.class, id);
		sendKill();
		assertTrue(normal.get().isFinishing());

		ActivityController<PuzzleGridAlarmAlert> grid = ring(PuzzleGridAlarmAlert.class, id);
		sendKill();
		assertTrue(grid.get().isFinishing());

		ActivityController<PuzzleAlarmAlert> tiles = ring(PuzzleAlarmAlert.class, id);
		sendKill();
		assertTrue(tiles.get().isFinishing());

		// once closed, none of them is left listening
		normal.destroy();
		grid.destroy();
		tiles.destroy();
		assertEquals(baseline, shadowOf(app()).getRegisteredReceivers().size());
	}

	@Test
	public void aServiceStartedForAKeyWithNoRowStopsItself() {
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class,
				new Intent(app(), AlarmService.class).putExtra("key", saveAlarm() + 1)).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** A device that accepts the file of TONE but cannot decode it. */
	@Implements(MediaPlayer.class)
	public static class UndecodableTone extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void prepare() {
			// Only TONE fails to prepare: the shadow enters ERROR and throws as a device does,
			// while every other source, the fallback included, prepares normally.
			if (DataSource.toDataSource(app(), Uri.parse(TONE)).equals(getDataSource())) {
				setState(State.ERROR);
				throw new IllegalStateException("Prepare failed.: status=0x1");
			}
			super.prepare();
		}
	}

	@Test
	@Config(shadows = UndecodableTone.class)
	public void aToneThatFailsToPreparePlaysTheDefaultTone() {
		String fallback = "content://media/internal/audio/media/7";
		// The fallback is written as the system's alarm alert setting, and gets media info so that
		// it can prepare.
		Settings.System.putString(app().getContentResolver(), Settings.System.ALARM_ALERT, fallback);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(fallback)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		// as on a device, a call in a wrong state throws
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			// The first player created is the one checked: it must end up holding the fallback
			// source and in STARTED.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});

		int id = saveAlarm("alert", TONE);
		ring(AlarmAlert.class, id);
		runStartedService(id);
		assertEquals(DataSource.toDataSource(app(), Uri.parse(fallback)), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void aCallAfterTheServiceEndedNeitherVibratesNorAsksForTheNextAlarm() {
		int id = saveAlarm("alert", TONE, "vibrate", "true");
		ring(AlarmAlert.class, id);
		// The service is destroyed before the call arrives, so any reaction to the call would have
		// to come from a listener still registered after destroy.
		runStartedService(id).destroy();

		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();

		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(broadcastActions().contains("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));
	}

	@Test
	public void theTilePuzzleCanAlwaysBeSolvedAndARepeatingAlarmIsSetAgainExactly() {
		int id = saveAlarm("hour", "06", "minutes", "30", "days_of_week", "Monday, Wednesday", "alarm_time", "5");
		// Each ring shuffles the board again, so 20 rounds try many layouts instead of one.
		for (int n = 0; n < 20; n++) {
			PuzzleAlarmAlert alert = ring(PuzzleAlarmAlert.class, id).get();
			// the tile each cell shows, 8 being the blank
			int[] at = new int[9];
			for (int i = 0; i < 9; i++) {
				ImageButton b = (ImageButton) alert.findViewById(PuzzleAlarmAlert.mImageButtons[i]);
				int image = shadowOf(b.getDrawable()).getCreatedFromResId();
				while (PuzzleAlarmAlert.mInitialImages[at[i]] != image) {
					at[i]++;
				}
			}
			// on a 3x3 board only an even number of inversions among the tiles can be slid home
			int inversions = 0;
			for (int i = 0; i < 9; i++) {
				for (int j = i + 1; j < 9; j++) {
					// The blank, index 8, is skipped; for example, at starting 1, 0 with the rest
					// in order has one inversion, an odd count, which could never be solved.
					inversions += at[i] != 8 && at[j] != 8 && at[i] > at[j] ? 1 : 0;
				}
			}
			assertEquals(Arrays.toString(at), 0, inversions % 2);
		}

		List<ShadowAlarmManager.ScheduledAlarm> next = alarmsFor(id);
		assertEquals(1, next.size());
		// After 20 rings only one entry is scheduled, so setting the alarm again replaces it
		// rather than adding another, and it must equal calculateAlarm's time exactly.
		assertEquals(Alarm.calculateAlarm(6, 30, new Alarm.DaysOfWeek(5)).getTimeInMillis(), next.get(0).triggerAtTime);
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, next.get(0).getWindowLengthMs());
		// An exact window together with allowWhileIdle is what AlarmManager records for an exact
		// alarm that may fire while the device is idle.
		assertTrue(next.get(0).allowWhileIdle);
	}
}
