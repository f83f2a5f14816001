/*
 * Checks how TimeConverter splits a millisecond duration into clock fields, and how it pads
 * numbers to two or three digits.
 */
package com.norvelio.stopwatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeConverterTest {

	private static final long T = 26 * 3600000L + 25 * 60000L + 7 * 1000L + 45;	// 26:25:07.045

	@Test
	public void splitsADurationIntoHoursMinutesSecondsAndMilliseconds() {
		TimeConverter time = new TimeConverter(T);
		assertEquals(26, time.getHours());
		assertEquals(25, time.getMinutes());
		assertEquals(7, time.getSeconds());
		assertEquals(45, time.getMilliseconds());
	}

	@Test
	public void factoryModeCountsTheTotalSeconds() {
		// The two-argument constructor gives factory mode, where T counts as 26*3600 + 25*60 + 7 =
		// 95107 seconds instead of being split into hours and minutes.
		TimeConverter time = new TimeConverter(T, "");
		assertEquals(95107, time.getSeconds());
		assertEquals(45, time.getMilliseconds());
	}

	@Test
	public void padsWithZeros() {
		assertEquals("07", TimeConverter.twoDigits(7));
		assertEquals("42", TimeConverter.twoDigits(42));
		// threeDigits pads to width three for milliseconds: 5 becomes 005, and 999 is returned as
		// is.
		assertEquals("005", TimeConverter.threeDigits(5));
		assertEquals("045", TimeConverter.threeDigits(45));
		assertEquals("999", TimeConverter.threeDigits(999));
	}
}
