/*
 * Edits one alarm, stores it in the local SQLite table ALARM and then schedules it with
 * AlarmManager. onCreate reads the mode extra. Insert mode starts from the current time and full
 * alarm volume, while update mode loads the row with the given id into alarm and fills every
 * control from it. Row clicks either flip checkboxes or start picker activities, whose results
 * come back in onActivityResult and update shared fields such as hour, minute, daysCount,
 * ringtone_uri and the list indexes. Save writes those fields as a row, rereads it in setAlarm and
 * picks a one-time, daily or selected-days schedule, and save, cancel and back each restore the
 * alarm stream volume captured at start.
 */
package com.norvelio.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.calendar.SnoozeDurationList;
import com.norvelio.stopwatch.R;
import com.norvelio.timer.VibrateTypeList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Holds the whole edit state in fields shared by the UI callbacks, the database methods and the
 * scheduling methods. The picked tone lives in alarmSettingsValues under "tone" in insert mode and
 * in ringtone_uri in update mode, and both are written together whenever a tone is picked.
 */
public class SetAlarm extends AdlibActivity implements View.OnClickListener, StaticVariable {
	private final String TAG = "SetAlarm";
	private Button save, cancel;
	private Context mContext;
	
	private TextView mTimeSub, mRepeatSub, mAlarmtoneSub;
	private CheckedTextView mTurn_checkbox, mVib_checkbox, mPuzzle_checkbox, mSms_checkbox ;
	private LinearLayout alarm_turn, alarm_time, alarm_repeat, alarm_tone,
	alarm_vib, alarm_puzzle, alarm_off_time, alarm_sms_check, alarm_snooze_duration, alarm_vib_type;
	private EditText memoInput, mSms_phone_no, mSms_contents;
	private ImageButton call_phone_no;
	private Locale current_locale;
	private MediaPlayer mp;	
	private AudioManager audioManager;
	private ContentResolver mResolver;
	private LinearLayout alarm_sms_contents;
	private ContentResolver resolver;
	private SeekBar seekVolumn = null;	
	
	private String[] short_days_of_week, long_days_of_week;	
	
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must stay distinct.
	 */
	private final int SET_TIME = 1,REPEART = 2 , ALARM_RINGTONE = 3, MUSIC_RINGTONE = 4, REQUESTCODE_ALARM_OFF_TIME = 5, REQUEST_CALL_PHONE_NO = 6,
	
	REQUESTCODE_SNOOZE_DURATION = 7,REQUESTCODE_VIB_TYPE = 8;
	
	/**
	 * Two-character strings shown as "hour:minute" and stored as text; the scheduling methods
	 * parse them back with Integer.parseInt.
	 */
	private String hour = "00";
	private String minute = "00";	
	
	/**
	 * One flag per day, indexed 0 to 6 in the order of short_days_of_week and long_days_of_week.
	 * daysCount mirrors it as a bit mask where index i adds 2 to the power i; for example, flags
	 * at 0 and 2 give 1 + 4 = 5.
	 */
	private boolean[] day_of_week = new boolean[] { false, false, false, false, false, false, false };
	private int daysCount = 0;		

