/*
 * Edits one calendar schedule row and saves it through DBUtil. onCreate reads the "mode" extra:
 * modify mode loads the row by its _id, and any other value takes the insert path, which parses
 * the "day" extra and fills in defaults. Each picker writes its choice into a field, and
 * onActivityResult or the date listener then calls show_values, which redraws every summary from
 * those fields. Saving writes all columns, then either hands DBUtil.setScheduleAlarm a Schedule
 * built from the same strings or cancels the alarm for the row's key.
 */
package com.norvelio.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvelio.alarm.AlarmOffTimeList;
import com.norvelio.alarm.AlarmTimeZoneSettings;
import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 일정 추가 / 수정 화면.
 * 추가: ScheduleListDialog가 "day"("Y.M.D")와 "date"("YYYYMMDD")를 보낸다.
 * 수정: ScheduleDetail이 "key"(_id)와 "mode"=1을 보낸다.
 * 저장하면 알람이 켜져 있을 때 일정 시각 - 미리 알림 시간에 SCHEDULE_ALERT를 맞추고, 꺼져 있으면 취소한다.
 */
public class SetSchedule extends Activity implements View.OnClickListener {

	private final String TAG = "SetSchedule";

	/**
	 * Any "mode" extra other than MODIFYMODE, including a missing one, follows the insert path.
	 */
	private final int INSERTMODE = 0;
	private final int MODIFYMODE = 1;

	/**
	 * Request codes are matched in onActivityResult. DATE_DIALOG_ID shares the value 1 with
	 * SET_TIME, but it is a showDialog id, so the two never meet.
	 */
	private final int SET_TIME = 1, ALARM_RINGTONE = 2, BEFORE_NOTI_ALARM = 3, REQUESTCODE_ALARM_OFF_TIME = 4,
			REQUESTCODE_SNOOZE_DURATION = 5;
	private final int DATE_DIALOG_ID = 1;

	private int mode = INSERTMODE;
	/**
	 * The row _id. It stays 0 on the insert path until save_values reads it back after the insert.
	 */
	private int key = 0;

	// 일정 날짜 (MONTH는 1-12)
	private int YEAR, MONTH, DATE;
	private String s_time = "";
	private String ringtone_title = "";
	private String ringtone_url = "";
	/**
	 * No control on this screen changes vib_type or repeat, so insert saves these defaults and
	 * modify writes the loaded values back unchanged.
	 */
	private String vib_type = "0";
	private String repeat = "";
	/**
	 * These three fields are indexes into the arrays below, and show_values reads arrays[index]
	 * with them, so stored or returned values must be within each array's length.
	 */
	private int noti_setting = 0;
	private int off_time_value = 0;
	private int snooze_duration_value = 0;

	private String[] before_noti_alarm_array = {};
	private String[] alarm_off_time_name_array = {};
	private String[] snooze_duration_entries_array = {};

	private EditText schedule_title, schedule_explanation, schedule_sms_phone_no, schedule_sms_contents;
	private TextView schedule_date_sub, schedule_time_sub, schedule_tone_sub, schedule_noti_sub,
			schedule_off_time_sub, schedule_snooze_sub;
	private CheckBox schedule_turn_check, schedule_vib_check, schedule_sms_check;
	private SeekBar schedule_volume;
	private Button save_btn, cancel_btn;

