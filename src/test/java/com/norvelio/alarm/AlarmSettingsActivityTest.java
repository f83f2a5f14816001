/*
 * Drives the alarm settings screen under Robolectric by tapping its preference rows and dialog
 * entries, then checks what was written to the "alarm_noti" and "alarm_vibrate_type" preference
 * files and which broadcasts the app sent. open builds a fresh activity each time. tap finds a row
 * by its key and clicks it by list position. broadcasts collects the action of every intent the
 * shadow application recorded. Opening the screen a second time checks that stored choices come
 * back as the checkbox state and the colour summaries.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Deprecation is suppressed because the tests use the framework preference classes from
 * android.preference.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsActivityTest {

	private AlarmSettingsActivity open() {
		AlarmSettingsActivity a = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps the row of the preference with this key. */
	private static void tap(AlarmSettingsActivity a, String key) {
		PreferenceScreen screen = a.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (key.equals(screen.getPreference(i).getKey())) {
				// The preference's index in the screen is used as the list position, which holds
				// only while the list shows the screen's preferences in order with no row before
				// them. The view is null because the click only needs the position and id.
				a.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// An unknown key fails the test instead of doing nothing, for example when a row is not
		// shown for the current locale.
		throw new AssertionError("no row " + key);
	}

	private static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void theChoicesAreStoredInTheAlarmNotiPreferences() {
		AlarmSettingsActivity a = open();
		// The snooze duration and vibrate type rows are expected to be absent from the default
		// screen; the last test adds the vibrate row by hand.
		assertNull(a.findPreference("snooze_duration"));
		assertNull(a.findPreference("vibrate_type_setting"));

		// Each tap flips a checkbox from its default, so the notification ends false and widget
		// AM/PM and system sound end true, as asserted below.
		tap(a, "use_alarm_noti");
		tap(a, "use_widget_apm");
		tap(a, "use_system_sound");
		tap(a, "widget_time_color");
		// Picks entry 4 of the colour dialog; the index itself is stored, and the reopened screen
		// shows its name, "Blue", as the summary.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
		idle();

		SharedPreferences p = app().getSharedPreferences("alarm_noti", 0);
		assertFalse(p.getBoolean("com.norvelio.alarm.USE_ALARM_NOTI", true));
		assertTrue(p.getBoolean("com.norvelio.alarm.WIDGET_USE_APM", false));
		assertTrue(p.getBoolean("com.norvelio.alarm.USE_SYSTEM_SOUND", false));
		assertEquals(4, p.getInt("widget_time_color", -1));
		// Changing the widget colour is expected to send the widget update broadcast.
		assertTrue(broadcasts().contains("com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"));

		// opened again, the screen shows what was stored
		AlarmSettingsActivity again = open();
		assertFalse(((CheckBoxPreference) again.findPreference("use_alarm_noti")).isChecked());
		assertEquals("Blue", again.findPreference("widget_time_color").getSummary().toString());
		// The alarm time colour row was never touched, so its summary shows the default, "Gray".
		assertEquals("Gray", again.findPreference("widget_alarm_time_color").getSummary().toString());
	}

	@Test
	public void turningTheNotificationBackOnAsksForTheNextAlarm() {
		AlarmSettingsActivity a = open();
		tap(a, "use_alarm_noti");
		// Clearing the recorded broadcasts after the first tap leaves only what the second tap
		// sends, so get(0) below is the first broadcast sent on turning the notification back on.
		shadowOf(app()).clearBroadcastIntents();
		tap(a, "use_alarm_noti");
		assertTrue(app().getSharedPreferences("alarm_noti", 0).getBoolean("com.norvelio.alarm.USE_ALARM_NOTI", false));
		assertEquals("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE", broadcasts().get(0));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void theLunarColourRowIsShownForKorean() {
		assertNotNull(open().findPreference("widget_lunar_color"));
	}

	@Test
	public void okWithoutATapKeepsTheSavedVibrateTypeAfterACancelledPick() {
		// Type 3 is stored before the screen opens, so it is the saved value that an OK without a
		// row tap must keep.
		app().getSharedPreferences("alarm_vibrate_type", 0).edit().putInt("vibrate_type", 3).commit();
		AlarmSettingsActivity a = open();
		// the row as the settings file declares it
		VibrationTypeListPreference v = new VibrationTypeListPreference(a, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.entries, "@array/vibrate_values")
				.addAttribute(android.R.attr.entryValues, "@array/vibrate_type_setting_values").build());
		// The key must match what tap searches for. Setting the activity as change listener lets
		// it handle the pick as it would for a row declared in the settings file.
		v.setKey("vibrate_type_setting");
		v.setOnPreferenceChangeListener(a);
		a.getPreferenceScreen().addPreference(v);
		idle();

		tap(a, "vibrate_type_setting");
		// Row 1 is selected and then discarded with Cancel; the second dialog is confirmed with OK
		// without touching any row.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		tap(a, "vibrate_type_setting");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(3, app().getSharedPreferences("alarm_vibrate_type", 0).getInt("vibrate_type", -1));
		// Stored type 3 shows as "Slow", the same label SetAlarmTest sees for row 3 of the vibrate
		// type list.
		assertEquals("Slow", v.getSummary().toString());
	}
}
