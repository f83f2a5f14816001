/*
 * Follows a schedule through its life using ScheduleDriver: adding, editing and deleting from the
 * day list or the detail screen. Each step is checked against the SCHEDULE rows and the
 * SCHEDULE_ALERT alarms keyed by the row id. Later tests fire the alarm into ScheduleReceiver and
 * build the ScheduleAlert and ScheduleService it leads to. They check the tone, volume, vibration,
 * SMS, snooze, closing after the off time, and restoring alarms after boot. The database singleton
 * is reset before and after each test, so no rows or open handles carry over.
 */
package com.norvelio.calendar;

import static com.norvelio.calendar.ScheduleDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norvelio.stopwatch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Before
	public void setUp() throws Exception {
		forgetDatabase();
	}

	@After
	public void tearDown() throws Exception {
		// Closing after each test as well keeps the last test's database handle from outliving its
		// application.
		forgetDatabase();
	}

	@Test
	public void addingFromTheDayListStoresARowBothListsShowAndSetsTheAlertBeforeItsTime() {
		ScheduleListDialog list = dayList();
		click(list, R.id.select_add_schedule);
		SetSchedule s = startedForResult(list, SetSchedule.class);
		type(s, R.id.schedule_title, "Dentist");
		setTime(s, "09", "30");
		// notice ahead: "10 minutes before"
		pickFromList(s, R.id.schedule_noti_group, BeforeNotiAlarmTimeList.class, R.id.vibrate_type, 2);
		click(s, R.id.save_btn);
		handBack(list, s);

		assertEquals(1, scheduleList(list).getCount());
		assertEquals("Dentist", shown(list, 0).getS_title());
		assertEquals("09:30", shown(list, 0).getS_time());

		// Given this_month_schedule and a heading-style month text, the list shows the whole month
		// instead of one day, with each row's dotted date.
		Intent month = new Intent(app(), ScheduleListDialog.class)
				.putExtra("this_month_schedule", 1).putExtra("curYear_Month", "2030. 03");
		ScheduleListDialog monthList = Robolectric.buildActivity(ScheduleListDialog.class, month).setup().get();
		assertEquals(1, scheduleList(monthList).getCount());
		assertEquals("Dentist", shown(monthList, 0).getS_title());
		assertEquals("2030. 03. 07", shown(monthList, 0).getS_dot_solar_date());

		int id = onlyId();
		List<ShadowAlarmManager.ScheduledAlarm> alerts = alertsFor(id);
		assertEquals(1, alerts.size());
		// The notice moves the trigger 10 minutes, 600000 ms, ahead of the schedule time.
		assertEquals(dayAt(9, 30) - 10 * 60 * 1000, alerts.get(0).triggerAtTime);
		// The alarm's intent carries the row id under key, which links the alert back to its row.
		assertEquals(id, shadowOf(alerts.get(0).operation).getSavedIntent().getIntExtra("key", 0));
	}

	@Test
	public void editingFromTheDetailChangesTheRowAndMovesTheAlert() {
		ScheduleListDialog list = addSchedule("Dentist", "09", "30");
		int id = onlyId();

		ListView rows = scheduleList(list);
		// The listener is called directly with a view built by the adapter, because the list is
		// not laid out in the test.
		rows.getOnItemClickListener().onItemClick(rows, row(rows, 0), 0, 0);
		ScheduleDetail detail = startedForResult(list, ScheduleDetail.class);
		click(detail, R.id.modify_btn);
		// The detail screen starts the editor with a plain start, not for a result, so started is
		// used and no handBack follows.
		SetSchedule edit = started(detail, SetSchedule.class);
		assertEquals("Dentist", ((android.widget.EditText) edit.findViewById(R.id.schedule_title)).getText().toString());
		type(edit, R.id.schedule_title, "Dentist (moved)");
		setTime(edit, "14", "05");
		click(edit, R.id.save_btn);

		// The same single id proves the row was updated in place rather than deleted and inserted
		// again.
		assertEquals(id, onlyId());
		assertEquals("Dentist (moved)", rows().get(0).get("s_title"));
		assertEquals("14:05", rows().get(0).get("s_time"));
		List<ShadowAlarmManager.ScheduledAlarm> alerts = alertsFor(id);
		assertEquals(1, alerts.size());
		// The old alert is replaced, not added to: one alarm remains, now at the new time.
		assertEquals(dayAt(14, 5), alerts.get(0).triggerAtTime);
	}

	@Test
	public void deletingFromTheListRemovesTheRowAndItsAlert() {
		ScheduleListDialog list = addSchedule("Dentist", "09", "30");
		int id = onlyId();

		ListView rows = scheduleList(list);
		// A long press asks for confirmation first; the positive button performs the delete.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, scheduleList(list).getCount());
		assertEquals(0, rows().size());
		assertEquals(0, alertsFor(id).size());
	}

	@Test
	public void deletingFromTheDetailRemovesTheRowAndItsAlert() {
		ScheduleListDialog list = addSchedule("Dentist", "09", "30");
		int id = onlyId();

		ListView rows = scheduleList(list);
		rows.getOnItemClickListener().onItemClick(rows, row(rows, 0), 0, 0);
		ScheduleDetail detail = startedForResult(list, ScheduleDetail.class);
		click(detail, R.id.delete_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(detail.isFinishing());
		assertEquals(0, rows().size());
		assertEquals(0, alertsFor(id).size());
	}

	/** The device's task list: the given activity is on top when the alarm goes off. */
	private static void topActivity(String className) {
		// The shadow ActivityManager returns this task list, which lets the test decide which
		// activity the receiver sees on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app().getPackageName(), className);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The receiver opens the alert from its own timer thread about 400 ms after the broadcast. */
	private static Intent alertOpenedByReceiver() throws InterruptedException {
		// Polls 50 times at 100 ms, about 5 seconds, because idling the main looper does not wait
		// for the receiver's own thread.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("ScheduleAlert was not started");
	}

	@Test
	public void theAlarmOpensTheAlertWhoseServicePlaysTheToneAtTheVolumeAndVibrates() throws Exception {
		ScheduleListDialog list = dayList();
		click(list, R.id.select_add_schedule);
		SetSchedule s = startedForResult(list, SetSchedule.class);
		type(s, R.id.schedule_title, "Dentist");
		setTime(s, "09", "30");
		((SeekBar) s.findViewById(R.id.schedule_volume)).setProgress(3);
		click(s, R.id.schedule_vib_check);
		click(s, R.id.schedule_sms_check);
		type(s, R.id.schedule_sms_phone_no, "01012345678");
		type(s, R.id.schedule_sms_contents, "At the dentist");
		click(s, R.id.save_btn);
		int id = onlyId();

		topActivity("com.norvelio.stopwatch.StopWatchMain");
		// Clearing earlier starts makes the next recorded start the one the receiver made.
		shadowOf(app()).clearNextStartedActivities();
		// send fires the PendingIntent as the alarm would, delivering the broadcast to the app.
		alertsFor(id).get(0).operation.send();
		idle();
		Intent alertIntent = alertOpenedByReceiver();
		assertEquals(ScheduleAlert.class.getName(), alertIntent.getComponent().getClassName());
		assertEquals(id, alertIntent.getIntExtra("key", 0));

		ScheduleAlert alert = Robolectric.buildActivity(ScheduleAlert.class, alertIntent).setup().get();
		assertEquals("Dentist", ((android.widget.TextView) alert.findViewById(R.id.schedule_title_sub)).getText().toString());
		SmsManager sms = SmsManager.getDefault();
		assertEquals("01012345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("At the dentist", shadowOf(sms).getLastSentTextMessageParams().getText());

		// A ScheduleService start is recorded here; the test builds that service by hand because
		// Robolectric only records started services.
		Intent play = shadowOf(app()).getNextStartedService();
		assertEquals(ScheduleService.class.getName(), play.getComponent().getClassName());
		Uri tone = Settings.System.DEFAULT_ALARM_ALERT_URI;
		// The shadow player prepares only data sources it has media info for; this one is 1000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player that the service makes internally.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		Robolectric.buildService(ScheduleService.class, play).create().startCommand(0, 1);

		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(app(), tone), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isLooping());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void snoozeSetsTheAlertAtNowPlusTheSnoozeMinutesAndCloses() {
		ScheduleListDialog list = dayList();
		click(list, R.id.select_add_schedule);
		SetSchedule s = startedForResult(list, SetSchedule.class);
		type(s, R.id.schedule_title, "Dentist");
		// snooze: "10 minutes"
		pickFromList(s, R.id.schedule_snooze_group, SnoozeDurationList.class, R.id.timer_repeat, 2);
		click(s, R.id.save_btn);
		int id = onlyId();

		ScheduleAlert alert = Robolectric.buildActivity(ScheduleAlert.class,
				new Intent(app(), ScheduleAlert.class).putExtra("key", id)).setup().get();
		// now is read just before the tap, and the check below allows 1000 ms of slack.
		long now = System.currentTimeMillis();
		click(alert, R.id.sw_snooze_btn);

		// The snooze alarm uses request code 60000 plus the row id, which keeps it apart from the
		// schedule's own alert.
		List<ShadowAlarmManager.ScheduledAlarm> snoozed = alertsFor(60000 + id);
		assertEquals(1, snoozed.size());
		assertEquals(now + 10 * 60 * 1000, snoozed.get(0).triggerAtTime, 1000);
		assertEquals(id, shadowOf(snoozed.get(0).operation).getSavedIntent().getIntExtra("key", 0));
		assertTrue(alert.isFinishing());
		// Snoozing also stores the schedule as switched off, as the text "false" in s_turn_on_off.
		assertEquals("false", rows().get(0).get("s_turn_on_off"));
	}

	@Test
	public void aNewAlarmClosesTheAlertOnScreen() throws Exception {
		addSchedule("Dentist", "09", "30");
		int id = onlyId();
		ScheduleAlert shown = Robolectric.buildActivity(ScheduleAlert.class,
				new Intent(app(), ScheduleAlert.class).putExtra("key", id)).setup().get();

		topActivity(ScheduleAlert.class.getName());
		shadowOf(app()).clearNextStartedActivities();
		// A second broadcast arrives for the same id while ScheduleAlert is on top.
		Intent again = new Intent("com.norvelio.calendar.SCHEDULE_ALERT").putExtra("key", id);
		app().sendBroadcast(again);
		idle();

		// The alert already on screen finishes, and a new alert for the same key is started.
		assertTrue(shown.isFinishing());
		assertEquals(id, alertOpenedByReceiver().getIntExtra("key", 0));
	}

	@Test
	public void twoAlarmsCloseTogetherWithNoTaskRunningEachOpenTheirAlert() throws Exception {
		// the app has no task: the task list is empty
		shadowOf(app()).clearNextStartedActivities();
		new ScheduleReceiver().onReceive(app(), new Intent("com.norvelio.calendar.SCHEDULE_ALERT").putExtra("key", 1));
		// The 200 ms gap is inside the receiver's roughly 400 ms delay, so the second broadcast
		// arrives while the first start is still pending; both must still open.
		Thread.sleep(200);
		new ScheduleReceiver().onReceive(app(), new Intent("com.norvelio.calendar.SCHEDULE_ALERT").putExtra("key", 2));

		assertEquals(1, alertOpenedByReceiver().getIntExtra("key", 0));
		assertEquals(2, alertOpenedByReceiver().getIntExtra("key", 0));
	}

	/** The alert of a schedule whose off time is "5 seconds", with snooze off. */
	private static ActivityController<ScheduleAlert> alertClosingAfterFiveSeconds() {
		// The row is created only on the first call, so a second call reuses it and opens a second
		// alert for the same schedule.
		if (rows().isEmpty()) {
			ScheduleListDialog list = dayList();
			click(list, R.id.select_add_schedule);
			SetSchedule s = startedForResult(list, SetSchedule.class);
			pickFromList(s, R.id.schedule_off_time_group, com.norvelio.alarm.AlarmOffTimeList.class, R.id.timer_repeat, 1);
			click(s, R.id.save_btn);
		}
		return Robolectric.buildActivity(ScheduleAlert.class,
				new Intent(app(), ScheduleAlert.class).putExtra("key", onlyId())).setup();
	}

	/** The alert's timer thread closes it once the clock has passed its off time. */
	private static void closesByItself(ScheduleAlert alert) throws InterruptedException {
		// Waits up to 200 polls of 100 ms, 20 seconds of real time, because the timer thread runs
		// outside the looper.
		for (int i = 0; i < 200 && !alert.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(alert.isFinishing());
	}

	@Test
	public void aRebuiltAlertStopsTheOldScreensTimerAndClosesAtItsOwnOffTime() throws Exception {
		ActivityController<ScheduleAlert> alert = alertClosingAfterFiveSeconds();
		// The shadow clock moves without real waiting; from the rebuild on, the new screen counts
		// a fresh 5 seconds.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		alert.recreate();	// rotated: the new screen counts its 5 s from here
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		// After this advance the clock is 2.5 s past the rebuild, still inside the new screen's 5
		// s off time. The real sleep gives the old screen's timer time to act, and finding no
		// stopped service shows it did not.
		Thread.sleep(1500);
		assertNull(shadowOf(app()).getNextStoppedService());

		// The clock is now 5.5 s past the rebuild, beyond its off time, so the new screen must
		// close itself.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		closesByItself(alert.get());
	}

	@Test
	public void closingOneOfTwoAlertsOnScreenLeavesTheOtherToCloseAtItsOffTime() throws Exception {
		ScheduleAlert first = alertClosingAfterFiveSeconds().get();
		ScheduleAlert second = alertClosingAfterFiveSeconds().get();
		// Only first is closed with OK; the timer of second must keep running.
		click(first, R.id.ok_btn);

		// Six seconds passes the 5 s off time of second.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		closesByItself(second);
	}

	/** The platform's player: calls in a wrong state throw, and an unreadable tone fails to prepare. */
	@Implements(MediaPlayer.class)
	public static class ShadowPlatformMediaPlayer extends ShadowMediaPlayer {
		static final Uri UNREADABLE = Uri.parse("content://media/external/audio/media/404");

		public ShadowPlatformMediaPlayer() {
			// EMULATE makes a call in the wrong state behave the way the platform player does,
			// instead of being ignored.
			setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		}

		@Override
		@Implementation
		protected void prepare() {
			// Only the UNREADABLE source fails to prepare; every other source prepares as the
			// default shadow does.
			if (DataSource.toDataSource(app(), UNREADABLE).equals(getDataSource())) {
				throw new IllegalStateException("Prepare failed.");
			}
			super.prepare();
		}
	}

	@Test
	@Config(shadows = ShadowPlatformMediaPlayer.class)
	public void aToneThatFailsToPrepareGivesWayToTheDefaultAlarmTone() {
		addSchedule("Dentist", "09", "30");
		HashMap<String, String> tone = new HashMap<String, String>();
		tone.put("url", ShadowPlatformMediaPlayer.UNREADABLE.toString());
		// Writes straight to the table, pointing every stored schedule's tone at the unreadable
		// URI.
		DBUtil.getInstance(app()).update("UPDATE SCHEDULE SET s_ringtone_url = #url#", tone);
		Uri fallback = Uri.parse("content://media/internal/audio/media/7");
		// The default alarm tone setting becomes fallback, which the service must use once the
		// first prepare fails.
		Settings.System.putString(app().getContentResolver(), Settings.System.ALARM_ALERT, fallback.toString());
		for (Uri u : new Uri[] { ShadowPlatformMediaPlayer.UNREADABLE, fallback }) {
			// Media info for both sources lets the first reach the UNREADABLE check in prepare and
			// lets fallback prepare normally.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), u), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);

		Robolectric.buildService(ScheduleService.class,
				new Intent(app(), ScheduleService.class).putExtra("key", onlyId())).create().startCommand(0, 1);

		// The captured player is the last one created, so it must be the fallback player and be
		// playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(app(), fallback), shadowOf(player[0]).getDataSource());
	}

	@Test
	public void theNoticePickKeepsTheTappedRowAcrossARebuiltScreen() {
		String[] labels = app().getResources().getStringArray(R.array.before_noti_alarm);
		ActivityController<BeforeNotiAlarmTimeList> picker = Robolectric.buildActivity(BeforeNotiAlarmTimeList.class,
				new Intent(app(), BeforeNotiAlarmTimeList.class).putExtra("send_noti_alarm", labels[0])).setup();
		pickListRow((ListView) picker.get().findViewById(R.id.vibrate_type), 2);
		// Recreating rebuilds the activity; the tapped row must survive it for OK to return 2.
		picker.recreate();	// rotated
		click(picker.get(), R.id.okBtn);

		// The result holds the row index under sendData, not the label.
		assertEquals(2, shadowOf(picker.get()).getResultIntent().getIntExtra("sendData", 0));
	}

	@Test
	public void afterBootOnlyTheSchedulesThatAreOnGetTheirAlertsBack() {
		addSchedule("Dentist", "09", "30");
		ScheduleListDialog list = dayList();
		click(list, R.id.select_add_schedule);
		SetSchedule off = startedForResult(list, SetSchedule.class);
		type(off, R.id.schedule_title, "No alarm");
		// This tap saves the second schedule switched off, as the boot check below expects.
		click(off, R.id.schedule_turn_check);
		click(off, R.id.save_btn);
		List<java.util.HashMap<String, String>> all = rows();
		// The first row returned is taken as the switched-on schedule and the second as the
		// switched-off one.
		int on = Integer.parseInt(all.get(0).get("_id"));
		int offId = Integer.parseInt(all.get(1).get("_id"));

		// a reboot forgets every alarm
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			// Cancelling through the AlarmManager empties the shadow's list, so any alert found
			// afterwards was set by DeviceBooting.
			alarmManager().cancel(a.operation);
		}
		new DeviceBooting().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(1, alertsFor(on).size());
		// The restored alert keeps the schedule time itself, since this schedule has no notice.
		assertEquals(dayAt(9, 30), alertsFor(on).get(0).triggerAtTime);
		assertEquals(0, alertsFor(offId).size());
	}
}
