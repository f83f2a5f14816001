/*
 * Drives the calendar settings screen under Robolectric and checks each tap or dialog choice.
 * Every choice must be written to Shared storage at once and shown in its row's subtitle, and a
 * newly built screen must read those stored values back. Each helper clicks or commits and then
 * drains the main looper, so dialog callbacks and posted work run before the assertions read
 * state.
 */
package com.norvelio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {

	private static void idle() {
		// Click and dialog handlers may post work to the main looper, so assertions made without
		// running it could read stale views or preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(CalendarSettings s, int id) {
		s.findViewById(id).performClick();
		idle();
	}

	private static String text(CalendarSettings s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Opens a size or count row, taps one entry of its list and presses OK. */
	private static void pick(CalendarSettings s, int group, int position) {
		click(s, group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Passing the position as both position and id only selects the row; the positive button
		// below commits the choice.
		dialog.getListView().performItemClick(null, position, position);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void everyChoiceIsStoredInSharedAtOnceAndShown() {
		CalendarSettings s = Robolectric.buildActivity(CalendarSettings.class).setup().get();
		Shared shared = new Shared(RuntimeEnvironment.getApplication());

		// The text size row first expands its hidden panel; the day text row inside it is used
		// only after that panel is visible.
		click(s, R.id.text_size_groub);
		assertEquals(View.VISIBLE, s.findViewById(R.id.text_size_view).getVisibility());
		pick(s, R.id.day_text_groub, 9);
		assertEquals("14.0", shared.getString("day_text_size", ""));
		assertEquals("14", text(s, R.id.day_text_sub));

		// The base-date row stays disabled until the work-day box is checked, so the order of
		// these taps matters.
		assertFalse(s.findViewById(R.id.work_base_date_group).isEnabled());
		click(s, R.id.work_day_groub);
		assertTrue(shared.getBoolean("set_work_day_check", false));
		assertTrue(s.findViewById(R.id.work_base_date_group).isEnabled());

		click(s, R.id.work_base_date_group);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based; month 0 is stored and shown as month 1, as the
		// assertions expect.
		date.updateDate(2024, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024.1.15", shared.getString("base_work_day", ""));
		assertEquals("2024.1.15", text(s, R.id.work_base_date_sub));

		// List positions 2 and 1 come back as stored counts "3" and "2", so the stored count is
		// the position plus one.
		pick(s, R.id.work_day_cnt_group, 2);
		pick(s, R.id.close_day_cnt_group, 1);
		assertEquals("3", shared.getString("work_day", ""));
		assertEquals("2", shared.getString("close_day", ""));

		// reopened, the screen shows what is stored
		CalendarSettings again = Robolectric.buildActivity(CalendarSettings.class).setup().get();
		assertEquals("14", text(again, R.id.day_text_sub));
		assertTrue(((CheckedTextView) again.findViewById(R.id.work_day_check)).isChecked());
		assertEquals("2024.1.15", text(again, R.id.work_base_date_sub));
		assertEquals("3", text(again, R.id.work_day_cnt_sub));
		assertEquals("2", text(again, R.id.close_day_cnt_sub));

		// Unchecking the work-day box disables its dependent rows again; reading with a default of
		// true proves false was really written.
		click(again, R.id.work_day_groub);
		assertFalse(shared.getBoolean("set_work_day_check", true));
		assertFalse(again.findViewById(R.id.work_day_cnt_group).isEnabled());
	}
}
