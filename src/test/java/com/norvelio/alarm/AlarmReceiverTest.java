/*
 * Robolectric tests that pass broadcasts straight to a new AlarmReceiver and check what it starts
 * or sends. ALARM_ALERT must open the right alert screen for its key with new-task flags, and
 * NEXT_ALARM_RECEIVE must answer with a NEXT_ALARM_RETURN broadcast and post or clear the
 * next-alarm notice. The receiver opens screens from a timer thread, so screenOpened polls for
 * them instead of idling once. onTop sets the task list the device reports.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static com.norvelio.alarm.RingDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;

/**
 * AlarmReceiver imports TabManager, so this class is kept out of the build (pom testExcludes)
 * until the app shell brings TabManager in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Before
	public void setUp() {
		grantInstallPermissions();
	}

	/** The system hands each broadcast to a new receiver. */
	private static void deliver(Intent intent) {
		new AlarmReceiver().onReceive(app(), intent);
		// Idling runs the work the receiver posted to the main looper; the timer thread's start is
		// caught later, by polling.
		idle();
	}

	private static Intent alarmAlert(int key) {
		return new Intent("com.norvelio.alarm.ALARM_ALERT").putExtra("key", key);
	}

	/** The device's top task shows this activity. */
	private static void onTop(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app().getPackageName(), className);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** AlarmReceiver opens the alert screen from its timer thread, about 600 ms after the broadcast. */
	private static Intent screenOpened() throws InterruptedException {
		// Polling stops after 20 seconds, so a screen that never opens fails the assertion instead
		// of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		Intent started = shadowOf(app()).getNextStartedActivity();
		while (started == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			started = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull("no alert screen opened", started);
		return started;
	}

	private static void assertOpens(Class<?> screen, int key, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(key, started.getIntExtra("key", 0));
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION;
		// Masking ignores any other flags the receiver adds; both of these flags must be set.
		assertEquals(flags, started.getFlags() & flags);
	}

	@Test
	public void alarmAlertOpensAlarmAlertOrForAPuzzleAlarmThePuzzleScreen() throws InterruptedException {
		int normal = saveAlarm();
		// vib_type "true" marks the alarm that opens the puzzle grid screen.
		int puzzle = saveAlarm("vib_type", "true");
		onTop("com.norvelio.tab.TabManager");

		deliver(alarmAlert(normal));
		assertOpens(AlarmAlert.class, normal, screenOpened());

		deliver(alarmAlert(puzzle));
		assertOpens(PuzzleGridAlarmAlert.class, puzzle, screenOpened());

		// a row deleted meanwhile still rings on the normal screen
		deliver(alarmAlert(puzzle + 10));
		assertOpens(AlarmAlert.class, puzzle + 10, screenOpened());

		// With TabManager on top, no ringing alert is closed, so no kill broadcast is sent.
		assertFalse(broadcastActions().contains("com.norvelio.alarm.ALARM_ALERT_KILL"));
	}

	@Test
	public void withNoTaskListedTheAlertScreenStillOpens() throws InterruptedException {
		int id = saveAlarm();
		deliver(alarmAlert(id));
		assertOpens(AlarmAlert.class, id, screenOpened());
	}

	@Test
	public void aNewAlarmClosesTheAlertThatIsRinging() throws InterruptedException {
		int first = saveAlarm();
		int second = saveAlarm("hour", "08");
		ActivityController<AlarmAlert> ringing = ring(AlarmAlert.class, first);
		// An alert screen on top while a new alarm arrives is what makes the receiver close it
		// before opening the new one.
		onTop(AlarmAlert.class.getName());

		deliver(alarmAlert(second));

		assertTrue(ringing.get().isFinishing());
		assertOpens(AlarmAlert.class, second, screenOpened());
	}

	@Test
	public void nextAlarmReceiveAnswersWithTheEarliestEnabledAlarmAndPostsTheNotice() {
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int soon = (now + 2) % 24;
		saveAlarm("hour", two((now + 1) % 24), "minutes", "10", "enabled", "false");
		saveAlarm("hour", two((now + 3) % 24), "minutes", "10", "days_of_week", "Every day", "alarm_time", "127");
		// Taking the hour as now, the rows are now+1 disabled, now+3 every day, and now+2
		// one-shot; the earliest enabled alarm is now+2. At 22 these are 23, 1 and 0, and 0:10
		// tomorrow still comes before 1:10.
		saveAlarm("hour", two(soon), "minutes", "10");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		deliver(new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));

		Intent answer = lastReturn();
		assertEquals(two(soon) + " : 10", answer.getStringExtra("next_alarm"));
		// remaining_time carries the trigger time in epoch milliseconds, not a duration.
		assertEquals(nextOccurrence(soon, 10).getTimeInMillis(), answer.getLongExtra("remaining_time", 0));
		// The notice is looked up under the fixed id the receiver posts it with.
		Notification notice = shadowOf(nm).getNotification(9566584);
		assertNotNull(notice);
		assertEquals("Next alarm", shadowOf(notice).getContentTitle().toString());
		assertEquals(two(soon) + " : 10", shadowOf(notice).getContentText().toString());

		// no enabled alarm left: "00" and the notice goes away
		SQLiteDatabase db = app().openOrCreateDatabase("alarm.db", 0, null);
		db.execSQL("UPDATE ALARM SET enabled = 'false'");
		db.close();
		deliver(new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));
		// With every row disabled, the answer is "00" and the notice is cancelled.
		assertEquals("00", lastReturn().getStringExtra("next_alarm"));
		assertNull(shadowOf(nm).getNotification(9566584));
	}

	@Test
	public void withTheNoticeTurnedOffTheNextAlarmIsAnsweredButNotPosted() {
		// The alarm_noti preference set to false keeps the notice from being posted, while the
		// answer is still sent.
		app().getSharedPreferences("alarm_noti", Context.MODE_PRIVATE).edit()
				.putBoolean("com.norvelio.alarm.USE_ALARM_NOTI", false).commit();
		saveAlarm("hour", "06", "minutes", "45", "days_of_week", "Every day", "alarm_time", "127");

		deliver(new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));

		assertEquals("06 : 45", lastReturn().getStringExtra("next_alarm"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	private static Intent lastReturn() {
		Intent last = null;
		// The last matching broadcast is kept, so the check reads the answer to the most recent
		// request.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.norvelio.alarmclock.NEXT_ALARM_RETURN".equals(i.getAction())) {
				last = i;
			}
		}
		assertNotNull("no NEXT_ALARM_RETURN", last);
		return last;
	}
}