	private AudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_schedule);

		// The arrays are loaded before show_values, which indexes them.
		before_noti_alarm_array = getResources().getStringArray(R.array.before_noti_alarm);
		alarm_off_time_name_array = getResources().getStringArray(R.array.timer_off_time_name_value);
		snooze_duration_entries_array = getResources().getStringArray(R.array.snooze_duration_entries);
		// This must be set before init, which reads the alarm stream's maximum volume from it.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Widgets are bound before either branch, because both branches write into them.
		init();

		mode = getIntent().getIntExtra("mode", INSERTMODE);
		if (mode == MODIFYMODE) {
			key = getIntent().getIntExtra("key", 0);
			call_schedule_values(key);
		} else {
			// "2017.3.7" -> 2017, 3, 7
			String[] day = getIntent().getStringExtra("day").split("\\.");
			// The insert path requires the "day" extra with three numeric parts: a missing extra
			// makes split run on null, and a bad part makes parseInt throw.
			YEAR = Integer.parseInt(day[0]);
			MONTH = Integer.parseInt(day[1]);
			DATE = Integer.parseInt(day[2]);

			Calendar now = Calendar.getInstance();
			// For example, 9:05 becomes "09:05".
			s_time = twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE));
			schedule_turn_check.setChecked(true);
			ringtone_url = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
			ringtone_title = getString(R.string.schedule_default_tone);
			// The progress runs from 0 to the alarm stream maximum that init set, and starts at
			// the current alarm volume.
			schedule_volume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		}
		show_values();
	}

	private void init() {
		schedule_title = (EditText) findViewById(R.id.schedule_title);
		schedule_explanation = (EditText) findViewById(R.id.schedule_explanation);
		schedule_sms_phone_no = (EditText) findViewById(R.id.schedule_sms_phone_no);
		schedule_sms_contents = (EditText) findViewById(R.id.schedule_sms_contents);

		schedule_date_sub = (TextView) findViewById(R.id.schedule_date_sub);
		schedule_time_sub = (TextView) findViewById(R.id.schedule_time_sub);
		schedule_tone_sub = (TextView) findViewById(R.id.schedule_tone_sub);
		schedule_noti_sub = (TextView) findViewById(R.id.schedule_noti_sub);
		schedule_off_time_sub = (TextView) findViewById(R.id.schedule_off_time_sub);
		schedule_snooze_sub = (TextView) findViewById(R.id.schedule_snooze_sub);

		schedule_turn_check = (CheckBox) findViewById(R.id.schedule_turn_check);
		schedule_vib_check = (CheckBox) findViewById(R.id.schedule_vib_check);
		schedule_sms_check = (CheckBox) findViewById(R.id.schedule_sms_check);

		schedule_volume = (SeekBar) findViewById(R.id.schedule_volume);
		// The bar's range is the alarm stream's volume steps, so the saved progress is a stream
		// volume level.
		schedule_volume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

		((LinearLayout) findViewById(R.id.schedule_date_group)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.schedule_time_group)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.schedule_tone_group)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.schedule_noti_group)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.schedule_off_time_group)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.schedule_snooze_group)).setOnClickListener(this);

		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
	}

	// 수정 모드: 저장된 일정을 화면에 채운다
	void call_schedule_values(int s_Id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(CommonSQL.DATABASE_COLUMN_ID, String.valueOf(s_Id));
		HashMap<String, String> data = DBUtil.getInstance(this).qeuryForObject(CommonSQL.selectIdSchedule, params);

		// "2017. 03. 07" -> 2017, 3, 7
		String[] day = data.get(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE).replace(". ", ".").split("\\.");
		// For example, "2017. 03. 07" becomes "2017.03.07" and splits into "2017", "03" and "07".
		// parseInt then gives 2017, 3 and 7.
		YEAR = Integer.parseInt(day[0]);
		MONTH = Integer.parseInt(day[1]);
		DATE = Integer.parseInt(day[2]);

		schedule_title.setText(data.get(CommonSQL.DATABASE_COLUMN_TITLE));
		// Boolean.valueOf is true only for "true" in any case. Anything else, null included,
		// unchecks the box.
		schedule_turn_check.setChecked(Boolean.valueOf(data.get(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF)));
		s_time = data.get(CommonSQL.DATABASE_COLUMN_TIME);
		ringtone_title = data.get(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE);
		ringtone_url = data.get(CommonSQL.DATABASE_COLUMN_RINGTONE_URL);
		String volume = data.get(CommonSQL.DATABASE_COLUMN_VOLUME);
		// An empty stored volume shows as full volume. For example, with a maximum of 7 the
		// progress becomes 7.
		schedule_volume.setProgress(volume.equals("") ? schedule_volume.getMax() : Integer.parseInt(volume));
		schedule_vib_check.setChecked(Boolean.valueOf(data.get(CommonSQL.DATABASE_COLUMN_VIB)));
		vib_type = data.get(CommonSQL.DATABASE_COLUMN_VIB_TYPE);
		repeat = data.get(CommonSQL.DATABASE_COLUMN_REPEAT);
		// These parsed indexes later feed show_values directly, so a stored value outside the
		// arrays' range would throw there.
		noti_setting = Integer.parseInt(data.get(CommonSQL.DATABASE_COLUMN_NOTI_SETTING));
		off_time_value = Integer.parseInt(data.get(CommonSQL.DATABASE_COLUMN_FINISH_TIME));
		schedule_explanation.setText(data.get(CommonSQL.DATABASE_COLUMN_EXPLANATION));
		schedule_sms_check.setChecked(Boolean.valueOf(data.get(CommonSQL.DATABASE_COLUMN_SMS_CHECK)));
		schedule_sms_phone_no.setText(data.get(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO));
		schedule_sms_contents.setText(data.get(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS));
		snooze_duration_value = Integer.parseInt(data.get(CommonSQL.DATABASE_COLUMN_SNOOZE));
	}

	private void show_values() {
		schedule_date_sub.setText(dot_date());
		schedule_time_sub.setText(s_time);
		schedule_tone_sub.setText(ringtone_title);
		// Each lookup throws if the index is past the end of its array.
		schedule_noti_sub.setText(before_noti_alarm_array[noti_setting]);
		schedule_off_time_sub.setText(alarm_off_time_name_array[off_time_value]);
		schedule_snooze_sub.setText(snooze_duration_entries_array[snooze_duration_value]);
	}

	// "yyyy. MM. dd": 이번 달 목록(LIKE "yyyy. MM%")과 알람 계산이 이 형식을 읽는다
	private String dot_date() {
		// For example, 2017, 3 and 7 give "2017. 03. 07".
		return YEAR + ". " + twoDigits(MONTH) + ". " + twoDigits(DATE);
	}

	private static String twoDigits(int value) {
		// For example, 5 gives "05" and 12 gives "12".
		return (value > 9) ? ("" + value) : ("0" + value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_date_group:
			// onCreateDialog builds the dialog on the first call, and later calls reuse that
			// managed dialog.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.schedule_time_group:
			Intent time = new Intent(this, AlarmTimeZoneSettings.class);
			// The current "HH:mm" is passed in, and the result comes back as separate "hour" and
			// "minute" strings.
			time.putExtra("time", s_time);
			startActivityForResult(time, SET_TIME);
			break;
		case R.id.schedule_tone_group:
			Intent tone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			Uri existing = null;
			// An empty or "Off" URL passes a null existing URI, so no ringtone is preselected.
			if (!ringtone_url.equals("") && !ringtone_url.equalsIgnoreCase("Off")) {
				existing = Uri.parse(ringtone_url);
			}
			tone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
			// The picker shows no default entry but does show a silent entry, which returns a null
			// URI. onActivityResult handles that case.
			tone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
			tone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			tone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			tone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone));
			startActivityForResult(tone, ALARM_RINGTONE);
			break;
		case R.id.schedule_noti_group:
			Intent noti = new Intent(this, BeforeNotiAlarmTimeList.class);
			// The label text goes out, but the answer comes back as an index under "sendData".
			noti.putExtra("send_noti_alarm", before_noti_alarm_array[noti_setting]);
			startActivityForResult(noti, BEFORE_NOTI_ALARM);
			break;
		case R.id.schedule_off_time_group:
			Intent off_time = new Intent(this, AlarmOffTimeList.class);
			off_time.putExtra("alarm_off_time", off_time_value);
			startActivityForResult(off_time, REQUESTCODE_ALARM_OFF_TIME);
			break;
		case R.id.schedule_snooze_group:
			Intent snooze = new Intent(this, SnoozeDurationList.class);
			snooze.putExtra("snooze_duration_value", snooze_duration_value);
			startActivityForResult(snooze, REQUESTCODE_SNOOZE_DURATION);
			break;
		case R.id.save_btn:
			// save_values finishes its database writes and alarm call before the result is set and
			// the screen closes.
			save_values();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel_btn:
			// No result is set here, so the caller gets RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves every field unchanged and skips the redraw.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case SET_TIME:
			// For example, "7" and "5" become "07:05". A non-numeric value makes parseInt throw.
			s_time = twoDigits(Integer.parseInt(data.getStringExtra("hour"))) + ":"
					+ twoDigits(Integer.parseInt(data.getStringExtra("minute")));
			break;
		case ALARM_RINGTONE:
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// 무음을 고르면 null: "Off"로 저장 (ScheduleService는 "Off"면 소리를 내지 않는다)
			if (uri == null) {
				ringtone_url = "Off";
				ringtone_title = getString(R.string.silent_alarm_summary);
			} else {
				ringtone_url = uri.toString();
				try {
					// If the lookup fails, including a null Ringtone, the catch falls back to
					// using the URI string as the title.
					ringtone_title = RingtoneManager.getRingtone(this, uri).getTitle(this);
				} catch (Exception e) {
					ringtone_title = ringtone_url;
				}
			}
			break;
		case BEFORE_NOTI_ALARM:
			// A missing extra resets the choice to index 0.
			noti_setting = data.getIntExtra("sendData", 0);
			break;
		case REQUESTCODE_ALARM_OFF_TIME:
			off_time_value = data.getIntExtra("alarm_off_time", 0);
			break;
		case REQUESTCODE_SNOOZE_DURATION:
			snooze_duration_value = data.getIntExtra("snooze_duration_value", 0);
			break;
		}
		// All summaries are redrawn, not just the one that changed.
		show_values();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// DatePickerDialog counts months from 0, so March, stored as 3, is passed as 2.
			return new DatePickerDialog(this, mDateSetListener, YEAR, MONTH - 1, DATE);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			YEAR = year;
			// The month is converted back to the 1-12 range that dot_date and save_values expect.
			MONTH = monthOfYear + 1;
			DATE = dayOfMonth;
			show_values();
		}
	};

	// 19개 열을 모두 채워 저장한다 (빠진 키는 SQL에 #표시#로 남는다)
	void save_values() {
		Calendar solar = Calendar.getInstance();
		// This Calendar only feeds LunarCn. The month is passed 0-based, as Calendar.set requires.
		solar.set(YEAR, MONTH - 1, DATE);

		HashMap<String, String> params = new HashMap<String, String>();
		// For example, 2017, 3 and 7 give "20170307". YEAR is an int, but concatenation with the
		// String from twoDigits makes the whole value a String.
		params.put(CommonSQL.DATABASE_COLUMN_SOLAR_DATE, YEAR + twoDigits(MONTH) + twoDigits(DATE));
		params.put(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE, dot_date());
		params.put(CommonSQL.DATABASE_COLUMN_LUNAR_DATE, new LunarCn(solar, true).toString());
		params.put(CommonSQL.DATABASE_COLUMN_TITLE, schedule_title.getText().toString());
		// The value is stored as "true" or "false", which call_schedule_values reads back with
		// Boolean.valueOf.
		params.put(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF, String.valueOf(schedule_turn_check.isChecked()));
		params.put(CommonSQL.DATABASE_COLUMN_TIME, s_time);
		params.put(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE, ringtone_title);
		params.put(CommonSQL.DATABASE_COLUMN_RINGTONE_URL, ringtone_url);
		params.put(CommonSQL.DATABASE_COLUMN_VOLUME, String.valueOf(schedule_volume.getProgress()));
		params.put(CommonSQL.DATABASE_COLUMN_VIB, String.valueOf(schedule_vib_check.isChecked()));
		params.put(CommonSQL.DATABASE_COLUMN_VIB_TYPE, vib_type);
		params.put(CommonSQL.DATABASE_COLUMN_REPEAT, repeat);
		params.put(CommonSQL.DATABASE_COLUMN_NOTI_SETTING, String.valueOf(noti_setting));
		params.put(CommonSQL.DATABASE_COLUMN_FINISH_TIME, String.valueOf(off_time_value));
		params.put(CommonSQL.DATABASE_COLUMN_EXPLANATION, schedule_explanation.getText().toString());
		params.put(CommonSQL.DATABASE_COLUMN_SMS_CHECK, String.valueOf(schedule_sms_check.isChecked()));
		params.put(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO, schedule_sms_phone_no.getText().toString());
		params.put(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS, schedule_sms_contents.getText().toString());
		params.put(CommonSQL.DATABASE_COLUMN_SNOOZE, String.valueOf(snooze_duration_value));

		DBUtil dbUtil = DBUtil.getInstance(this);
		if (mode == MODIFYMODE) {
			// Only update needs the _id, so it is added to params on this path alone.
			params.put(CommonSQL.DATABASE_COLUMN_ID, String.valueOf(key));
			dbUtil.update(CommonSQL.updateSchedule, params);
		} else {
			dbUtil.insert(CommonSQL.insertSchedule, params);
			// After an insert, key becomes the largest _id. The alarm set or cancelled below is
			// identified by this key.
			key = Integer.parseInt(dbUtil.qeuryForObject(CommonSQL.selectMaxIdSchedule, new HashMap<String, String>()).get("maxId"));
		}

		// The alarm follows the checkbox as it is at save time, not the stored value.
		if (schedule_turn_check.isChecked()) {
			// The Schedule is built from the same strings just written, so the alarm uses exactly
			// the stored values.
			Schedule schedule = new Schedule(key, params.get(CommonSQL.DATABASE_COLUMN_SOLAR_DATE),
					params.get(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE), params.get(CommonSQL.DATABASE_COLUMN_LUNAR_DATE),
					params.get(CommonSQL.DATABASE_COLUMN_TITLE), params.get(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF),
					params.get(CommonSQL.DATABASE_COLUMN_TIME), params.get(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE),
					params.get(CommonSQL.DATABASE_COLUMN_RINGTONE_URL), params.get(CommonSQL.DATABASE_COLUMN_VOLUME),
					params.get(CommonSQL.DATABASE_COLUMN_VIB), params.get(CommonSQL.DATABASE_COLUMN_VIB_TYPE),
					params.get(CommonSQL.DATABASE_COLUMN_REPEAT), params.get(CommonSQL.DATABASE_COLUMN_NOTI_SETTING),
					params.get(CommonSQL.DATABASE_COLUMN_FINISH_TIME), params.get(CommonSQL.DATABASE_COLUMN_EXPLANATION),
					params.get(CommonSQL.DATABASE_COLUMN_SMS_CHECK), params.get(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO),
					params.get(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS), params.get(CommonSQL.DATABASE_COLUMN_SNOOZE));
			dbUtil.setScheduleAlarm(schedule);
		} else {
			// Turning the alarm off cancels any alarm set earlier for this row.
			cancelScheduleAlarm(key);
		}
	}

	// ScheduleListDialog와 같은 ACTION과 _id로 알람을 취소
	private void cancelScheduleAlarm(int key) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(DBUtil.SCHEDULE_ALERT_ACTION);
		intent.putExtra("key", key);
		// PendingIntent matching compares the action and the request code key but not extras. This
		// intent therefore finds the one set for the same _id, and no new alarm is scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(this, key, intent, 0);
		if (am != null) {
			am.cancel(sender);
		}
	}
}
