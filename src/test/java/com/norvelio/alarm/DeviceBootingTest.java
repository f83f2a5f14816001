/*
 * Saves four alarms (one-shot, daily, three weekdays, disabled), delivers the boot broadcast to a
 * DeviceBooting receiver and checks what the shadow alarm manager holds. Each enabled alarm must
 * get one entry at its next time, the daily one repeating a day apart, and the disabled one none.
 * Every pending intent's request code must equal the alarm key it carries, and the chime service
 * and next-alarm broadcast must follow.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static com.norvelio.alarm.RingDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.norvelio.oclock.OclockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBootingTest {

	@Test
	public void afterBootEveryEnabledAlarmIsScheduledAgainAndTheChimeServiceStarts() {
		// three hours from now, so today/tomorrow does not change while the test runs
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
		String h = two(hour);
		int once = saveAlarm("hour", h, "minutes", "15");
		int daily = saveAlarm("hour", h, "minutes", "20", "days_of_week", "Every day", "alarm_time", "127");
		// Mask 82 is 2 + 16 + 64, matching the names Tuesday, Friday and Sunday in the stored
		// text.
		int some = saveAlarm("hour", h, "minutes", "25", "days_of_week", "Tuesday, Friday, Sunday", "alarm_time", "82");
		int off = saveAlarm("hour", h, "minutes", "30", "enabled", "false");

		// the system delivers BOOT_COMPLETED to a new receiver
		new DeviceBooting().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<ShadowAlarmManager.ScheduledAlarm> a = alarmsFor(once);
		assertEquals(1, a.size());
		// The one-shot and daily alarms both fire at the next occurrence of their hour and minute,
		// whatever the weekday.
		assertEquals(nextOccurrence(hour, 15).getTimeInMillis(), a.get(0).triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, a.get(0).type);

		a = alarmsFor(daily);
		assertEquals(1, a.size());
		assertEquals(nextOccurrence(hour, 20).getTimeInMillis(), a.get(0).triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, a.get(0).interval);

		// Tuesday 2 + Friday 16 + Sunday 64, read back from the stored day names
		a = alarmsFor(some);
		assertEquals(1, a.size());
		// The expected time for the weekday alarm comes from Alarm.calculateAlarm with the same
		// mask, so the boot path is checked against that calculation.
		assertEquals(Alarm.calculateAlarm(hour, 25, new Alarm.DaysOfWeek(82)).getTimeInMillis(), a.get(0).triggerAtTime);

		assertTrue(alarmsFor(off).isEmpty());
		// Each pending intent carries its alarm key both as the request code and as the "key"
		// extra, so every alarm has its own request code.
		for (ShadowAlarmManager.ScheduledAlarm each : alarms()) {
			assertEquals(shadowOf(each.operation).getRequestCode(),
					shadowOf(each.operation).getSavedIntent().getIntExtra("key", 0));
		}

		assertEquals(OclockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(broadcastActions().contains("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));
	}
}
