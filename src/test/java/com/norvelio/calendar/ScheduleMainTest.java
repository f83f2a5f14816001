/*
 * Exercises the month grid screen: its heading, and where the first day of the month falls as it
 * moves by months. It also checks a saved schedule and lunar date appearing in a day cell, day
 * taps opening that day's list, and the cell height on one screen size. Helpers find a cell by the
 * day text the adapter puts in it and change months through the heading's date picker. setUp
 * resets the database singleton so each test sees only its own schedules.
 */
package com.norvelio.calendar;

import static com.norvelio.calendar.ScheduleDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleMainTest {

	private ScheduleMain month;

	@Before
	public void setUp() throws Exception {
		forgetDatabase();
	}

	private ScheduleMain openMonth() {
		month = Robolectric.buildActivity(ScheduleMain.class).setup().get();
		idle();
		return month;
	}

	private String title() {
		return ((TextView) month.findViewById(R.id.monthText)).getText().toString();
	}

	/** The grid cell that shows the given day of the month. */
	private View cell(int day) {
		// Each cell is built fresh through the adapter rather than read from the laid-out grid, so
		// this works even for cells not on screen.
		GridView grid = (GridView) month.findViewById(R.id.monthView);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.day)).getText().toString().equals("" + day))
				return cell;
		}
		// Fails loudly when no cell shows the day, instead of returning null.
		throw new AssertionError("no cell for day " + day);
	}

	private void showMonth(int year, int monthOfYear) {
		click(month, R.id.monthText);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker month is zero-based, so callers pass a one-based month and the day is fixed
		// at 1.
		picker.updateDate(year, monthOfYear - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the day's cell; the month opens that day's schedule list. */
	private ScheduleListDialog tap(int day) {
		GridView grid = (GridView) month.findViewById(R.id.monthView);
		// The loop has no bound and ends only when an adapter item equals the day's text.
		for (int i = 0; ; i++)
			if (("" + day).equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
				// Tapping a day starts its schedule list for a result; the helper builds that
				// activity and returns it.
				return startedForResult(month, ScheduleListDialog.class);
			}
	}

	private String firstItem(int day) {
		return ((TextView) cell(day).findViewById(R.id.item1)).getText().toString();
	}

	private int firstCell() {
		GridView grid = (GridView) month.findViewById(R.id.monthView);
		for (int i = 0; ; i++)
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.day)).getText().toString().equals("1"))
				return i;
	}

	private static String heading(Calendar c) {
		// Builds the expected heading as year, a dot and space, then the month padded to two
		// digits; month index 2 of 2030 gives "2030. 03".
		return c.get(Calendar.YEAR) + ". " + String.format("%02d", c.get(Calendar.MONTH) + 1);
	}

	@Test
	public void theGridShowsTheCurrentMonthAndMovesByMonths() {
		openMonth();
		Calendar first = new GregorianCalendar();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(heading(first), title());
		// The first day's cell index is DAY_OF_WEEK minus one: a month starting on Sunday (1)
		// begins at cell 0, and one starting on Saturday (7) begins at cell 6.
		assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1, firstCell());

		click(month, R.id.monthNext);
		// first moves in step with the grid, so each heading and offset check compares the same
		// month.
		first.add(Calendar.MONTH, 1);
		assertEquals(heading(first), title());
		assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1, firstCell());

		click(month, R.id.monthPrevious);
		click(month, R.id.monthPrevious);
		first.add(Calendar.MONTH, -2);
		assertEquals(heading(first), title());
		assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1, firstCell());
	}

	@Test
	@Config(qualifiers = "ko")
	public void aStoredScheduleShowsOnItsDayWithTheLunarDateInKorean() {
		// The schedule is stored before the month opens, so the grid must load it from the
		// database.
		addSchedule("Dentist", "10", "30");		// 2030.3.7
		openMonth();
		click(month, R.id.monthText);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month 2 is the third month, matching DAY.
		picker.updateDate(2030, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("2030. 03", title());
		View day = cell(7);
		assertEquals("Dentist", ((TextView) day.findViewById(R.id.item1)).getText().toString());
		assertEquals("2.4", ((TextView) day.findViewById(R.id.lunar_day)).getText().toString());
		assertEquals("", ((TextView) cell(8).findViewById(R.id.item1)).getText().toString());
	}

	@Test
	public void aScheduleOnNovemberFirstIsNotTakenForJanuaryEleventh() {
		openMonth();
		showMonth(2030, 11);
		ScheduleListDialog list = tap(1);
		click(list, R.id.select_add_schedule);
		SetSchedule s = startedForResult(list, SetSchedule.class);
		type(s, R.id.schedule_title, "Dentist");
		click(s, R.id.save_btn);
		handBack(list, s);
		assertEquals(1, scheduleList(list).getCount());
		assertEquals("Dentist", firstItem(1));

		showMonth(2030, 1);
		assertEquals("", firstItem(11));
		// Tapping day 11 must also open an empty list, so the day list's own query keeps the two
		// days apart as well.
		assertEquals(0, scheduleList(tap(11)).getCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxxhdpi")
	public void onAScreen2560PixelsHighACellIs315PixelsHigh() {
		openMonth();
		assertEquals(315, cell(1).getLayoutParams().height);
	}
}
