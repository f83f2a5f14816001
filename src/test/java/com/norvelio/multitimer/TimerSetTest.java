package com.norvelio.multitimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.timer.TimerOffTimeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** TimerSet's auto-off picker gets the timer's own auto-off value and brings the choice back. */
@RunWith(RobolectricTestRunner.class)
public class TimerSetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private TimerSet edit(long id) {
		Intent intent = new Intent(app, TimerSet.class).putExtra("_id", id).putExtra("mode", 1);
		return Robolectric.buildActivity(TimerSet.class, intent).setup().get();
	}

	private ShadowActivity.IntentForResult openOffTime(TimerSet set) {
		set.findViewById(R.id.off_time_main).performClick();
		return shadowOf(set).getNextStartedActivityForResult();
	}

	@Test
	public void autoOffPickerRoundTripsItsOwnValue() {
		TimerSet set = edit(2);
		ShadowActivity.IntentForResult pick = openOffTime(set);
		assertEquals(TimerOffTimeList.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(0, pick.intent.getIntExtra("timer_off_time", -1));

		TimerOffTimeList list = Robolectric.buildActivity(TimerOffTimeList.class, pick.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.timer_repeat);
		rows.performItemClick(rows.getChildAt(5), 5, 5);
		list.findViewById(R.id.okBtn).performClick();
		shadowOf(set).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("5 minutes", ((TextView) set.findViewById(R.id.timer_auto_off_sub)).getText().toString());
		set.findViewById(R.id.save_btn).performClick();

		TimersDbAdapter db = new TimersDbAdapter(app);
		db.open();
		Cursor c = db.fetchOne(2);
		assertEquals(5, c.getInt(c.getColumnIndexOrThrow("auto_off_time")));
		// repeat is a different setting and stays as it was
		assertEquals(7, c.getInt(c.getColumnIndexOrThrow("repeat")));

		// opening the picker again starts from the stored value
		ShadowActivity.IntentForResult again = openOffTime(edit(2));
		assertEquals(5, again.intent.getIntExtra("timer_off_time", -1));
		TimerOffTimeList reopened = Robolectric.buildActivity(TimerOffTimeList.class, again.intent).setup().get();
		assertEquals(5, ((ListView) reopened.findViewById(R.id.timer_repeat)).getCheckedItemPosition());
		reopened.findViewById(R.id.cancelBtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened).getResultCode());
	}
}
