/*
 * Robolectric tests of TimerSet, the screen for adding and editing a timer, each acting through
 * its views and the activity results it receives. edit() opens the screen in mode 1 for a stored
 * row. openOffTime() taps the auto-off row and returns the TimerOffTimeList request, whose result
 * is passed back by hand because Robolectric does not route results between activities built on
 * their own. The tests then check the values saved to the timers database, that a new timer's
 * picked time survives a recreate, and which tone the volume preview plays.
 */
package com.norvelio.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.timer.TimerOffTimeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** TimerSet's auto-off picker gets the timer's own auto-off value and brings the choice back. */
@RunWith(RobolectricTestRunner.class)
public class TimerSetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private TimerSet edit(long id) {
		// Mode 1 with "_id" opens the screen on an existing row, as TimerMain does when a row is
		// tapped.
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
		// The picker gets the timer's stored auto-off value, 0 for timer 2, in the
		// "timer_off_time" extra. The −1 default tells a missing extra apart from 0.
		assertEquals(0, pick.intent.getIntExtra("timer_off_time", -1));

		TimerOffTimeList list = Robolectric.buildActivity(TimerOffTimeList.class, pick.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.timer_repeat);
		// Clicking position 5 selects the value 5, shown as "5 minutes".
		rows.performItemClick(rows.getChildAt(5), 5, 5);
		list.findViewById(R.id.okBtn).performClick();
		shadowOf(set).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("5 minutes", ((TextView) set.findViewById(R.id.timer_auto_off_sub)).getText().toString());
		set.findViewById(R.id.save_btn).performClick();

		TimersDbAdapter db = new TimersDbAdapter(app);
		db.open();
		Cursor c = db.fetchOne(2);
		// Saving writes the picked value to auto_off_time.
		assertEquals(5, c.getInt(c.getColumnIndexOrThrow("auto_off_time")));
		// repeat is a different setting and stays as it was
		assertEquals(7, c.getInt(c.getColumnIndexOrThrow("repeat")));

		// opening the picker again starts from the stored value
		ShadowActivity.IntentForResult again = openOffTime(edit(2));
		assertEquals(5, again.intent.getIntExtra("timer_off_time", -1));
		TimerOffTimeList reopened = Robolectric.buildActivity(TimerOffTimeList.class, again.intent).setup().get();
		// The reopened picker checks the row that matches the stored value.
		assertEquals(5, ((ListView) reopened.findViewById(R.id.timer_repeat)).getCheckedItemPosition());
		reopened.findViewById(R.id.cancelBtn).performClick();
		// Cancel returns RESULT_CANCELED, so a caller keeps its current value.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened).getResultCode());
	}

	@Test
	public void newTimerWithOnlyTheModeExtraKeepsItsTimeWhenRebuiltAndIsInserted() {
		ActivityController<TimerSet> controller = Robolectric.buildActivity(TimerSet.class,
				new Intent(app, TimerSet.class).putExtra("mode", 0)).setup();
		TimerSet set = controller.get();
		set.findViewById(R.id.time_main).performClick();
		Intent picked = new Intent().putExtra("hour", 0).putExtra("minute", 2).putExtra("second", 1);
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

		// rotated
		set = controller.recreate().get();
		assertEquals("00:02:01", ((TextView) set.findViewById(R.id.timer_time_sub)).getText().toString());
		set.findViewById(R.id.save_btn).performClick();
		assertTrue(set.isFinishing());
		TimersDbAdapter db = new TimersDbAdapter(app);
		db.open();
		// The insert takes id 3, after the two seed rows, and stores 2 × 60 + 1 = 121 s.
		Cursor c = db.fetchOne(3);
		assertEquals(121, c.getInt(c.getColumnIndexOrThrow("seconds")));
	}

	@Test
	public void volumePreviewOfANewTimerPlaysTheChosenTone() {
		// The system default ringtone is set to a different URI, so the preview can be shown to
		// use the chosen tone and not the default.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		// Registering the chosen tone lets the shadow player prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TimerSet set = Robolectric.buildActivity(TimerSet.class, new Intent(app, TimerSet.class)).setup().get();

		set.findViewById(R.id.ringtone_main).performClick();
		// The first dialog item opens the system ringtone picker, and its result returns the
		// chosen URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadowOf(set).getNextStartedActivityForResult().intent;
		shadowOf(set).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));

		SeekBar volume = (SeekBar) set.findViewById(R.id.timer_volume_seekbar);
		// Touching the volume bar starts a preview in the "mp" field, which is read by reflection.
		shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
		MediaPlayer preview = ReflectionHelpers.getField(set, "mp");
		assertEquals(DataSource.toDataSource(app, chosen), shadowOf(preview).getDataSource());
		// Ends the touch so the preview stops before the test ends.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
	}
}
