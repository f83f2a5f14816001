/*
 * Checks the two lunar converters. LunarKr takes year, month and day numbers, while LunarCn takes
 * a Calendar. Both give "month.day" text, or "year.month.day" when the flag is true. The leap mark
 * follows the default Locale, so tests that change it rely on the @After method to restore the
 * saved one.
 */
package com.norvelio.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class LunarTest {

	/**
	 * Captured when the test instance is built, before any test changes the default.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	/** A Calendar set the way the month grid sets it: today's time, then year, month and day. */
	private static Calendar solar(int year, int month, int day) {
		// Only the date fields are set, so the hour and minute keep the current time, matching how
		// the grid builds its Calendar.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so the helper takes a one-based month and subtracts one.
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DATE, day);
		return c;
	}

	@Test
	public void koreanLunarDatesOfANewYearsDayAndAnOrdinaryDay() {
		// Seollal 2015 and Chuseok 2015
		assertEquals("1.1", LunarKr.getLunal(2015, 2, 19, false));
		assertEquals("2015.1.1", LunarKr.getLunal(2015, 2, 19, true));
		assertEquals("8.15", LunarKr.getLunal(2015, 9, 27, false));
		assertEquals("2015.8.15", LunarKr.getLunal(2015, 9, 27, true));
	}

	@Test
	public void chineseLunarDatesOfANewYearsDayAndAnOrdinaryDayLeaveTheCalendarAsItWas() {
		Calendar newYear = solar(2017, 1, 28);
		// The clone is a snapshot that lets the test prove LunarCn leaves the Calendar it is given
		// unchanged.
		Calendar before = (Calendar) newYear.clone();
		assertEquals("1.1", new LunarCn(newYear, false).toString());
		assertEquals("2017.1.1", new LunarCn(newYear, true).toString());
		assertEquals(before, newYear);
		assertEquals(28, newYear.get(Calendar.DAY_OF_MONTH));

		Calendar ordinary = solar(2017, 3, 7);
		assertEquals("2.10", new LunarCn(ordinary, false).toString());
		assertEquals("2017.2.10", new LunarCn(ordinary, true).toString());
	}

	@Test
	public void aLeapMonthCarriesTheLanguagesLeapMark() {
		Locale.setDefault(Locale.KOREA);
		assertEquals("윤4.1", new LunarCn(solar(2020, 5, 23), false).toString());
		assertEquals("2020.윤4.1", LunarKr.getLunal(2020, 5, 23, true));
		Locale.setDefault(Locale.CHINA);
		assertEquals("闰4.1", new LunarCn(solar(2020, 5, 23), false).toString());
	}

	@Test
	public void aDateBeyondTheLibrarysRangeGivesEmptyText() {
		// An out-of-range year gives empty text instead of an exception, from both the number form
		// and the Calendar form.
		assertEquals("", LunarKr.getLunal(9999999, 1, 1, false));
		assertEquals("", new LunarCn(solar(9999999, 1, 1), true).toString());
	}
}
