/*
 * Lists every row of the ALARM table in alarm.db, ordered by hour and minutes. The list is
 * reloaded on each onResume, so changes made by SetAlarm or the alert screens show when the tab
 * returns. A tap opens SetAlarm in mode 1 with the row's id, and the add button opens it in mode
 * 0. A confirmed long press cancels both PendingIntents of the row and then deletes it. dbHelper
 * is opened and closed around each read or write.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

import java.util.ArrayList;

/**
 * The alarm tab: lists the saved alarms, opens SetAlarm to add or edit one, deletes one after a
 * long press and opens the alarm settings. The row toggle is handled by AlarmAdapter.
 */
public class AlarmMainActivity extends Activity implements StaticVariable {
	private final String TAG = "AlarmMainActivity";

	private ListView alarm_list;
	private Button add_alarm_btn, alarm_settings_btn;
	private AlarmAdapter alarmAdapter;
	private ArrayList<Alarm> alarms = new ArrayList<Alarm>();
	private DatabaseHelper dbHelper;

	/** Snooze PendingIntents use the alarm id plus this, as in the alert screens. */
	private final int SNOOZE_REQUEST_CODE = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_main);

		// ALARM 테이블 생성 (SetAlarm / AlarmAdapter 는 파일만 연다)
		dbHelper = new DatabaseHelper(this, "alarm.db");
		dbHelper.getWritableDatabase();
		// Closed right away; only the side effect of opening is needed here.
		dbHelper.close();

		alarm_list = (ListView) findViewById(R.id.alarm_list);
		alarm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's list, which load_alarms builds from alarms.
				Alarm alarm = alarmAdapter.getItem(position);
				Intent intent = new Intent(AlarmMainActivity.this, SetAlarm.class);
				intent.putExtra("mode", 1);
				intent.putExtra("alarmId", alarm.getId());
				startActivity(intent);
			}
		});
		alarm_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Alarm alarm = alarmAdapter.getItem(position);
				new AlertDialog.Builder(AlarmMainActivity.this)
						.setTitle(R.string.delete_title)
						.setMessage(R.string.delete_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								delete_alarm(alarm.getId());
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		add_alarm_btn = (Button) findViewById(R.id.add_alarm_btn);
		add_alarm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmMainActivity.this, SetAlarm.class);
				intent.putExtra("mode", 0);
				startActivity(intent);
			}
		});

		alarm_settings_btn = (Button) findViewById(R.id.alarm_settings_btn);
		alarm_settings_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AlarmMainActivity.this, AlarmSettingsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SetAlarm returns no result and the alert screens change rows, so the list is read again.
		load_alarms();
	}

	void load_alarms() {
		// Cleared first, so each reload holds only the current rows, without duplicates.
		alarms.clear();
		SQLiteDatabase databse = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = databse.rawQuery(
					"SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real FROM ALARM ORDER BY hour, minutes",
					null);
			// An empty table leaves alarms empty, and the list shows no rows.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					alarms.add(new Alarm(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getInt(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16)));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		Log.d(TAG, "alarms : " + alarms.size());

		// A new adapter is built each time, bound to the refilled alarms list.
		alarmAdapter = new AlarmAdapter(this, R.layout.alarm_row, alarms);
		alarm_list.setAdapter(alarmAdapter);
	}

	/**
	 * Cancels the alarm and its snooze, deletes the row, tells the next-alarm display and reloads
	 * the list.
	 */
	void delete_alarm(int _id) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intent.putExtra("key", _id);
		// Cancel matches on action and request code; extras are not part of PendingIntent
		// matching, so the key extra does not affect which alarm is cancelled.
		am.cancel(PendingIntent.getBroadcast(this, _id, intent, 0));
		// The snooze uses the id plus 10000, as in AlarmAlert.snooze.
		am.cancel(PendingIntent.getBroadcast(this, _id + SNOOZE_REQUEST_CODE, intent, 0));

		SQLiteDatabase databse = dbHelper.getWritableDatabase();
		databse.delete("ALARM", "_id=?", new String[] { String.valueOf(_id) });
		dbHelper.close();

		// Refreshes the next-alarm display, since the deleted row may have been the next one.
		sendBroadcast(new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE"));

		// Reloads the list so the deleted row disappears.
		load_alarms();
	}
}
