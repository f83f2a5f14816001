package com.norvelio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class AlarmTest {

	private Calendar now;

	/** calculateAlarm for the current minute, repeated if the minute turns over meanwhile. */
	private Calendar atThisMinute(int mask) {
		Calendar result;
		do {
			now = Calendar.getInstance();
			result = Alarm.calculateAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
					new Alarm.DaysOfWeek(mask));
		} while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));
		return result;
	}

	private Calendar daysFromNowAtThisMinute(int days) {
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Monday = bit 0 ... Sunday = bit 6 */
	private static int bitOf(Calendar c) {
		return 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	@Test
	public void theCurrentMinuteMovesToTheNextDayAndTheNextMinuteStaysNear() {
		Calendar sameMinute = atThisMinute(0);
		assertEquals(daysFromNowAtThisMinute(1).getTimeInMillis(), sameMinute.getTimeInMillis());

		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		long at = Alarm.calculateAlarm(next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE),
				new Alarm.DaysOfWeek(0)).getTimeInMillis();
		long ahead = at - System.currentTimeMillis();
		assertTrue("ahead " + ahead, ahead > 0 && ahead <= 60000);
	}

	@Test
	public void aWeekdayMaskMovesOnToTheNextChosenDay() {
		// only the day after tomorrow's weekday: two days past the next occurrence
		Calendar probe = Calendar.getInstance();
		probe.add(Calendar.DAY_OF_YEAR, 3);
		Calendar twoLater = atThisMinute(bitOf(probe));
		assertEquals(daysFromNowAtThisMinute(3).getTimeInMillis(), twoLater.getTimeInMillis());

		// only today's weekday, at the current minute: a week later
		Calendar weekLater = atThisMinute(bitOf(Calendar.getInstance()));
		assertEquals(daysFromNowAtThisMinute(7).getTimeInMillis(), weekLater.getTimeInMillis());

		// tomorrow is among the chosen days: tomorrow
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		Calendar first = atThisMinute(bitOf(tomorrow) | bitOf(probe));
		assertEquals(daysFromNowAtThisMinute(1).getTimeInMillis(), first.getTimeInMillis());
	}
}
