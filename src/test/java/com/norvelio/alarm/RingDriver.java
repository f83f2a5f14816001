package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.app;
import static com.norvelio.alarm.AlarmDriver.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Saved alarms and ringing screens for the ringing tests. */
final class RingDriver {

	private RingDriver() {
	}

	/**
	 * Saves an alarm row as SetAlarm writes it (a one-shot 07:05 alarm, enabled, silent, snooze
	 * 5 minutes, no auto-off, no puzzle, no SMS), with the given columns changed, in the table
	 * DatabaseHelper creates. Returns its _id.
	 */
	static int saveAlarm(String... columnsAndValues) {
		ContentValues v = new ContentValues();
		v.put("hour", "07");
		v.put("minutes", "05");
		v.put("days_of_week", "Never");
		v.put("alarm_time", 0);
		v.put("enabled", "true");
		v.put("message", "");
		v.put("vibrate", "false");
		v.put("alert", "Off");
		v.put("volume", "5");
		v.put("snooze", "0");
		v.put("vib_type", "false");
		v.put("sms_check", "false");
		v.put("sms_phone_no", "");
		v.put("sms_contents", "");
		v.put("snooze_real", "1");
		v.put("vib_real", "0");
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			if (columnsAndValues[i].equals("alarm_time")) {
				v.put("alarm_time", Integer.parseInt(columnsAndValues[i + 1]));
			} else {
				v.put(columnsAndValues[i], columnsAndValues[i + 1]);
			}
		}
		DatabaseHelper helper = new DatabaseHelper(app(), "alarm.db");
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert("ALARM", null, v);
		helper.close();
		return (int) id;
	}

	static Intent withKey(Class<? extends Activity> cls, int key) {
		return new Intent(app(), cls).putExtra("key", key);
	}

	/** Opens an alert screen for the key, as AlarmReceiver starts it. */
	static <T extends Activity> ActivityController<T> ring(Class<T> cls, int key) {
		ActivityController<T> c = Robolectric.buildActivity(cls, withKey(cls, key)).setup();
		idle();
		return c;
	}

	static void sendKill() {
		app().sendBroadcast(new Intent("com.norvelio.alarm.ALARM_ALERT_KILL"));
		idle();
	}

	/** The actions of every broadcast the app has sent so far. */
	static List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}
}
