/*
 * Runs the single timer's alarm under Robolectric, from the settings chosen in TimerMain through
 * TimerReceiver, the TimerAlert screen and TimerService's playback and vibration. The first test
 * sets the vibration pattern, tone and volume through the real screens, fakes TimerMain as the top
 * task and calls the receiver. It then polls for the started alert for up to 20 s of wall time.
 * The other tests build TimerAlert or TimerService directly to check key handling, the kill
 * broadcast, a task-less broadcast, silent mode and an unreadable tone.
 */
package com.norvelio.timer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvelio.alarm.VibrateType;
import com.norvelio.stopwatch.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The single timer's alarm: receiver, alert screen and ring service, with the chosen volume and pattern. */
@RunWith(RobolectricTestRunner.class)
public class TimerAlertTest {

	/**
	 * ShadowMediaPlayer needs media info registered for a source before a player can use it. Any
	 * tone left unregistered, like the one ending in 99 below, counts as unreadable.
	 */
	private static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds TimerAlert straight from an intent with the same memo, ringtone and vib extras the
	 * broadcast carries, skipping the receiver.
	 */
	private TimerAlert alert(String memo) {
		Intent intent = new Intent(app, TimerAlert.class).putExtra("memo", memo)
				.putExtra("ringtone", TONE.toString()).putExtra("vib", true);
		return Robolectric.buildActivity(TimerAlert.class, intent).setup().get();
	}