	/**
	 * The third column is a quoted string literal, so every row returns the internal media content
	 * URI as text. rington_uri appends the row's _ID to it to rebuild each tone's own URI.
	 */
	private final String[] INTERNAL_COLUMNS = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"", MediaStore.Audio.Media.TITLE_KEY };
	
	/**
	 * Same quoted-literal column as INTERNAL_COLUMNS, here yielding the external audio base URI.
	 */
	private final String[] EXTERNAL_COLUMNS = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", MediaStore.Audio.Media.TITLE_KEY };

	private int nMax, nCurrentVolumn;
	private int resetVolume;
	
	private Intent ringtonePickerIntent = null;
	/**
	 * Only the "tone" key is used in this class. A missing key means no tone has been picked yet
	 * in insert mode, and save then asks before writing.
	 */
	public HashMap<String, String> alarmSettingsValues = new HashMap<String, String>();
	
	private final int INSERTMODE = 0;
	private final int UPDATEMODE = 1;
	private final String MODE = "mode";
	private final String ALARMID = "alarmId";
	/**
	 * Set once from the launching intent in onCreate; every later choice between inserting a new
	 * row and editing alarm_id reads it.
	 */
	private int mode = INSERTMODE;
	private int alarm_id = 1;
	private Alarm alarm = null;
	/**
	 * "Off" marks silence here and in the pickers. rington_uri may reset it to "Off" when the
	 * external media query returns no cursor.
	 */
	private String ringtone_uri = "Off";
	private Alarm.DaysOfWeek dof = null;
	
	private TextView mOffTimeSub, alarm_vib_type_sub, snooze_duration_sub;
	/**
	 * Display names for off_time_value, snooze_duration_value and vibrate_type. Those fields are
	 * used directly as indexes, so any value from a picker or the database must lie inside the
	 * matching array.
	 */
	private String[] alarm_off_time_name_array = new String[] {};
	private String[] snooze_duration_entries_array = new String[] {};
	private String[] vibratetype_array = new String[] {};
	private String off_time = "";
	private int off_time_value = 0 , snooze_duration_value = 0, vibrate_type = 0;
	private View vib_yitiaoshu;
	private boolean sms_check = false;
	private String my_phone_no = "";
	
	
	/**
	 * Binds four platform names to adapter class names before the ad key is set; onCreate calls
	 * this before setAdsContainer.
	 */
	protected void initAds() {
		AdlibConfig.getInstance().bindPlatform("INMOBI", "com.norvelio.ads.SubAdlibAdViewInmobi");
		AdlibConfig.getInstance().bindPlatform("CAULY", "com.norvelio.ads.SubAdlibAdViewCauly");
		AdlibConfig.getInstance().bindPlatform("TAD", "com.norvelio.ads.SubAdlibAdViewTAD");
		AdlibConfig.getInstance().bindPlatform("ADMOB", "com.norvelio.ads.SubAdlibAdViewAdmob");
	
		setAdlibKey("YOUR_ADLIB_KEY");
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);

		initAds();
		setAdsContainer(R.id.ads);

		mContext = this;
		resolver = getContentResolver();
		// A missing extra means insert mode.
		mode = getIntent().getIntExtra(MODE, INSERTMODE);
		Log.d(TAG, "mode : " + mode);
		
		// The line number is read before init(), because init hides the SMS row when it is null or
		// empty, and upate_mode checks it again.
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		my_phone_no = telManager.getLine1Number();
		
		init();

		// Update mode needs the views bound by init() first. current_locale is set before
		// upate_mode because update_repeat reads it to split day names, and call_alarm_values must
		// fill alarm before upate_mode reads it.
		if (mode == UPDATEMODE) {
			current_locale = Locale.getDefault();
			alarm_id = getIntent().getIntExtra(ALARMID, alarm_id);
			call_alarm_values(alarm_id);
			upate_mode();
		}

		// Runs last so that, in update mode, it can read the stored volume from the alarm just
		// loaded.
		sound_seek();
	};

	/**
	 * Sets up the volume bar against the alarm stream. The stream itself is changed live so the
	 * preview plays at the chosen level, while nCurrentVolumn keeps the value that save_values and
	 * update_values store.
	 */
	void sound_seek() {
			
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The user's alarm volume is captured before any change so save, cancel, back and the
		// no-tone dialog can restore it.
		resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);		
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		
		Log.d(TAG, "nMax : " + nMax);
		
		// A new alarm starts at the maximum alarm volume; an edited one starts at its stored
		// volume, or at the maximum when none is stored.
		if(mode == INSERTMODE)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0);
			
			nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		}else
		{	
			if(alarm.getVolume() != null && !alarm.getVolume().equals("")){
				
				// The stored volume is text and is parsed here, so a non-numeric value throws out
				// of onCreate.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(alarm.getVolume()), 0);
			}else{
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0);
			}		
			
			nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		}
		
		Log.d(TAG, "nCurrentVolumn : " + nCurrentVolumn);
		
		seekVolumn.setMax(nMax);
		seekVolumn.setProgress(nCurrentVolumn);
		// Touching the bar starts a looping preview of the current tone and releasing it stops the
		// preview, so the user hears each level while dragging.
		seekVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				stop();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				play();
			}

			// Fires for every change, not only user drags, so setProgress above also writes the
			// stream and nCurrentVolumn.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						progress, 0);
				nCurrentVolumn = progress;
			}
		});
	}

	/**
	 * Binds every view and its click handler to onClick. In insert mode it also shows default
	 * values; in update mode upate_mode fills them later.
	 */
	void init() {

		alarm_turn = (LinearLayout) findViewById(R.id.alarm_turn_group);
		alarm_turn.setOnClickListener(this);

		alarm_time = (LinearLayout) findViewById(R.id.alarm_time_group);
		alarm_time.setOnClickListener(this);

		alarm_repeat = (LinearLayout) findViewById(R.id.alarm_repeat_group);
		alarm_repeat.setOnClickListener(this);

		alarm_tone = (LinearLayout) findViewById(R.id.alarm_tone_group);
		alarm_tone.setOnClickListener(this);

		alarm_vib = (LinearLayout) findViewById(R.id.alarm_vib_group);
		alarm_vib.setOnClickListener(this);
		
		alarm_vib_type = (LinearLayout) findViewById(R.id.alarm_vib_type_group);
		alarm_vib_type.setOnClickListener(this);

		alarm_puzzle = (LinearLayout) findViewById(R.id.alarm_puzzle_group);
		alarm_puzzle.setOnClickListener(this);

		alarm_off_time = (LinearLayout) findViewById(R.id.alarm_off_time_group);
		alarm_off_time.setOnClickListener(this);
		
		alarm_snooze_duration = (LinearLayout) findViewById(R.id.snooze_duration_group);
		alarm_snooze_duration.setOnClickListener(this);
		
		alarm_sms_check = (LinearLayout) findViewById(R.id.alarm_sms_check_group);
		alarm_sms_check.setOnClickListener(this);
		
		alarm_sms_contents = (LinearLayout) findViewById(R.id.alarm_sms_contents_group);
		alarm_sms_contents.setOnClickListener(this);		
		
		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		
		snooze_duration_sub = (TextView) findViewById(R.id.snooze_duration_sub);

		mTurn_checkbox = (CheckedTextView) findViewById(R.id.alarm_turn_Checkbox);
		// A new alarm starts enabled; upate_mode overrides this from the stored row.
		mTurn_checkbox.setChecked(true);
		
		seekVolumn = (SeekBar)findViewById(R.id.volume_seekbar);

		mVib_checkbox = (CheckedTextView) findViewById(R.id.alarm_vibCheckbox);

		mPuzzle_checkbox = (CheckedTextView)findViewById(R.id.alarm_puzzleCheckbox);
		
		memoInput = (EditText) findViewById(R.id.memo_input);
		
		mSms_checkbox = (CheckedTextView)findViewById(R.id.alarm_smsCheckbox);
		mSms_checkbox.setChecked(false);	
		
		if(my_phone_no == null || my_phone_no.equals("")){
			
			alarm_sms_check.setVisibility(View.GONE);
		}
		
		mSms_phone_no = (EditText)findViewById(R.id.sms_phone_no);
		mSms_contents = (EditText)findViewById(R.id.sms_contents);
		
		call_phone_no = (ImageButton)findViewById(R.id.call_phone_no);
		call_phone_no.setOnClickListener(this);

		mTimeSub = (TextView) findViewById(R.id.time_sub);
		
		alarm_off_time_name_array = getResources().getStringArray(R.array.timer_off_time_name_value);
		
		snooze_duration_entries_array = getResources().getStringArray(R.array.snooze_duration_entries);
		vibratetype_array = getResources().getStringArray(R.array.vibrate_values);		
		
		mOffTimeSub = (TextView) findViewById(R.id.alarm_off_time_sub);
		
		mAlarmtoneSub = (TextView) findViewById(R.id.alarm_tone_sub);
		
		alarm_vib_type_sub = (TextView) findViewById(R.id.alarm_vib_type_sub);
		
		vib_yitiaoshu = findViewById(R.id.vib_yitiaoshu);

		// Defaults for a new alarm are the current time, zero-padded to two digits (9:05 becomes
		// "09" and "05"), plus the first entry of each list, since the three indexes start at 0.
		if (mode == INSERTMODE) {

			Calendar calendar = Calendar.getInstance();

			hour = String.valueOf((calendar.get(Calendar.HOUR_OF_DAY) < 10) ? "0"+ calendar.get(Calendar.HOUR_OF_DAY): calendar.get(Calendar.HOUR_OF_DAY));

			minute = String.valueOf((calendar.get(Calendar.MINUTE) < 10) ? "0"+ calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));

			mTimeSub.setText(hour + ":" + minute);
			
			mOffTimeSub.setText(alarm_off_time_name_array[off_time_value]);	
			
			snooze_duration_sub.setText(snooze_duration_entries_array[snooze_duration_value]);
			
			alarm_vib_type_sub.setText(vibratetype_array[vibrate_type]);
		}

		mRepeatSub = (TextView) findViewById(R.id.repeat_sub);
		
		// Loaded in both modes; update_repeat and the repeat result both index these arrays by
		// day.
		short_days_of_week = getResources().getStringArray(R.array.short_days_of_week);
		long_days_of_week = getResources().getStringArray(R.array.long_days_of_week);
	}
	
	/**
	 * Builds a fresh player for the current tone on the alarm stream and loops it until stop() is
	 * called. Any failure, such as no tone having been picked yet, is caught and printed, so
	 * nothing plays.
	 */
	public void play() {

		mp = new MediaPlayer();			
		
		try {
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			String music;
			
			// Insert mode keeps the picked tone in the map, update mode in ringtone_uri.
			if(mode == INSERTMODE)
			{
				music = alarmSettingsValues.get("tone");
			}else{
				music = ringtone_uri; 
			}
			
			mp.setDataSource(this, Uri.parse(music));
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			mp.prepare();
			mp.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_ALARM), audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
			mp.setLooping(true);
			mp.start();

		} catch (Exception e) {

			e.printStackTrace();
		}		
	}

	/**
	 * Does nothing when no player exists; otherwise it stops and releases the player and clears mp
	 * so the next play() builds a new one.
	 */
	public void stop() {
		
			if(mp != null)
			{
				mp.stop();
				mp.release();
				mp = null;
			}		
	}
	/**
	 * Copies the loaded alarm into the controls and the shared fields. Getter names differ from
	 * what they hold: the puzzle flag comes from getVibrateType, the off-time index from
	 * getSnooze, the snooze duration index from getSnooze_duration and the vibration pattern index
	 * from getVibrate_type_setting, matching the keys save_values writes.
	 */
	void upate_mode() {

		// Boolean.valueOf is true only for "true" in any case, so null or any other text shows the
		// alarm as off.
		mTurn_checkbox.setChecked(Boolean.valueOf(alarm.getEnabled()));

		memoInput.setText(alarm.getMessage());

		hour = alarm.getHour();
		minute = alarm.getMinutes();
		mTimeSub.setText(hour + ":" + minute);
		
		
			 // A missing or non-numeric stored value falls back to the first list entry.
			 try
			 {
				 snooze_duration_value = Integer.parseInt(alarm.getSnooze_duration());
			 }catch(Exception e)
			 {
				 snooze_duration_value = 0;
			 }
		
		snooze_duration_sub.setText(snooze_duration_entries_array[snooze_duration_value]);

		// The stored repeat text is shown as is, and update_repeat also parses it back into
		// day_of_week and daysCount.
		mRepeatSub.setText(alarm.getDays_of_week());

		update_repeat(alarm.getDays_of_week());

		ringtone_uri = alarm.getAlert();

		Log.d(TAG, "ringtone_uri : " + ringtone_uri);

		// Only sets the visible title; ringtone_uri keeps the stored URI unless the external
		// lookup gets no cursor.
		rington_uri(ringtone_uri);

		boolean vib_check = Boolean.valueOf(alarm.getVibrate());

		mVib_checkbox.setChecked(vib_check);
		
		// The pattern row and vib_yitiaoshu are shown only while vibration is on, the same rule
		// the vibration click applies.
		if(vib_check){
			
			alarm_vib_type.setVisibility(View.VISIBLE);
			vib_yitiaoshu.setVisibility(View.VISIBLE);
		}else{
			
			alarm_vib_type.setVisibility(View.GONE);
			vib_yitiaoshu.setVisibility(View.GONE);
		}

		String puzzle = alarm.getVibrateType();
		
		// Only the exact text "true" checks the puzzle box.
		mPuzzle_checkbox.setChecked(puzzle.equals("true"));
		
		off_time = alarm.getSnooze();
		
		
		 try
		 {
			 off_time_value = Integer.parseInt(off_time);
		 }catch(Exception e)
		 {
			 off_time_value = 0;
		 }
		
		 try
		 {
			 vibrate_type = Integer.parseInt(alarm.getVibrate_type_setting());
		 }catch(Exception e)
		 {
			 vibrate_type = 0;
		 }
		
		alarm_vib_type_sub.setText(vibratetype_array[vibrate_type]);
		
		mOffTimeSub.setText(alarm_off_time_name_array[off_time_value]);
		
		sms_check = Boolean.valueOf(alarm.getSms_check());
		
		mSms_checkbox.setChecked(sms_check);
		
		// The phone number and text are restored in every branch. Only the visibility of the SMS
		// contents row depends on the SMS flag and on the device having a line number.
		if(sms_check){
			
			if(my_phone_no == null || my_phone_no.equals("")){
				
				alarm_sms_contents.setVisibility(View.GONE);
				
				mSms_phone_no.setText(alarm.getSms_phone_no());
				mSms_contents.setText(alarm.getSms_contents());				
			}else{
				
				alarm_sms_contents.setVisibility(View.VISIBLE);
				
				mSms_phone_no.setText(alarm.getSms_phone_no());
				mSms_contents.setText(alarm.getSms_contents());
			}
			
		}else{
			
			alarm_sms_contents.setVisibility(View.GONE);
			
			mSms_phone_no.setText(alarm.getSms_phone_no());
			mSms_contents.setText(alarm.getSms_contents());
		}
	}

	/**
	 * Finds the display title for a stored tone URI. It scans internal audio first, rebuilding
	 * each row's URI and comparing it case-insensitively, and scans external audio only when no
	 * internal match was found. When internal rows exist, the silent summary is shown first and
	 * stays if neither scan matches.
	 */
	void rington_uri(String ringtone) {

		Cursor ring = null;
		boolean find_ringtone = false;
		try {

			// Empty selection with TITLE_KEY order; the order only affects which row is compared
			// first.
			ring = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					INTERNAL_COLUMNS, "", null, MediaStore.Audio.Media.TITLE_KEY);

			if (ring != null && ring.moveToFirst()) {

				mAlarmtoneSub.setText(getText(
						R.string.silent_alarm_summary).toString());

				do {
					// Column 2 holds the quoted base URI text and column 0 the _ID, so an id of 42
					// yields the base URI followed by "/42".
					Uri uri = ContentUris.withAppendedId(Uri.parse(ring.getString(2)),
							ring.getLong(0));

					if (uri.toString().equalsIgnoreCase(ringtone)) {

						mAlarmtoneSub.setText(ring.getString(1));

						Log.d(TAG, "ring.getString(1) : "+ ring.getString(1));
						find_ringtone = true;
						break;
					}
				} while (ring.moveToNext());
			}

			// External audio is searched only when the internal scan found nothing. An exception
			// there is logged and leaves the title as set so far.
			if (!find_ringtone) {
				
				Log.d(TAG, "find_ringtone : "+ find_ringtone);
				
				Cursor cur = null;
				try {
					cur = resolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							EXTERNAL_COLUMNS, "", null, MediaStore.Audio.Media._ID);

					if (cur == null) {
						
						Log.d(TAG, "cur == null");
						
						//  cur가 null인 경우, 무음으로 표시해 줌.
						ringtone_uri = "Off";
						mAlarmtoneSub.setText(getText(R.string.silent_alarm_summary).toString());	
						
					} else if (cur.moveToFirst()) {
						
						do {
							Log.d(TAG, "cur != null");
							
							Uri uri = ContentUris.withAppendedId(Uri.parse(cur.getString(2)),cur.getLong(0));

							if (uri.toString().equalsIgnoreCase(ringtone)) {

								Log.e(TAG, "cur.getString(1) : " + cur.getString(1));

								mAlarmtoneSub.setText(cur.getString(1));
								break;
							}
						} while (cur.moveToNext());
					}
				} catch (Exception e) {

					Log.e(TAG, "e //: " + e);

				} finally {
					
					if (cur != null) {
						
						cur.close();
						cur = null;
					}
				}
			}
		} catch (Exception e) {

			Log.e(TAG, "rington e : " + e);

		} finally {

			if (ring != null) {
				
				ring.close();
				ring = null;
			}
		}
	}

	/**
	 * Rebuilds day_of_week and daysCount from the repeat text shown to the user. The never and all
	 * strings clear or set every day; any other text is split at commas, and each token is cut to
	 * a short day name by locale and matched against short_days_of_week.
	 */
	void update_repeat(String days_of_week) {

		String[] day;
		day = new String[7];

		if (days_of_week.equals(getText(R.string.never_date).toString())) {

			for (int i = 0; i < day_of_week.length; i++) {

				day_of_week[i] = false;
			}

			daysCount = day_of_week_plus_count(day_of_week);

		}
		else if (days_of_week.equals(getText(R.string.all_date).toString())) {

			for (int i = 0; i < day_of_week.length; i++) {

				day_of_week[i] = true;
			}
			daysCount = day_of_week_plus_count(day_of_week);

		} else {

			for (int j = 0; j < day_of_week.length; j++) {

				day_of_week[j] = false;
			}

			StringTokenizer st = new StringTokenizer(days_of_week, ",");

			int i = 0;

			while (st.hasMoreTokens()) {

				// Korean and Japanese tokens keep their first character; Chinese tokens drop their
				// first two characters when longer than one; every other locale keeps the first
				// three, so "Monday" becomes "Mon". The result must equal a short_days_of_week
				// entry exactly, or that day stays off.
				if (current_locale.toString().equals("ko_KR")||current_locale.toString().equals("ja_JP")) {
					day[i] = st.nextToken().trim().substring(0, 1);

				} else if (current_locale.toString().equals("zh_TW")||current_locale.toString().equals("zh_CN")) {

					String current_token = st.nextToken().trim();

					if (current_token.length() > 1) {
						day[i] = current_token.substring(2);						
					}
					else { day[i] = current_token; }					

				} else { day[i] = st.nextToken().trim().substring(0, 3); }

				Log.i(TAG, "day : " + day[i]);

				// Every index whose short name equals the token is set.
				for (int k = 0; k < day_of_week.length; k++) {

					if (day[i].equals(short_days_of_week[k]))
					{
						day_of_week[k] = true;
					}
				}
				i++;
			}
			daysCount = day_of_week_plus_count(day_of_week);
		}
	}

	/**
	 * Dispatches taps on the form: save, cancel and the setting rows. Rows that need a choice open
	 * a picker with startActivityForResult and read its answer in onActivityResult; toggle rows
	 * flip their checkbox in place.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.save_btn:
			
			// dof is built from the current bit mask before saving, because setSelectRepeatAlarm
			// reads it when scheduling.
			dof = new Alarm.DaysOfWeek(daysCount);
			
			if (mode == INSERTMODE) {

				// A new alarm with no tone picked asks first. OK reopens the tone chooser, and
				// Cancel saves anyway through music_no_check_listener.
				if (alarmSettingsValues.get("tone") == null) {
					
					
					AlertDialog.Builder music_check = new AlertDialog.Builder(this);
					music_check.setTitle(getText(R.string.check_music_title).toString());
					music_check.setMessage(getText(R.string.check_music_msg).toString());
					music_check.setPositiveButton(android.R.string.ok,music_check_listener);
					music_check.setNegativeButton(android.R.string.cancel,music_no_check_listener);
					music_check.show();
					
				} else {
					// After the row is saved and scheduled, the map's tone is reset to "Off" and
					// the user's alarm volume is put back before leaving. The broadcast sends the
					// same NEXT_ALARM_RECEIVE action that popAlarmSetToast sends.
					save_values();
					alarmSettingsValues.put("tone", "Off");
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,resetVolume, 0);

					Intent intent2 = new Intent(
							"com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
					
					sendBroadcast(intent2);
					
					finish();	
				}
			} else {				
				
					// Editing goes through update_values, which cancels the old schedule before
					// rewriting the row.
					update_values(alarm_id);
					
					alarmSettingsValues.put("tone", "Off");
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,resetVolume, 0);

					Intent intent2 = new Intent(
							"com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
					
					sendBroadcast(intent2);
					
					finish();
				}			
			
			break;

		case R.id.alarm_turn_group:

			if (!mTurn_checkbox.isChecked()) {

				mTurn_checkbox.setChecked(true);

			} else if (mTurn_checkbox.isChecked()) {
				mTurn_checkbox.setChecked(false);
			}
			break;

		case R.id.alarm_time_group:

			Intent intent = new Intent(SetAlarm.this, AlarmTimeZoneSettings.class);
			
			// The time picker gets the current "HH:mm" text; its result returns hour and minute as
			// separate extras.
			intent.putExtra("time", mTimeSub.getText().toString());
			
			startActivityForResult(intent, SET_TIME);
			
			break;

		case R.id.alarm_repeat_group:

			Intent repeat = new Intent(this, RepeatActivity.class);
			// Passes the flag array; the result replaces day_of_week with the array the picker
			// returns.
			repeat.putExtra("day_of_week", day_of_week);
			startActivityForResult(repeat, REPEART);
			
			break;
		
		case R.id.snooze_duration_group:
			
			Intent snooze_duration = new Intent(this, SnoozeDurationList.class);
			snooze_duration.putExtra("snooze_duration_value", snooze_duration_value);
			startActivityForResult(snooze_duration, REQUESTCODE_SNOOZE_DURATION);
			
			break;

		case R.id.alarm_off_time_group:
			Intent alarm_off_time = new Intent(this, AlarmOffTimeList.class);
			alarm_off_time.putExtra("alarm_off_time", off_time_value);
			startActivityForResult(alarm_off_time, REQUESTCODE_ALARM_OFF_TIME);
			
			break;

		case R.id.alarm_tone_group:
			ringtonePopup();
			break;

		case R.id.alarm_vib_group:
			// Hiding the pattern row together with the checkbox keeps the same rule upate_mode
			// applies when loading.
			if (mVib_checkbox.isChecked()) {

				mVib_checkbox.setChecked(false);
				alarm_vib_type.setVisibility(View.GONE);
				vib_yitiaoshu.setVisibility(View.GONE);
				
			} else {
				mVib_checkbox.setChecked(true);
				alarm_vib_type.setVisibility(View.VISIBLE);
				vib_yitiaoshu.setVisibility(View.VISIBLE);
			}
			
			break;
			
		case R.id.alarm_vib_type_group:
			Intent vib_type = new Intent(this, VibrateTypeList.class);
			vib_type.putExtra("vibrate_type", vibrate_type);
			startActivityForResult(vib_type, REQUESTCODE_VIB_TYPE);
			break;

		case R.id.alarm_puzzle_group:
			if (mPuzzle_checkbox.isChecked()) {

				mPuzzle_checkbox.setChecked(false);

			} else {
				mPuzzle_checkbox.setChecked(true);
			}

			break;
			
		case R.id.alarm_sms_check_group:
			if (mSms_checkbox.isChecked()) {

				mSms_checkbox.setChecked(false);
				alarm_sms_contents.setVisibility(View.GONE);

			} else {
				// Turning SMS on shows the contents row and moves focus to the number field.
				mSms_checkbox.setChecked(true);
				alarm_sms_contents.setVisibility(View.VISIBLE);				
				
				mSms_phone_no.requestFocus();	
				
			}
			break;
			
		case R.id.call_phone_no:
			
			
			getContactList();
			break;

		// Leaves without writing anything; the volume is restored as it is on save.
		case R.id.cancel_btn:
			
			alarmSettingsValues.put("tone", "Off");
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,resetVolume, 0);
			finish();

			break;
		}
	}

	/**
	 * Applies each picker's answer to the shared fields and their summary texts. Most branches act
	 * only on RESULT_OK; the two tone branches read data whenever it is present, and only the
	 * title update waits for RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case SET_TIME:

			if (resultCode == RESULT_OK) {

				hour = data.getStringExtra("hour");

				minute = data.getStringExtra("minute");				
					

                mTimeSub.setText(hour + ":" + minute);
           }
			
			break;

		case REPEART:

			if (resultCode == RESULT_OK) {

				// Replaces the array, so later reads see the picker's copy.
				day_of_week = data.getBooleanArrayExtra("day_of_week");

				int count = 0;

				mRepeatSub.setText("");

				count = day_of_week_true_count(day_of_week);

				daysCount = day_of_week_plus_count(day_of_week);
				
				// No day shows the never text and all seven show the all text. One to three days
				// are listed by long names and four to six by short names; for flags at 1 and 3
				// the long names are joined with ", " and the trailing ", " is cut by dropping the
				// last two characters. update_repeat and setAlarm compare against the never and
				// all strings, so these texts matter beyond display.
				if (count == 0) {

					mRepeatSub.setText(R.string.never_date);

				} else if (count == 7) {

					mRepeatSub.setText(R.string.all_date);

				} else if (count > 0 &&  count <= 3) {

					String long_days = "";
					
					for (int i = 0; i < day_of_week.length; i++) {

						if (day_of_week[i] == true) {

							long_days += long_days_of_week[i] + ", ";						
						}
					}
					mRepeatSub.setText(long_days.substring(0, long_days.length() -2));		

				}else{
					
					String short_days = "";

					for (int i = 0; i < day_of_week.length; i++) {

						if (day_of_week[i] == true) {

							short_days += short_days_of_week[i] + ", ";							
						}
					}

					mRepeatSub.setText(short_days.substring(0, short_days.length() -2));	
				}
			}
			break;

		case ALARM_RINGTONE:
			String toneText = "";
			
			if (data != null) {

				// A null picked URI is the picker's silent choice and is stored as "Off".
				// Otherwise the URI is kept, and its TITLE column, when the query returns rows,
				// replaces the raw URI as the shown title.
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				if (uri == null) {

					toneText = getText(R.string.silent_alarm_summary).toString();
					alarmSettingsValues.put("tone", "Off");
					ringtone_uri =  "Off";

				} else if (uri != null) {

					Cursor cur = null;
					Log.d(TAG, "uri.toString() : "+ uri.toString());
					toneText = uri.toString();

					try {

						cur = resolver.query(uri, new String[] { MediaStore.Audio.Media.TITLE }, null,
								null, null);

						if (cur != null && cur.moveToFirst()) {

							do {
								Log.d(TAG, "cur.getString(0) : " + cur.getString(0));
								toneText = cur.getString(0);
							} while (cur.moveToNext());
						}
					} catch (Exception e) {

						e.printStackTrace();

					} finally {
						if (cur != null) {
							cur.close();
							cur = null;
						}
					}
					alarmSettingsValues.put("tone", uri.toString());
					ringtone_uri =  uri.toString();
				}
			}
			
			if (resultCode == RESULT_OK) {
				
				Log.d(TAG, " toneText : " + toneText);
				mAlarmtoneSub.setText(toneText);			
			}

			// Cleared so alarm_ringtone can open the picker again; it does nothing while this is
			// set.
			if (ringtonePickerIntent != null) {
				ringtonePickerIntent = null;
			}

			break;
			
		case MUSIC_RINGTONE :
			
			String musicToneText = "";
			
			if (data != null) {
				
				Uri music_uri = null;
				
				// The music list returns a URI string; null or empty counts as silence.
				String music_alarm = data.getStringExtra("music_alarm");
				
				Log.d(TAG, "music_alarm : "+ music_alarm);
				
				if(music_alarm != null && !music_alarm.equals("")){
					
					music_uri = Uri.parse(music_alarm);
				}			

				if (music_uri == null) {

					musicToneText = getText(R.string.silent_alarm_summary).toString();
					alarmSettingsValues.put("tone", "Off");
					ringtone_uri =  "Off";

				} else if (music_uri != null) {

					Cursor cur = null;
					Log.d(TAG, "music_uri.toString() : "+ music_uri.toString());
					musicToneText = music_uri.toString();

					try {

						cur = resolver.query(music_uri, new String[] { MediaStore.Audio.Media.TITLE }, null,
								null, null);

						if (cur != null && cur.moveToFirst()) {

							do {
								Log.d(TAG, "cur.getString(0) : " + cur.getString(0));
								musicToneText = cur.getString(0);
							} while (cur.moveToNext());
						}
					} catch (Exception e) {

						e.printStackTrace();

					} finally {
						if (cur != null) {
							cur.close();
							cur = null;
						}
					}
					alarmSettingsValues.put("tone", music_uri.toString());
					ringtone_uri =  music_uri.toString();
				}
			}
			if (resultCode == RESULT_OK) {
			
				Log.d(TAG, " toneText : " + musicToneText);	
				mAlarmtoneSub.setText(musicToneText);
			}
			
			
			
			break;
			
		case REQUESTCODE_ALARM_OFF_TIME:
			
			if(resultCode == RESULT_OK){
				

				off_time_value = data.getIntExtra("alarm_off_time", 0);
				
				
				// The index goes straight into the names array; 0 applies when the extra is
				// missing.
				mOffTimeSub.setText(alarm_off_time_name_array[off_time_value]);
			}
			
			break;
			
        case REQUEST_CALL_PHONE_NO :
			
			if(resultCode == RESULT_OK){
				

				String phone_no = data.getStringExtra("phone_no");
				
				mSms_phone_no.setText(phone_no);
			}
			
			break;
			
        case REQUESTCODE_SNOOZE_DURATION :
			
			if(resultCode == RESULT_OK){
				

				snooze_duration_value = data.getIntExtra("snooze_duration_value", 0);
				
				snooze_duration_sub.setText(snooze_duration_entries_array[snooze_duration_value]);
			}
			
			break;
			
        case REQUESTCODE_VIB_TYPE :
			
			if(resultCode == RESULT_OK){
				
				// A missing extra keeps the current pattern.
				vibrate_type = data.getIntExtra("vibrate_type", vibrate_type);
				
				alarm_vib_type_sub.setText(vibratetype_array[vibrate_type]);
			}
			
			break;
			
		}
	}

	/**
	 * Counts set flags, 0 to 7; the repeat result uses the count to pick the summary wording.
	 */
	int day_of_week_true_count(boolean[] day_of_week) {
		int count = 0;
		
		for (int i = 0; i < day_of_week.length; i++) {

			if (day_of_week[i] == true) {

				count++;
			}
		}
		Log.d(TAG, "day_of_week_true_count : " + count);
		
		return count;
	}

	
	/**
	 * Turns the flags into a bit mask with index i worth 2 to the power i, so the range is 0 to
	 * 127; indexes 0, 1 and 6 give 1 + 2 + 64 = 67. It reads seven entries, so the array must hold
	 * at least seven.
	 */
	int day_of_week_plus_count(boolean[] day_of_week) {
		int count = 0;
		int[] value = {1,2,4,8,16,32,64};
		
		for (int i = 0; i < value.length; i++) {

			if (day_of_week[i] == true) {

				count = count + value[i];
			}
		}
		Log.d(TAG, "day_of_week_true_count : " + count);
		
		return count;
	}

	/**
	 * Non-null while the chooser dialog is open, so repeated taps don't stack dialogs.
	 */
	android.app.AlertDialog.Builder ring_pop = null;

	/**
	 * Offers the system ringtone picker or the music list. ring_pop is cleared on cancel or after
	 * a choice, which lets the next tap open the chooser again.
	 */
	private void ringtonePopup() {
		if (ring_pop == null) {
			CharSequence[] ringtone_array = {
					getResources().getString(R.string.alarm_ringtone),
					getResources().getString(R.string.music_ringtone) };

			ring_pop = new AlertDialog.Builder(this);
			ring_pop.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					if (ring_pop != null) {
						ring_pop = null;
					}
				}
			})
					.setItems(ringtone_array,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									switch (index) {

									case 0: // 알람음
										alarm_ringtone();
										
										break;

									case 1: // 음악				
										
										music_ringtone();
										break;									
									}

									ring_pop = null;

								}
							}).show();
		}
	}
	
	/**
	 * Opens the music list with the current tone (from the map in insert mode, from ringtone_uri
	 * in update mode); the choice returns under MUSIC_RINGTONE.
	 */
	private void music_ringtone() {
		Intent intent = new Intent(this, MusicRingtone.class);	
		
		String tone;
		
		if(mode == INSERTMODE)
		{
			tone = alarmSettingsValues.get("tone");
		}else{
			tone = ringtone_uri; 
		}
		
		Log.d(TAG, "tone : "+ tone);
		
		intent.putExtra("music_tone", tone);
		
		startActivityForResult(intent, MUSIC_RINGTONE);
	}

	/**
	 * Opens the system ringtone picker with a silent entry and no default entry. An absent, empty
	 * or "Off" tone is passed as no existing URI, so nothing is preselected. ringtonePickerIntent
	 * stays set until the result arrives, so a second call in between does nothing.
	 */
	private void alarm_ringtone() {
		Uri findTone = null;
		if (ringtonePickerIntent == null) {
			ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			String tone;
			if(mode == INSERTMODE)
			{
				tone = alarmSettingsValues.get("tone");
			}else{
				tone = ringtone_uri; 
			}

			Log.d(TAG, "tone : "+ tone);

			if (tone != null)
				findTone = Uri.parse(tone);

			if (tone == null || tone.equalsIgnoreCase("Off") || "".equals(tone.trim())) {
				findTone = null;
			}

			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, findTone);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			// TYPE_ALL lists ringtones, notification sounds and alarm sounds together.
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,getResources().getString(R.string.ringtone));

			startActivityForResult(ringtonePickerIntent, ALARM_RINGTONE);
		}
	}


	/**
	 * Inserts a new ALARM row from the current fields and schedules it. The column mapping is
	 * shared with update_values and read back by call_alarm_values: "snooze" holds the off-time
	 * index, "vib_type" the puzzle flag, "snooze_real" the snooze duration index, "vib_real" the
	 * vibration pattern index and "alarm_time" the day bit mask.
	 */
	void save_values() {

		SQLiteDatabase databse = null;		

		databse = openOrCreateDatabase("alarm.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String hour = this.hour;
		String minutes = this.minute;
		String days_of_week = mRepeatSub.getText().toString();
		int repeat_date = daysCount;
		String enabled = String.valueOf(mTurn_checkbox.isChecked());
		String memo = memoInput.getText().toString();
		String vibrate = String.valueOf(mVib_checkbox.isChecked());
		// Can be null here when saving through the no-tone dialog.
		String tone = alarmSettingsValues.get("tone");
		String volume = String.valueOf(nCurrentVolumn);
		String puzzle = String.valueOf(mPuzzle_checkbox.isChecked());
		String snooze = String.valueOf(off_time_value);
		
		String sms_check = String.valueOf(mSms_checkbox.isChecked());
		String sms_phone_no = mSms_phone_no.getText().toString();
		String sms_contents = mSms_contents.getText().toString();
		String s_snooze_duration= String.valueOf(snooze_duration_value);
		
		String vibrate_type_value = String.valueOf(vibrate_type);		
		
		ContentValues values = new ContentValues();

		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("days_of_week", days_of_week);
		values.put("alarm_time", repeat_date);
		values.put("enabled", enabled);
		values.put("message", memo);
		values.put("vibrate", vibrate);
		values.put("alert", tone);
		values.put("volume", volume);
		values.put("snooze", snooze);
		values.put("vib_type", puzzle);
		values.put("sms_check", sms_check);
		values.put("sms_phone_no", sms_phone_no);
		values.put("sms_contents", sms_contents);
		values.put("snooze_real", s_snooze_duration);
		values.put("vib_real", vibrate_type_value);

		// insert returns -1 on failure, and then nothing is scheduled.
		if (databse.insert("ALARM", null, values) == -1) {
			Log.e(getLocalClassName(), "db insert - error occurred");
		} else {

			Cursor cursor = null;		
			
			int id = 0;
			try {
				// setAlarm is called with the _id of the last row this unordered query returns.
				cursor = databse.rawQuery("SELECT _id  FROM ALARM", null);

				if (cursor != null && cursor.moveToFirst()) {

					try {
						
						do {
							 
							id = cursor.getInt(0);
						   } while (cursor.moveToNext());
						
						// Errors from scheduling are logged and do not stop the cursor and
						// database from closing.
						setAlarm(id);
						
					} catch (Exception e2) {
						
						Log.e(TAG, "e2 " + e2);

					} 
				}
			} finally {

				if (cursor != null){
					
					cursor.close();
					cursor = null;
				}
			}
		}
		if (databse != null) {
			
			databse.close();
			databse = null;
		}
	}

	/**
	 * Rewrites row alarmId with the same columns as save_values and reschedules it. The old
	 * pending alarm is cancelled first, so an alarm turned off or moved does not fire at its old
	 * time. The tone comes from ringtone_uri rather than the map.
	 */
	public void update_values(int alarmId) {
		
		cancelAlarmManager(alarmId);
		
		SQLiteDatabase databse = null;		

		databse = openOrCreateDatabase("alarm.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String _id = String.valueOf(alarmId);

		String hour = this.hour;
		String minutes = this.minute;
		String days_of_week = mRepeatSub.getText().toString();
		int repeat_date = daysCount;
		String enabled = String.valueOf(mTurn_checkbox.isChecked());
		String memo = memoInput.getText().toString();
		String vibrate = String.valueOf(mVib_checkbox.isChecked());
		String tone = ringtone_uri;
		String volume = String.valueOf(nCurrentVolumn);
		String puzzle = String.valueOf(mPuzzle_checkbox.isChecked());
		String snooze = String.valueOf(off_time_value);
		
		String sms_check = String.valueOf(mSms_checkbox.isChecked());
		String sms_phone_no = mSms_phone_no.getText().toString();
		String sms_contents = mSms_contents.getText().toString();
		String s_snooze_duration= String.valueOf(snooze_duration_value);
		
		String vibrate_type_value = String.valueOf(vibrate_type);

		ContentValues values = new ContentValues();

		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("days_of_week", days_of_week);
		values.put("alarm_time", repeat_date);
		values.put("enabled", enabled);
		values.put("message", memo);
		values.put("vibrate", vibrate);
		values.put("alert", tone);
		values.put("volume", volume);
		values.put("snooze", snooze);
		values.put("vib_type", puzzle);
		values.put("sms_check", sms_check);
		values.put("sms_phone_no", sms_phone_no);
		values.put("sms_contents", sms_contents);
		values.put("snooze_real", s_snooze_duration);
		values.put("vib_real", vibrate_type_value);

		// update returns the number of rows changed; setAlarm runs for any result other than -1.
		long uid = databse.update("ALARM", values, "_id" + "=?",
				new String[] { _id });
		
				
		if (uid == -1) {
			Log.e(getLocalClassName(), "db update - error occurred");
		} else {
			
			setAlarm(alarmId);
		}
		if (databse != null) {
			
			databse.close();
			databse = null;
		}
	}

	/**
	 * Loads row alarmId into the field alarm; the SELECT column order must match the Alarm
	 * constructor's arguments. When no row matches, alarm keeps its previous value.
	 */
	void call_alarm_values(int alarmId) {
		
		SQLiteDatabase databse = null;		

		databse = openOrCreateDatabase("alarm.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// The id is an int, so the WHERE text is "_id = " followed by a number.
		String stringWhere = " WHERE _id = " + alarmId;

		Cursor cursor = null;
		try {
			cursor = databse
					.rawQuery(
							"SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real  FROM ALARM " + stringWhere, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {

					alarm = new Alarm(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getInt(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),cursor.getString(14),cursor.getString(15), cursor.getString(16));

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			
			if (databse != null) {
				
				databse.close();
				databse = null;
			}
		}		
	}

	/**
	 * Reloads the saved row so scheduling uses stored values, then schedules only when enabled is
	 * exactly "true". The repeat text decides the kind: the never string gives a one-time alarm,
	 * the all string a daily repeating one, and anything else takes the selected-days path.
	 */
	void setAlarm(int key) {
		
		Log.d(TAG, "key : " + key);
		
		call_alarm_values(key);
		
		Log.d(TAG, "alarm.getID : " + alarm.getId());
		if (alarm.getEnabled().equals("true")) {
			
			if (alarm.getDays_of_week().equals(mContext.getResources().getString(R.string.never_date)))
			{
				// 한번만
				setOneTimeAlarm(key);

			} else if (alarm.getDays_of_week().equals(mContext.getResources().getString(R.string.all_date))){
				
				setAllRepeatAlarm(key);
				
			}else{
				
				setSelectRepeatAlarm(key);
			}
		}
	}
	
	/**
	 * Sets one exact trigger at the time Alarm.calculateAlarm returns for the stored hour, the
	 * stored minute and dof.
	 */
	void setSelectRepeatAlarm(int key)
	{
		Log.d(TAG, "setSelectRepeatAlarm : com.norvelio.alarm.ALARM_ALERT");
		// 반복 요일 알람
				
		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		// The request code is the alarm id, so each alarm gets its own PendingIntent. With flags
		// 0, an existing one with the same action and code is reused, and cancelAlarmManager
		// builds the same pair to cancel it.
		PendingIntent sender = PendingIntent.getBroadcast(mContext,key, intentS, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		long time = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()),
				Integer.parseInt(alarm.getMinutes()),  dof).getTimeInMillis();
		
		Log.d(TAG, "time : " + time);
		
		Log.d(TAG, "key : " + key);
		 
			
			// From Android M the exact call that also fires in idle mode is used. From KitKat
			// setExact is used, since plain set became inexact there; older releases treat set as
			// exact.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { 
				 
				    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);                      
				 
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
				
			    am.setExact(AlarmManager.RTC_WAKEUP, time, sender);   
			    
			} else{ 
			    am.set(AlarmManager.RTC_WAKEUP, time, sender); 
			} 
			
			popAlarmSetToast(this, time);				
	}
	/**
	 * Schedules a daily repeat starting at the next occurrence of the stored time.
	 */
	void setAllRepeatAlarm(int key)
	{
		Log.d(TAG, "setAllRepeatAlarm : com.norvelio.alarm.ALARM_ALERT");
		// 매일 반복 요일 알람
				
		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(mContext,key, intentS, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());		
		
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// Moves to tomorrow when the stored time has passed or equals the current minute; at
		// 14:30, an alarm for 14:30 or 09:00 starts tomorrow and one for 14:31 starts today. The
		// day is advanced before hour and minute are set, so the date change is kept.
		if (Integer.parseInt(alarm.getHour()) < nowHour) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		} else if (Integer.parseInt(alarm.getHour()) == nowHour) {
			if (Integer.parseInt(alarm.getMinutes()) <= nowMinute) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long time = calendar.getTimeInMillis();
		
		Log.d(TAG, "time : " + time);
		
		Log.d(TAG, "key : " + key);

		// setRepeating with a one-day interval; on KitKat and later, repeating alarms are inexact,
		// unlike the one-time and selected-days paths.
		long alarmInterval = AlarmManager.INTERVAL_DAY; //하루 간격.
		
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, alarmInterval, sender);
		
		popAlarmSetToast(this, time);				
	}

	/**
	 * Schedules a single exact alarm at the next occurrence of the stored time. It uses the same
	 * tomorrow rule as setAllRepeatAlarm and the same version branches as setSelectRepeatAlarm.
	 */
	private void setOneTimeAlarm(int key) {
		
		Log.d(TAG, "setOneTimeAlarm : com.norvelio.alarm.ALARM_ALERT");
		// 한번만 울리는 알람
		
		Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(mContext,key, intentS, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		if (Integer.parseInt(alarm.getHour()) < nowHour) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		} else if (Integer.parseInt(alarm.getHour()) == nowHour) {
			if (Integer.parseInt(alarm.getMinutes()) <= nowMinute) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long time = calendar.getTimeInMillis();
		
		Log.d(TAG, "time : " + time);
		
		Log.d(TAG, "key : " + key);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { 
			 
		    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);                      
		 
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
			
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);   
		    
		} else{ 
		    am.set(AlarmManager.RTC_WAKEUP, time, sender); 
		} 
		
		popAlarmSetToast(this, time);		
	}

	/**
	 * Rebuilds the PendingIntent with the same action and request code used when scheduling, which
	 * is what AlarmManager matches on; extras take no part in that match.
	 */
	private void cancelAlarmManager(int key) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent("com.norvelio.alarm.ALARM_ALERT");
		intent.putExtra("key", key);

	    PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intent, 0);
	    if (am != null) {
	    	am.cancel(sender);
	    }	
	}
	
	/**
	 * The back key leaves as cancel does, so the user's alarm volume is put back here too.
	 */
	@Override
	public void onBackPressed() {
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,resetVolume, 0);
		super.onBackPressed();
	}

	/**
	 * Hides the keyboard through memoInput's window token whenever the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
	}

	/**
	 * Builds the toast text from the time left until timeInMillis. Whole days, hours and minutes
	 * are cut from the difference, each nonzero part picks a singular or plural string, and the
	 * three flags form an index into the alarm_set formats. For example, 26 h 5 min ahead gives
	 * days 1, hours 2, minutes 5 and index 1|2|4 = 7, while 45 min gives index 4.
	 */
	static String formatToast(Context context, long timeInMillis) {
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / (1000 * 60 * 60);
		long minutes = delta / (1000 * 60) % 60;
		long days = hours / 24;
		hours = hours % 24;

		String daySeq = (days == 0) ? "" : (days == 1) ? context
				.getString(R.string.day) : context.getString(R.string.days,
				Long.toString(days));

		String minSeq = (minutes == 0) ? "" : (minutes == 1
				 ? context.getString(R.string.minute1) : context
				.getString(R.string.minutes, Long.toString(minutes)));

		String hourSeq = (hours == 0) ? "" : (hours == 1) ? context
				.getString(R.string.hour1) : context.getString(R.string.hours,
				Long.toString(hours));

		boolean dispDays = days > 0;
		boolean dispHour = hours > 0;
		boolean dispMinute = minutes > 0;

		int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0)
				| (dispMinute ? 4 : 0);

		String[] formats = context.getResources().getStringArray(R.array.alarm_set);
		
		// Every format receives all three parts; the chosen format decides which ones are shown.
		return String.format(formats[index], daySeq, hourSeq, minSeq);
	}

	/**
	 * Overload that first computes the trigger time with Alarm.calculateAlarm.
	 */
	static void popAlarmSetToast(Context context, int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {
		popAlarmSetToast(context, Alarm.calculateAlarm(hour, minute, daysOfWeek)
				.getTimeInMillis());
	}

	/**
	 * Shows the remaining time as a long toast, hands it to ToastMaster and broadcasts
	 * NEXT_ALARM_RECEIVE after every scheduling.
	 */
	private static void popAlarmSetToast(Context context, long timeInMillis) {
		String toastText = formatToast(context, timeInMillis);
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		ToastMaster.setToast(toast);
		toast.show();
		Intent intent2 = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		context.sendBroadcast(intent2);
	}
	
	/**
	 * Fills the number field from the checked list item with hyphens removed, so "12-34" becomes
	 * "1234"; an entry with an empty number is ignored.
	 */
	DialogInterface.OnClickListener contact_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			checkedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			
			contact_select = contact_list.get(checkedItem);

			if(contact_select != null && !contact_select.getPhone_no().equals(""))
			{
				mSms_phone_no.setText(contact_select.getPhone_no().replace("-", ""));
			}
		}
	};
	/**
	 * contact_list is filled once and then reused, so later taps open the list without querying
	 * again.
	 */
	int checkedItem = 0;
	Contact contact_select = null;
	ArrayList<Contact> contact_list = new ArrayList<Contact>();
	
	/**
	 * Loads contacts with numbers on a background thread, then opens FindPhoneNo through mHandler.
	 * The progress dialog is shown and dismissed by runnables posted to mHandler, since dialogs
	 * must be touched on the main thread. When the list is already filled, the picker opens at
	 * once.
	 */
	private void getContactList() {		
			
			
			if(contact_list != null && contact_list.size() > 0){
				
				mHandler.sendEmptyMessage(0);
			}else{
				
				
			new Thread() {
				@Override
				public void run() {
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(pDialog == null){
								
								try{
								pDialog = ProgressDialog.show(mContext, getText(R.string.loading).toString(),getText(R.string.contact_loading).toString());
								pDialog.setCancelable(true);	
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}					
									
					});
					
					
					Uri uri1 = ContactsContract.Contacts.CONTENT_URI;
					Uri uri2 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

					String col1 = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME ;
					String col2 = ContactsContract.CommonDataKinds.Phone._ID;
					String col3 = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
					String col4 = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
					String col5 = ContactsContract.CommonDataKinds.Phone.NUMBER;

					// For each contact whose has-number flag is 1, every phone row with that
					// contact id becomes its own entry, so a contact with two numbers appears
					// twice.
					Cursor cursor = getContentResolver().query(uri1, null, null, null, null);
					while (cursor.moveToNext()) {
						
						int nameIndex = cursor.getColumnIndex(col1);				
						int idIndex = cursor.getColumnIndex(col2);
						int chkIndex = cursor.getColumnIndex(col3);						
						
						String name = cursor.getString(nameIndex);						
						int id = cursor.getInt(idIndex);	
						
						if (cursor.getInt(chkIndex) == 1) {

							String[] args = { id + "" }; 
							Cursor phoneCursor = getContentResolver().query(uri2, null, col4 + "=?", args, null);
							while (phoneCursor.moveToNext()) {
								
								int phoneNumberIdx = phoneCursor.getColumnIndex(col5);
								
								String phone_no = phoneCursor.getString(phoneNumberIdx);	
								
								Contact contact = new Contact(name, phone_no);
								
								contact_list.add(contact);								
							}
							if (phoneCursor != null) {
								
								phoneCursor.close();
								phoneCursor = null;
							}
						}
					}
					if (cursor != null) {
						
						cursor.close();
						cursor = null;
					}
					
					// Posted after the loop finishes, so the picker opens with the complete list.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							mHandler.sendEmptyMessage(0);
							
							if(pDialog != null){
								
								pDialog.dismiss();
							}
						}					
									
					});
				}
			}.start();
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Each message
	 * opens FindPhoneNo with the list, and the chosen number returns under REQUEST_CALL_PHONE_NO.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			
			Intent call_phone_no_intent = new Intent(SetAlarm.this, FindPhoneNo.class);
			call_phone_no_intent.putExtra("contact_list", contact_list);
			startActivityForResult(call_phone_no_intent, REQUEST_CALL_PHONE_NO);			
		}
	};
	
	ProgressDialog pDialog = null;
	
/**
 * OK in the no-tone dialog reopens the tone chooser instead of saving.
 */
DialogInterface.OnClickListener music_check_listener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int whichButton) {
			
			ringtonePopup();
				
			}
	};

    /**
     * Cancel in the no-tone dialog saves with no tone and leaves the same way a normal save does.
     */
    DialogInterface.OnClickListener music_no_check_listener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int whichButton) {
			
			save_values();
			alarmSettingsValues.put("tone", "Off");
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,resetVolume, 0);

			Intent intent2 = new Intent(
					"com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
			
			sendBroadcast(intent2);
			
			finish();
				
			}
	};
	
}
