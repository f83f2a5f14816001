/*
 * Drives the alarm editor, opened from the alarm tab, through each picker it starts for a result,
 * then saves and checks the ALARM rows and the scheduled alarms. The helpers open a picker from a
 * form row, tap a list row, press OK and hand the result back, so the form and then the database
 * see the value as a user would set it. Further tests cover the no-tone prompt, a disabled alarm,
 * Chinese day names read back on edit, restoring the alarm volume on back, and stopping a held
 * time button's repeat.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelio.calendar.SnoozeDurationList;
import com.norvelio.stopwatch.R;
import com.norvelio.timer.VibrateTypeList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {

	@Before
	public void setUp() {
		grantInstallPermissions();
	}

	/** The editor is reached from the alarm tab, which creates the ALARM table. */
	private SetAlarm newAlarm() {
		AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
		click(main, R.id.add_alarm_btn);
		return openSetAlarm(main).get();
	}

	private static String text(SetAlarm s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static void saveWithoutTone(SetAlarm s) {
		click(s, R.id.save_btn);
		// With no tone chosen, the save asks first; the negative button saves anyway, and the
		// editor must then finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(s.isFinishing());
	}

	/** Opens a list picker from a form row, taps a row of it and presses OK. */
	private static void pickFromList(SetAlarm s, int group, Class<? extends android.app.Activity> cls,
			int listId, int position) {
		click(s, group);
		android.app.Activity picker = startedForResult(s, cls);
		pickListRow((ListView) picker.findViewById(listId), position);
		click(picker, R.id.okBtn);
		handBack(s, picker);
	}

	@Test
	public void thePickersHandTheirValuesBackIntoTheFormAndTheSave() {
		SetAlarm s = newAlarm();

		// time: the hour and minute lists inside the time picker
		click(s, R.id.alarm_time_group);
		AlarmTimeZoneSettings time = startedForResult(s, AlarmTimeZoneSettings.class);
		click(time, R.id.input_hour);
		TimeComboList hours = startedForResult(time, TimeComboList.class);
		// Row 7 of the hour list is hour 07 and row 30 of the minute list is minute 30, giving
		// "07:30".
		pickListRow((ListView) hours.findViewById(R.id.vibrate_type), 7);
		click(hours, R.id.okBtn);
		handBack(time, hours);
		click(time, R.id.input_minute);
		TimeComboList minutes = startedForResult(time, TimeComboList.class);
		pickListRow((ListView) minutes.findViewById(R.id.vibrate_type), 30);
		click(minutes, R.id.okBtn);
		handBack(time, minutes);
		// The time picker's OK button id is OkBtn, unlike okBtn in the list pickers.
		click(time, R.id.OkBtn);
		handBack(s, time);
		assertEquals("07:30", text(s, R.id.time_sub));

		// days: every day
		click(s, R.id.alarm_repeat_group);
		RepeatActivity repeat = startedForResult(s, RepeatActivity.class);
		// check_all ticks all seven days, stored as mask 127 with the text "Every day".
		click(repeat, R.id.check_all);
		click(repeat, R.id.save_btn);
		handBack(s, repeat);
		assertEquals("Every day", text(s, R.id.repeat_sub));

		// Row 4 of the auto-off list reads "1 minute".
		pickFromList(s, R.id.alarm_off_time_group, AlarmOffTimeList.class, R.id.timer_repeat, 4);
		assertEquals("1 minute", text(s, R.id.alarm_off_time_sub));

		// The stored values are list indexes: auto-off row 4 lands in the snooze column and snooze
		// row 2 in snooze_real, as asserted below.
		pickFromList(s, R.id.snooze_duration_group, SnoozeDurationList.class, R.id.timer_repeat, 2);
		assertEquals("10 minutes", text(s, R.id.snooze_duration_sub));

		// The vibrate type row stays hidden until the vibrate row is tapped to switch vibration
		// on.
		assertEquals(View.GONE, s.findViewById(R.id.alarm_vib_type_group).getVisibility());
		click(s, R.id.alarm_vib_group);
		assertEquals(View.VISIBLE, s.findViewById(R.id.alarm_vib_type_group).getVisibility());
		// Row 3 of the vibrate type list is "Slow" and is stored as vib_real 3, with vibrate
		// "true".
		pickFromList(s, R.id.alarm_vib_type_group, VibrateTypeList.class, R.id.vibrate_type, 3);
		assertEquals("Slow", text(s, R.id.alarm_vib_type_sub));

		saveWithoutTone(s);

		assertEquals(Arrays.asList("07"), column("hour"));
		assertEquals(Arrays.asList("30"), column("minutes"));
		assertEquals(Arrays.asList("Every day"), column("days_of_week"));
		assertEquals(Arrays.asList("127"), column("alarm_time"));
		assertEquals(Arrays.asList("4"), column("snooze"));
		assertEquals(Arrays.asList("2"), column("snooze_real"));
		assertEquals(Arrays.asList("true"), column("vibrate"));
		assertEquals(Arrays.asList("3"), column("vib_real"));

		// every day: one repeating alarm, a day apart
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsFor(Integer.parseInt(column("_id").get(0)));
		assertEquals(1, scheduled.size());
		assertEquals(nextOccurrence(7, 30).getTimeInMillis(), scheduled.get(0).triggerAtTime);
		// 86400000 ms is one day, the same as AlarmManager.INTERVAL_DAY.
		assertEquals(86400000L, scheduled.get(0).interval);
	}

	@Test
	public void withNoToneTheSaveAsksAndOkReturnsToTheToneChoice() {
		SetAlarm s = newAlarm();
		click(s, R.id.save_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// OK on the prompt writes no row and opens the tone chooser instead, so the user can pick
		// a tone before saving.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, column("_id").size());

		// the tone chooser is open: the user picks music, and the music list hands back nothing
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser != ask);
		// Entry 1 of the chooser opens the music picker; OK with no row picked leaves the tone as
		// "Silent", stored as "Off".
		chooser.getListView().performItemClick(null, 1, 1);
		idle();
		MusicRingtone music = startedForResult(s, MusicRingtone.class);
		click(music, R.id.okBtn);
		handBack(s, music);
		assertEquals("Silent", text(s, R.id.alarm_tone_sub));

		// a tone is set now, so the save goes through at once
		click(s, R.id.save_btn);
		// With a tone now set, the save finishes at once without a prompt.
		assertTrue(s.isFinishing());
		assertEquals(Arrays.asList("Off"), column("alert"));
	}

	@Test
	public void anAlarmSavedTurnedOffIsNotScheduled() {
		SetAlarm s = newAlarm();
		// Tapping the on/off row turns the new alarm off; saved disabled, it must get no alarm
		// manager entry.
		click(s, R.id.alarm_turn_group);
		saveWithoutTone(s);
		assertEquals(Arrays.asList("false"), column("enabled"));
		assertEquals(0, alarms().size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseDayNamesAreReadBackWhenTheAlarmIsEdited() {
		SetAlarm s = newAlarm();
		// Days 0 and 2 are Monday and Wednesday, shown as their Chinese names joined by ", ".
		setDays(s, 0, 2);
		assertEquals("星期一, 星期三", text(s, R.id.repeat_sub));
		saveWithoutTone(s);
		int id = Integer.parseInt(column("_id").get(0));

		// scheduled for the next Monday or Wednesday
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarmsFor(id).get(0).triggerAtTime);
		int dow = when.get(Calendar.DAY_OF_WEEK);
		assertTrue(dow == Calendar.MONDAY || dow == Calendar.WEDNESDAY);

		// Mode 1 with alarmId opens the editor on the stored row, so the repeat picker must
		// receive the days parsed back from the Chinese text.
		SetAlarm edit = Robolectric.buildActivity(SetAlarm.class,
				new Intent().putExtra("mode", 1).putExtra("alarmId", id)).setup().get();
		idle();
		click(edit, R.id.alarm_repeat_group);
		Intent repeat = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The array starts on Monday, so Monday and Wednesday are indexes 0 and 2.
		assertArrayEquals(new boolean[] { true, false, true, false, false, false, false },
				repeat.getBooleanArrayExtra("day_of_week"));
	}

	@Test
	public void theBackKeyPutsTheAlarmVolumeBack() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		SetAlarm s = newAlarm();
		// Opening the editor is expected to raise the alarm stream to its maximum; back must
		// restore 3.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		s.onBackPressed();
		assertTrue(s.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	/** The hour shown stays put while the test waits a few repeat periods. */
	private static void assertStill(TextView hour) throws InterruptedException {
		// Two half-second waits, each followed by draining pending work. If the repeat were still
		// running, the hour text would differ between the two reads.
		Thread.sleep(500);
		idle();
		String shown = hour.getText().toString();
		Thread.sleep(500);
		idle();
		assertEquals(shown, hour.getText().toString());
	}

	@Test
	public void aHeldTimeButtonStopsRepeatingWhenTheTouchEndsOrTheScreenCloses() throws Exception {
		SetAlarm s = newAlarm();
		click(s, R.id.alarm_time_group);
		ActivityController<AlarmTimeZoneSettings> c = Robolectric.buildActivity(AlarmTimeZoneSettings.class,
				shadowOf(s).getNextStartedActivityForResult().intent).setup();
		View up = c.get().findViewById(R.id.hour_up_btn);
		TextView hour = (TextView) c.get().findViewById(R.id.input_hour);

		// a second long press before the first is let go, then the finger lifts
		up.performLongClick();
		up.performLongClick();
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertStill(hour);

		// the system takes the touch away
		up.performLongClick();
		// ACTION_CANCEL must stop the repeat just as ACTION_UP does.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertStill(hour);

		// the screen closes while the button is held
		up.performLongClick();
		// Destroying the screen while the button is held must also stop the repeat; assertStill
		// then checks that no pending step still changes the hour.
		c.pause().stop().destroy();
		assertStill(hour);
	}
}