	@Test
	public void alarmOpensTheAlertAndTheServiceRingsAtTheSavedVolumeInTheChosenPattern() throws Exception {
		// MediaInfo(1000, 0) is a one-second clip with no preparation delay, so the preview and
		// ring players can reach STARTED without idling.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TONE), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TimerMain main = Robolectric.buildActivity(TimerMain.class).setup().get();

		// vibration type 2 in the picker
		main.findViewById(R.id.vib_type_main).performClick();
		// Robolectric does not pass results between activities, so the picker is built from the
		// intent it was started with and its result is handed back by hand.
		Intent vibIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		VibrateTypeList vibList = Robolectric.buildActivity(VibrateTypeList.class, vibIntent).setup().get();
		ListView rows = (ListView) vibList.findViewById(R.id.vibrate_type);
		// Row 2 selects vibration type 2, which is later compared with VibrateType.vib_patern[2].
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		vibList.findViewById(R.id.okBtn).performClick();
		shadowOf(main).receiveResult(vibIntent, shadowOf(vibList).getResultCode(), shadowOf(vibList).getResultIntent());

		main.findViewById(R.id.ringtone_main).performClick();
		// The system ringtone picker is not run. Its result is faked with TONE as the picked URI.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));

		// volume 3 in the menu's volume screen, which previews the timer's tone
		main.findViewById(R.id.menu_btn).performClick();
		// Item 1 of the menu dialog is expected to open TimerSoundSettings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent volumeIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(TimerSoundSettings.class.getName(), volumeIntent.getComponent().getClassName());
		TimerSoundSettings volume = Robolectric.buildActivity(TimerSoundSettings.class, volumeIntent).setup().get();
		// The preview player is a private field, read reflectively to check that it plays TONE.
		MediaPlayer preview = ReflectionHelpers.getField(volume, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
		assertEquals(DataSource.toDataSource(app, TONE), shadowOf(preview).getDataSource());
		((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(3);
		volume.findViewById(R.id.OkBtn).performClick();
		// OK is expected to save the volume and close the screen. The service later applies that 3
		// to the alarm stream.
		assertTrue(volume.isFinishing());

		// the alarm goes off while the timer tab is in front
		shadowOf(app).clearNextStartedActivities();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, TimerMain.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// onReceive is called directly with the action and extras the timer schedules. The alert
		// start is polled for below rather than read at once.
		new TimerReceiver().onReceive(app, new Intent("com.norvelio.timer.TIMER_ALERT").putExtra("memo", "Tea")
				.putExtra("ringtone", TONE.toString()).putExtra("vib", true));
		Intent opened = null;
		// Wall-clock deadline of 20 s. Each pass sleeps 20 ms and pops the next started activity,
		// so the loop ends at the first one or at the deadline.
		long end = System.currentTimeMillis() + 20000;
		while (opened == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(opened);
		assertEquals(TimerAlert.class.getName(), opened.getComponent().getClassName());

		TimerAlert alert = Robolectric.buildActivity(TimerAlert.class, opened).setup().get();
		assertEquals("Tea", ((TextView) alert.findViewById(R.id.memo_view)).getText().toString());
		// The remaining-count view is expected hidden for the single timer.
		assertEquals(View.GONE, alert.findViewById(R.id.timer_remain_count).getVisibility());
		// The alert is expected to have started TimerService. The test creates the service from
		// that intent and delivers it with startCommand(0, 1), which means no flags and start id
		// 1.
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(TimerService.class.getName(), ring.getComponent().getClassName());
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, ring).create().startCommand(0, 1);

		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(app, TONE), shadowOf(player).getDataSource());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The saved volume 3 is expected on STREAM_ALARM once the service is ringing.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(VibrateType.vib_patern[2], shadowOf(vibrator).getPattern());

		alert.findViewById(R.id.OkBtn).performClick();
		assertTrue(alert.isFinishing());
		// Stopping the service and releasing the wake lock are both expected from the OK click
		// alone, before the service is destroyed here.
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.destroy();
	}

	@Test
	public void volumeKeysLeaveTheAlertOnTheKillBroadcastClosesIt() {
		TimerAlert alert = alert("Tea");
		// Volume-down is expected to leave the alert open.
		alert.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(alert.isFinishing());

		// The kill action reaches the alert through a broadcast, so the looper is idled to deliver
		// it before checking.
		app.sendBroadcast(new Intent("com.norvelio.timer.TIMER_ALERT_KILL_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void anyOtherKeyClosesTheAlert() {
		TimerAlert alert = alert("");
		// Back stands for any key other than the volume keys. It finishes the alert and releases
		// the wake lock.
		alert.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(alert.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aBroadcastWithNoRunningTaskStillOpensTheAlert() throws Exception {
		// No tasks are set on the shadow ActivityManager, so the receiver sees an empty task list
		// and is still expected to open the alert.
		new TimerReceiver().onReceive(app, new Intent("com.norvelio.timer.TIMER_ALERT").putExtra("memo", "Tea"));
		Intent opened = null;
		long end = System.currentTimeMillis() + 20000;
		while (opened == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(TimerAlert.class.getName(), opened.getComponent().getClassName());
		// No alert screen is built here to release the receiver's wake lock, so the test releases
		// it itself.
		TimerAlertWakeLock.releaseCpuLock();
	}

	@Test
	public void inSilentModeTheToneRingsAtTheAlarmGainAndAnUnreadableToneIsNotStarted() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TONE), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A ring-stream volume of 0 is the silent case the service checks. The tone is still
		// expected to play.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		// A saved timer volume of 3 is expected to set the player's gain to 3 divided by the alarm
		// stream's maximum volume.
		app.getSharedPreferences("timer_norvelio", 0).edit().putInt("timer_volume", 3).commit();
		// The service reads the extras Ringtone and Vibration, not the receiver's ringtone and
		// vib.
		Intent ring = new Intent(app, TimerService.class).putExtra("Ringtone", TONE.toString()).putExtra("Vibration", false);
		TimerService service = Robolectric.buildService(TimerService.class, ring).create().startCommand(0, 1).get();
		MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// The gain is a float ratio, so it is compared within 0.001.
		assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), shadowOf(player).getLeftVolume(), 0.001f);

		ring.putExtra("Ringtone", "content://media/internal/audio/media/99");
		// Created but not started, so the player can be set to ASSERT on invalid state first. Any
		// out-of-order call on the unregistered tone would then fail the test.
		ServiceController<TimerService> bad = Robolectric.buildService(TimerService.class, ring).create();
		player = ReflectionHelpers.getField(bad.get(), "mMediaPlayer");
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		bad.startCommand(0, 1);
		// IDLE shows the service gave up on the unreadable tone without preparing or starting the
		// player.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
	}
}
