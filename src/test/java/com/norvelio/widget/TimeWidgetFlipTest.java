/*
 * Checks the flip widget, which draws the time as four digit images read as hour tens, hour units,
 * minute tens and minute units. For example, 15:04 shows 1, 5, 0, 4, and once the 12-hour form is
 * picked it shows 0, 3, 0, 4. After each test only the zone is restored.
 */
package com.norvelio.widget;

import static com.norvelio.widget.WidgetDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetFlipTest {

	private final TimeZone savedZone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Gives the resource ids the four ImageViews were drawn from, in reading order.
	 */
	private static int[] digits(int widget) {
		return new int[] { image(widget, R.id.alarm_hour1), image(widget, R.id.alarm_hour2),
				image(widget, R.id.alarm_munite1), image(widget, R.id.alarm_munite2) };
	}

	@Test
	public void showsTheTimeAsDigitImagesInTheChosenForm() {
		wallClock(15, 4);
		int widget = place(TimeWidgetFlip.class, R.layout.time_widget_flip);
		assertArrayEquals(new int[] { R.drawable.num_1, R.drawable.num_5, R.drawable.num_0, R.drawable.num_4 }, digits(widget));

		tapRow(alarmSettings(), "use_widget_apm");
		assertArrayEquals(new int[] { R.drawable.num_0, R.drawable.num_3, R.drawable.num_0, R.drawable.num_4 }, digits(widget));

		assertEquals(TabManager.class.getName(), tap(widget, R.id.scott_widget_flip).getComponent().getClassName());
	}

	@Test
	public void midnightReadsTwelveInTheTwelveHourForm() {
		// At 00:59 the widget reads 0, 0, 5, 9, and the 12-hour form turns hour 0 into 12, giving
		// 1, 2, 5, 9.
		wallClock(0, 59);
		int widget = place(TimeWidgetFlip.class, R.layout.time_widget_flip);
		assertArrayEquals(new int[] { R.drawable.num_0, R.drawable.num_0, R.drawable.num_5, R.drawable.num_9 }, digits(widget));

		tapRow(alarmSettings(), "use_widget_apm");
		assertArrayEquals(new int[] { R.drawable.num_1, R.drawable.num_2, R.drawable.num_5, R.drawable.num_9 }, digits(widget));
	}
}
