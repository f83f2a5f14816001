/*
 * Builds and saves one timer's settings (duration, label, ringtone, alarm volume, vibration,
 * repeat and auto-off) on a settings screen backed by TimersDbAdapter. onCreate opens the
 * database, takes the record id from saved state or the launching intent, reads the mode extra,
 * wires the views in init, fills them in populateFields from the record or from defaults, and then
 * sets up the alarm-volume seek bar. Sub-screens are started from onClick or the ringtone dialog
 * with distinct request codes, and onActivityResult stores their answers and refreshes the summary
 * labels. Save rejects a zero duration, writes through saveState, restores the alarm volume read
 * at startup and finishes with RESULT_OK. The ringtone is held as a URI string in ringtone_uri,
 * and in insert mode also under "tone" in timerSettingsValues, with "Off" meaning silent.
 */
package com.norvelio.multitimer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.alarm.MusicRingtone;
import com.norvelio.stopwatch.R;
import com.norvelio.timer.TimeZoneSettings;
import com.norvelio.timer.TimerOffTimeList;
import com.norvelio.timer.TimerRepeatList;
import com.norvelio.timer.VibrateTypeList;

import java.util.HashMap;

public class TimerSet extends AdlibActivity implements View.OnClickListener {
	private String TAG = "TimerSet";
	
	private LinearLayout  time_main, ringtone_main, vib_main, vib_type_main, repeat_main,off_time_main;
	private TextView timer_time_sub, timer_ringtone_sub, timer_vib_type_sub,
			timer_repeat_sub,timer_auto_off_sub;
	private SeekBar timer_volume_seekbar;
	private CheckedTextView timer_vib_check;
	private EditText time_label_sub;
	
	private Button save_btn, cancel_btn;
	
	/**
	 * Read from the record's volume column in populateFields; sound_seek applies it to the alarm
	 * stream when not in insert mode.
	 */
	private int volume; // 저장된 볼륨 값
	/**
	 * Alarm stream volume captured before this screen changes it; saving puts the stream back to
	 * this level.
	 */
	private int resetVolume; // 처음 볼륨 값
	private int nMax = 0; // 볼륨 최대값
	/**
	 * Tracks the seek bar position and is the value saveState writes as the timer's volume.
	 */
	private int nCurrentVolumn = 0; // 현재 볼륨값
	private AudioManager audioManager;
	
	/**
	 * Current ringtone as a URI string, or "Off" for silent; it is written to the record by
	 * saveState.
	 */
	private String ringtone_uri = "Off";
	
	Uri default_uri; // 기본 알람음
	
	private ContentResolver resolver;
	/**
	 * The third entry is a quoted literal, so each row returns the collection's base URI as a
	 * string; rington_uri appends the row _ID to it to rebuild the sound's full content URI.
	 */
	private final String[] INTERNAL_COLUMNS = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY, };
	private final String[] EXTERNAL_COLUMNS = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY, };
	/**
	 * Non-null while the system ringtone picker is open; alarm_ringtone will not start a second
	 * picker until onActivityResult clears it.
	 */
	private Intent ringtonePickerIntent = null;

	private MediaPlayer mp; // 알람음 실행

	
	private TimersDbAdapter	mDb;
	/**
	 * Null means a new timer: populateFields uses defaults and saveState inserts a row and then
	 * keeps the new id here.
	 */
	private Long			mTimerId;

	/**
	 * Taken from the "mode" intent extra, defaulting to INSERTMODE (0); it decides the starting
	 * volume and which value counts as the current tone.
	 */
	private int mode = 0;
	
	private final String MODE = "mode";
	
	private final int INSERTMODE = 0;
	private final int UPDATEMODE = 1;
	
	/**
	 * Only the "tone" key is used: it holds the ringtone picked in this session, and its absence
	 * in insert mode makes the device default ringtone the current tone.
	 */
	public HashMap<String, String> timerSettingsValues = new HashMap<String, String>();
	
	/**
	 * Request codes that tell onActivityResult which sub-screen is answering, so each must stay
	 * distinct.
	 */
	private final int SET_TIME = 1;
	
	private final int ALARM_RINGTONE = 2;
	private final int MUSIC_RINGTONE = 3;
	
	private final int REQUESTCODE_VIB_TYPE = 4;
	private final int REQUESTCODE_TIMER_REPEAT = 5;
	private static final int REQUESTCODE_TIMER_OFF_TIME = 6;
	
	/**
	 * Indexes into the matching string arrays below; each value must stay inside its array's
	 * bounds or the summary lookups throw.
	 */
	private int vib_type = 0,repeat = 0,timer_auto_off_time = 0;
			
	private String[] vibratetype_array = new String[] {},
			timer_repeat_array = new String[] {},
			timer_off_time_name_array = new String[] {};
	
	private int hour = 0,minute = 0, second = 0;
	
	private String mHourStr, mMinuteStr, mSecondStr;
	/**
	 * Hour, minute and second as strings; saveState parses these, not the int fields, to build the
	 * stored duration.
	 */
	private String mHourPart = "0", mMinutePart = "0", mSecondPart = "0";
	
	/**
	 * Non-null while the ringtone choice dialog is showing, which stops ringtonePopup from
	 * stacking a second one.
	 */
	AlertDialog.Builder ring_pop = null;

	/**
	 * Registers four ad platform handler classes with the ad library by name and sets the ad key;
	 * onCreate calls this before attaching the ad container.
	 */
	protected void initAds() {
	    AdlibConfig.getInstance().bindPlatform("INMOBI", "com.norvelio.ads.SubAdlibAdViewInmobi"); // 플랫폼명, 핸들러 클래스의 전체 경로명
        AdlibConfig.getInstance().bindPlatform("CAULY", "com.norvelio.ads.SubAdlibAdViewCauly");
        AdlibConfig.getInstance().bindPlatform("TAD", "com.norvelio.ads.SubAdlibAdViewTAD");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.norvelio.ads.SubAdlibAdViewAdmob");
        setAdlibKey("YOUR_ADLIB_KEY");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_timer);
		
		initAds();
        setAdsContainer(R.id.ads);
		
		mDb = new TimersDbAdapter(this);
		mDb.open();
		
		// A saved "_id" wins; if there is none, the launching intent's "_id" extra is tried, and
		// if both are absent the screen creates a new timer.
		mTimerId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_id");
		
		if(mTimerId == null){
			Bundle extras = getIntent().getExtras();
			mTimerId = (extras != null && extras.containsKey("_id")) ? extras.getLong("_id") : null;
		}
		
		resolver = getContentResolver();
		// The arrays must be loaded before init, because init indexes them to set the default
		// summaries.
		vibratetype_array = getResources().getStringArray(R.array.vibrate_values);
		timer_repeat_array = getResources().getStringArray(R.array.timer_repeat_values);
		timer_off_time_name_array = getResources().getStringArray(R.array.timer_off_time_name_value);
		
		mode = getIntent().getIntExtra(MODE, 0);
		
		// init must run before populateFields, which writes into the views that init looks up.
		init();
		populateFields();
		if (savedInstanceState != null) {
			// A rebuilt screen keeps the time chosen before, as onSaveInstanceState stored it.
			mHourPart = savedInstanceState.getString("hourPart");
			mMinutePart = savedInstanceState.getString("minutePart");
			mSecondPart = savedInstanceState.getString("mSecondPart");
			// These parts are two-digit strings such as "05", which parse to 5.
			hour = Integer.parseInt(mHourPart);
			minute = Integer.parseInt(mMinutePart);
			second = Integer.parseInt(mSecondPart);
			timer_time_sub.setText(savedInstanceState.getString("intervalText"));
		}
		// Runs last so that in edit mode the volume loaded by populateFields is applied to the
		// alarm stream.
		sound_seek();
		
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "in onSaveInstanceState");
        outState.putString("intervalText", (String) timer_time_sub.getText());
        outState.putString("hourPart", mHourPart);
        outState.putString("minutePart", mMinutePart);
        outState.putString("mSecondPart", mSecondPart);
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * For an existing id, loads one row and copies its label, time, ringtone, vibration, type,
	 * repeat, auto-off and volume into fields and views; otherwise shows 00:00:00 and takes the
	 * device's default ringtone as the starting tone.
	 */
	private void populateFields(){
		if (mTimerId != null){
		
			Cursor timer = mDb.fetchOne(mTimerId);
			Log.d(TAG, "in populateFields with valid timerId");
			
			time_label_sub.setText(timer.getString(timer.getColumnIndexOrThrow("label")));
			hour = timer.getInt(timer.getColumnIndexOrThrow("second_label"));
			minute = timer.getInt(timer.getColumnIndexOrThrow("minute_label"));
			second = timer.getInt(timer.getColumnIndexOrThrow("hour_label"));
	        
			mSecondPart = String.valueOf(hour);
			mMinutePart = String.valueOf(minute);
			mHourPart = String.valueOf(second);
			// The time parts come out of the record unpadded; toColonFormat turns 1, 30 and 5 into
			// "01:30:05".
			String colonFormatted = toColonFormat(mHourPart, mMinutePart, mSecondPart);
			timer_time_sub.setText(colonFormatted);
			
			ringtone_uri = timer.getString(timer.getColumnIndexOrThrow("ringtone"));
			
			// Resolves the stored URI to a readable title for the summary label.
			rington_uri(ringtone_uri);
			
			String vib_check = timer.getString(timer.getColumnIndexOrThrow("vib"));
			// The vib column holds the text "true" or "false"; any other text reads as unchecked.
			timer_vib_check.setChecked(Boolean.valueOf(vib_check).booleanValue());
			
			vib_type = timer.getInt(timer.getColumnIndexOrThrow("vib_type"));
			// The stored indices pick entries from the resource arrays, so a stored value outside
			// an array's range throws here.
			timer_vib_type_sub.setText(vibratetype_array[vib_type]);
			
			repeat = timer.getInt(timer.getColumnIndexOrThrow("repeat"));
			timer_repeat_sub.setText(timer_repeat_array[repeat]);
			
			timer_auto_off_time = timer.getInt(timer.getColumnIndexOrThrow("auto_off_time"));
			timer_auto_off_sub.setText(timer_off_time_name_array[timer_auto_off_time]);
			
			volume = timer.getInt(timer.getColumnIndexOrThrow("volume"));
			
			if (timer != null) {
	    		timer.close();
	        }			
		}else{
			timer_time_sub.setText("00:00:00");
			
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(TimerSet.this,
					RingtoneManager.TYPE_RINGTONE); // 기본 벨소리 가지고 오기

			
			if (default_uri != null) {
				ringtone_uri = default_uri.toString();
				rington_uri(default_uri.toString());
			}			
		}		
	}
	
	/**
	 * Joins three parts as HH:MM:SS, giving each part at least two characters.
	 */
	public static String toColonFormat(String hours, String minutes, String seconds) {
        return pad(hours, "0", 2) + ":" + pad(minutes, "0", 2) + ":" +
                pad(seconds, "0", 2);
    }
	
	/**
	 * Only a one-character part gains a leading zero: "5" gives "05", while "12" and "123" come
	 * back unchanged.
	 */
	protected static String pad(String numberPart, String pad, int desiredWidth) {
        if (numberPart.length() == 1)
            return "0" + numberPart;
        return numberPart;
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard opened for the label field when the screen loses focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(time_label_sub.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "in onDestroy");
		// Closes the database when the screen is left without saving too.
		mDb.close();
	}

	/**
	 * Looks up each row and summary view, registers this activity as click listener for the
	 * tappable rows and the two buttons, and shows the summaries for index 0 before any record is
	 * loaded.
	 */
	private void init() {
		
		time_main = (LinearLayout) findViewById(R.id.time_main);
		time_main.setOnClickListener(this);
		
		ringtone_main = (LinearLayout) findViewById(R.id.ringtone_main);
		ringtone_main.setOnClickListener(this);
		
		vib_main = (LinearLayout) findViewById(R.id.vib_main);
		vib_main.setOnClickListener(this);
		
		vib_type_main = (LinearLayout) findViewById(R.id.vib_type_main);
		vib_type_main.setOnClickListener(this);
		
		repeat_main = (LinearLayout) findViewById(R.id.repeat_main);
		repeat_main.setOnClickListener(this);
		
		off_time_main = (LinearLayout) findViewById(R.id.off_time_main);
		off_time_main.setOnClickListener(this);
		
		timer_time_sub = (TextView) findViewById(R.id.timer_time_sub);
		
		timer_ringtone_sub = (TextView) findViewById(R.id.timer_ringtone_sub);
		timer_volume_seekbar = (SeekBar) findViewById(R.id.timer_volume_seekbar);
		timer_vib_check = (CheckedTextView) findViewById(R.id.timer_vib_check);
		timer_vib_type_sub = (TextView) findViewById(R.id.timer_vib_type_sub);
		timer_vib_type_sub.setText(vibratetype_array[vib_type]);
		timer_repeat_sub = (TextView) findViewById(R.id.timer_repeat_sub);
		timer_repeat_sub.setText(timer_repeat_array[repeat]);
		timer_auto_off_sub = (TextView) findViewById(R.id.timer_auto_off_sub);
		timer_auto_off_sub.setText(timer_off_time_name_array[timer_auto_off_time]);
		time_label_sub = (EditText) findViewById(R.id.time_label_sub);
		
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		
	}

	/**
	 * Reads the alarm stream's current and maximum levels, sets the stream to maximum in insert
	 * mode or to the stored volume otherwise, then sizes the seek bar to the stream's range and
	 * makes it drive the stream.
	 */
	void sound_seek() {
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		Log.d(TAG, "nMax : " + nMax);

		// New timers start at full alarm volume; resetVolume still holds the earlier level for
		// restoring on save.
		if (mode == INSERTMODE) {
			
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0); // 볼륨
																				// 설정

			nCurrentVolumn = audioManager
					.getStreamVolume(AudioManager.STREAM_ALARM); // 볼륨 받아오기
		} else {
			
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0); // 볼륨 설정

			nCurrentVolumn = audioManager
					.getStreamVolume(AudioManager.STREAM_ALARM); // 볼륨 받아오기
		}

		Log.d(TAG, "nCurrentVolumn : " + nCurrentVolumn);
		timer_volume_seekbar.setMax(nMax);
		timer_volume_seekbar.setProgress(nCurrentVolumn);

		timer_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Touching the bar starts a looping preview of the current tone and releasing
					// it stops the preview, so the user hears each level while dragging.
					public void onStopTrackingTouch(SeekBar seekBar) {
						stop();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						play();
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Each move sets the alarm stream at once and records the level that
						// saveState will store.
						audioManager.setStreamVolume(
								AudioManager.STREAM_ALARM, progress, 0);
						Log.d(TAG, "progress : " + progress);
						nCurrentVolumn = progress;
					}
				});
	}

	/**
	 * Plays the current tone on the alarm stream in a loop until stop is called, scaled by the
	 * stream's level: 5 of a maximum 7 gives about 0.714 on both channels.
	 */
	public void play() {
		mp = new MediaPlayer();
		try {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			String music;
			
			// In insert mode the session's picked tone wins over the device default; in edit mode
			// ringtone_uri already holds the record's tone or a newer pick.
			if (mode == INSERTMODE) {
				
				if (default_uri != null && !timerSettingsValues.containsKey("tone")) { 
					music = default_uri.toString(); 
				} else { 
					music = timerSettingsValues.get("tone"); 
				}
			
			} else {
				music = ringtone_uri;
			}
			
			mp.setDataSource(this, Uri.parse(music));
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			mp.prepare();
			float level = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			mp.setVolume(level, level);
			mp.setLooping(true);
			mp.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the player and clears the field so the next play builds a fresh one; calling it
	 * with no player does nothing.
	 */
	public void stop() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	

	/**
	 * Shows a two-item choice between the system ringtone picker (item 0) and the music list (item
	 * 1); the builder is cleared on cancel or after a choice so the dialog can open again.
	 */
	private void ringtonePopup(){
		if (ring_pop == null) {
			final CharSequence ringtone_array[] = {
					this.getResources().getString(R.string.alarm_ringtone),
					this.getResources().getString(R.string.music_ringtone) };

			ring_pop = new AlertDialog.Builder(this);
			ring_pop.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface
								dialog) {
							if (ring_pop != null) {
								ring_pop = null;
							}
						}
					}).setItems(ringtone_array,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case 0:
								alarm_ringtone();
								break;
							case 1:
								music_ringtone();
								break;
							}
							ring_pop = null;
						}
					}).show();
		}
	}

	/**
	 * Opens the music list, passing the current tone as "music_tone" so that screen can mark it;
	 * the answer comes back as MUSIC_RINGTONE.
	 */
	private void music_ringtone(){
		Intent intent = new Intent(TimerSet.this,
				MusicRingtone.class);

		String tone;
		if (mode == INSERTMODE) {
			if (default_uri != null && !timerSettingsValues.containsKey("tone")) {
				tone = default_uri.toString();
			} else {
				tone = timerSettingsValues.get("tone");
			}
		} else {
			tone = ringtone_uri;
		}

		Log.d(TAG, "tone : " + tone);

		intent.putExtra("music_tone", tone);
		startActivityForResult(intent, MUSIC_RINGTONE);
	}
	
	/**
	 * Starts the system picker for all sound types with silent allowed and no default entry,
	 * preselecting the current tone.
	 */
	private void alarm_ringtone(){
		Uri existingUri = null;

		if (ringtonePickerIntent == null) {
			ringtonePickerIntent = new Intent(
					RingtoneManager.ACTION_RINGTONE_PICKER);

			String tone;

			if (mode == INSERTMODE) {
				if (default_uri != null && !timerSettingsValues.containsKey("tone")) {
					tone = default_uri.toString();
				} else {
					tone = timerSettingsValues.get("tone");
				}
			} else {
				tone = ringtone_uri;
			}

			Log.d(TAG, "tone : " + tone);

			if (tone != null) {
				existingUri = Uri.parse(tone);
			}

			// "Off" or a blank tone means silent, so no URI is passed and the picker starts on its
			// silent entry.
			if (tone == null
					|| tone.equalsIgnoreCase("Off")
					|| "".equals(tone.trim())) {
				existingUri = null;
			}

			ringtonePickerIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					existingUri);
			ringtonePickerIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
					false);
			ringtonePickerIntent
					.putExtra(
							RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
							true);
			ringtonePickerIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALL);
			ringtonePickerIntent
					.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
							getResources().getString(
									R.string.ringtone));

			startActivityForResult(ringtonePickerIntent,
					ALARM_RINGTONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// The time screen returns ints, and each is padded to two digits: 5 h, 30 min, 0 s gives
		// "05:30:00", and these strings become the parts saveState parses.
		case SET_TIME:
			if (resultCode == RESULT_OK) {

				hour = data.getIntExtra("hour", 0);
				minute = data.getIntExtra("minute", 0);
				second = data.getIntExtra("second", 0);

				if (hour >= 10) {
					mHourStr = "" + hour;
				} else {
					mHourStr = "0" + hour;
				}

				if (minute >= 10) {
					mMinuteStr = "" + minute;
				} else {
					mMinuteStr = "0" + minute;
				}

				if (second >= 10) {
					mSecondStr = "" + second;
				} else {
					mSecondStr = "0" + second;
				}

				mHourPart = mHourStr;
				mMinutePart = mMinuteStr;
				mSecondPart = mSecondStr;

				timer_time_sub.setText(mHourStr + ":" + mMinuteStr + ":"
						+ mSecondStr);

			}
			break;
		// A null picked URI means silent and stores "Off"; otherwise the title comes from the
		// media provider, keeping the last row's title, and the URI string stays as the label if
		// the lookup finds nothing or fails.
		case ALARM_RINGTONE:{ //알람음 선택
	    	String toneText = "";
	    		 if (data != null) { 
	    			 Uri uri = data.getParcelableExtra( RingtoneManager.EXTRA_RINGTONE_PICKED_URI); 
	    			 if(uri == null) { 
	    				toneText = getText(R.string.silent_alarm_summary).toString(); 
		    			timerSettingsValues.put("tone", "Off");
		    			ringtone_uri = "Off";
	    	     } else if(uri != null){
	    	    	 toneText = uri.toString(); 
			    		 Cursor cur = null;
			    		 try{ 
			    			 cur = resolver.query(uri, new String[]{ MediaStore.Audio.Media.TITLE },
			    					 null, null, null); 
			    			 if(cur != null && cur.moveToFirst()){
			    				 do{ toneText = cur.getString(0); } while(cur.moveToNext()); } 
			    		 } catch(Exception e){ 
			    			 e.printStackTrace(); }
			    		 finally{ 
			    			 if(cur != null){
			    				 cur.close(); } } 
			    		 timerSettingsValues.put("tone", uri.toString()); 
		    			 // The tone is stored whenever data comes back, but the label only changes
		    			 // on RESULT_OK; the picker intent is always cleared so the picker can be
		    			 // opened again.
		    			 ringtone_uri = uri.toString(); } } if(resultCode == RESULT_OK) { 
		    				 Log.d(TAG, " toneText : " + toneText); timer_ringtone_sub.setText(toneText); 
		    		} 
		    		if(ringtonePickerIntent != null) { 
		    			ringtonePickerIntent = null; 
		    		} 
	    	} 
		    break;
		// Same as the picker case, but the answer is a string extra "music_alarm", and an absent
		// or empty string means silent.
		case MUSIC_RINGTONE:{ // music file chosen as ringtone
			String musicToneText = "";
			if (data != null) {
				Uri music_uri = null;
				String music_alarm = data.getStringExtra("music_alarm");
				Log.d(TAG, "music_alarm : " + music_alarm);
				if (music_alarm != null && !music_alarm.equals("")) {
					music_uri = Uri.parse(music_alarm);
				}
				if (music_uri == null) {
					musicToneText = getText(R.string.silent_alarm_summary).toString();
					timerSettingsValues.put("tone", "Off");
					ringtone_uri = "Off";
				} else if (music_uri != null) {
					musicToneText = music_uri.toString();
					Cursor cur = null;
					try {
						cur = resolver.query(music_uri, new String[]{ MediaStore.Audio.Media.TITLE },
								null, null, null);
						if (cur != null && cur.moveToFirst()) {
							do { musicToneText = cur.getString(0); } while (cur.moveToNext());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cur != null) {
							cur.close();
						}
					}
					timerSettingsValues.put("tone", music_uri.toString());
					ringtone_uri = music_uri.toString();
				}
			}
			if (resultCode == RESULT_OK) {
				Log.d(TAG, " toneText : " + musicToneText);
				timer_ringtone_sub.setText(musicToneText);
			}
		}
			break;
		// Each list screen returns an index that picks the summary text from its array, so the
		// index must be within that array.
		case REQUESTCODE_VIB_TYPE:
			if (resultCode == RESULT_OK) {
				vib_type = data.getIntExtra("vibrate_type", 0);
				timer_vib_type_sub.setText(vibratetype_array[vib_type]);
			}
			break;
			
		case REQUESTCODE_TIMER_REPEAT:
			if (resultCode == RESULT_OK) {
				repeat = data.getIntExtra("timer_repeat", 0);
				timer_repeat_sub.setText(timer_repeat_array[repeat]);
				
			}
			break;
			
		case REQUESTCODE_TIMER_OFF_TIME:
			if (resultCode == RESULT_OK) {
				timer_auto_off_time = data.getIntExtra("timer_off_time", 0);
				timer_auto_off_sub.setText(timer_off_time_name_array[timer_auto_off_time]);				
			}
			
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both modes follow the same path: a zero duration only shows a toast, and otherwise the
		// timer is saved, the session's choices are reset, the alarm volume goes back to its
		// starting level and the screen closes with RESULT_OK.
		case R.id.save_btn:
			if (mode == INSERTMODE) {
				if (hour == 0 && minute == 0 && second == 0) {
					Toast.makeText(this, R.string.not_set_time , Toast.LENGTH_SHORT).show();
				} else {
					
					saveState();
					
					vib_type = 0;
					repeat = 0;
					
					timerSettingsValues.put("tone", "Off");
					audioManager.setStreamVolume(
							AudioManager.STREAM_ALARM,
							resetVolume, 0);
					setResult(RESULT_OK);
					finish();
				}

			} else {
				if (hour == 0 && minute == 0 && second == 0) {
					Toast.makeText(this, R.string.not_set_time , Toast.LENGTH_SHORT).show();
				} else {
					
					saveState();
					
					vib_type = 0;
					repeat = 0;
					
					timerSettingsValues.put("tone", "Off");
					audioManager.setStreamVolume(
							AudioManager.STREAM_ALARM,
							resetVolume, 0);
					setResult(RESULT_OK);
					finish();
				}
			}
			break;

		// Leaves without writing anything to the database.
		case R.id.cancel_btn:
			
			vib_type = 0;
			repeat = 0;
			
			finish();
			break;
			
		case R.id.time_main:
			Intent time = new Intent(this, TimeZoneSettings.class);
			// Passes the current HH:MM:SS text so the time screen can start from it.
			time.putExtra("time", timer_time_sub.getText());
			startActivityForResult(time, SET_TIME);
			break;
			
		case R.id.ringtone_main:
			Log.d(TAG, "ringtone");
			ringtonePopup();
			
			break;
		case R.id.vib_main:
			
			if(timer_vib_check.isChecked()){
				timer_vib_check.setChecked(false);
			}else{
				timer_vib_check.setChecked(true);
			}
			
			break;
		case R.id.vib_type_main:
			
			Intent vib_intent = new Intent(this, VibrateTypeList.class);
			vib_intent.putExtra("vibrate_type", vib_type);
			startActivityForResult(vib_intent,REQUESTCODE_VIB_TYPE);
			
			break;
		case R.id.repeat_main:
			
			Intent timer_repeat = new Intent(this, TimerRepeatList.class);
			timer_repeat.putExtra("timer_repeat", repeat);
			startActivityForResult(timer_repeat,REQUESTCODE_TIMER_REPEAT);
			
			break;
		case R.id.off_time_main:
			Intent timer_off_time = new Intent(this, TimerOffTimeList.class);
			timer_off_time.putExtra("timer_off_time", timer_auto_off_time);
			startActivityForResult(timer_off_time,REQUESTCODE_TIMER_OFF_TIME);
			
			
			break;
		}
		
	}

	/**
	 * Finds the display title for a ringtone URI by scanning internal sounds and then external
	 * ones, rebuilding each row's URI from the base and _ID, as in ".../42" for _ID 42, and
	 * comparing it with the given URI ignoring case.
	 */
	void rington_uri(String ringtone) {
		Log.d(TAG, "ringtone : " + ringtone);
		Cursor ring = null;

		boolean find_ringtone = false;
		try {

			ring = resolver.query(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							INTERNAL_COLUMNS, "", null,
							MediaStore.Audio.Media.TITLE_KEY);
			if (ring != null && ring.moveToFirst()) {
					
					// The label is set to the silent summary first, so it stays that way if no
					// internal or external row matches.
					timer_ringtone_sub.setText(getText(R.string.silent_alarm_summary).toString());
					
					do {
						Uri uri1 = ContentUris.withAppendedId(
										Uri.parse(ring
												.getString(2)),
										ring.getLong(0));

						if (uri1.toString().equalsIgnoreCase(ringtone)) {
							timer_ringtone_sub.setText(ring.getString(1));
							find_ringtone = true;
							break;
						}
					} while (ring.moveToNext());
					
			}
			
			// External media is only searched when the internal scan found no match.
			if (!find_ringtone) {

				Cursor cur = null;
				try {
					cur = resolver
							.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									EXTERNAL_COLUMNS, "", null,
									MediaStore.Audio.Media._ID);
					if (cur != null) {

						if (cur.moveToFirst()) {
							do {
								Uri uri1 = ContentUris.withAppendedId(
												Uri.parse(cur
														.getString(2)),
												cur.getLong(0));

								if (uri1.toString().equalsIgnoreCase(
										ringtone)) {
									timer_ringtone_sub.setText(cur.getString(1));
									break;
								}
							} while (cur.moveToNext());
						}
					} else {
						ringtone_uri = "Off";
						timer_ringtone_sub.setText(getText(R.string.silent_alarm_summary).toString());
					}
				} catch (Exception e) {
					Log.e(TAG, "e //: " + e);
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
			
		} catch (Exception e) {
			// lookup failures leave the ringtone label unchanged
		} finally {
			if (ring != null) {
				ring.close();
			}
		}
	}

	/**
	 * Parses the three parts into a total in seconds, inserts a new row or updates the existing
	 * one with every setting, gives an empty label a default name, and then closes the database.
	 */
	private void saveState() {
		Log.d(TAG, "in saveState()");
		String label = time_label_sub.getText().toString();
		int hourLabel = Integer.parseInt(mHourPart);
		int minuteLabel = Integer.parseInt(mMinutePart);
		int mSecondLabel = Integer.parseInt(mSecondPart);
		// For "01", "30" and "05" this gives 5 + 30*60 + 1*3600 = 5405 seconds.
		int intervalSeconds = mSecondLabel + (minuteLabel * 60) + (hourLabel * 60 * 60);
		
		String vib_check = timer_vib_check.isChecked()+"";
		
		
		Log.w(TAG, label + ", " + intervalSeconds + ", " + mSecondLabel + ", "
				+ minuteLabel + ", " + hourLabel + ", " + "false" + ", "
				+ ringtone_uri + ", " + nCurrentVolumn + ", " + vib_check + ", "
				+ vib_type + ", " + repeat + ", " + repeat + ", " + timer_auto_off_time );
				
		
		if (mTimerId == null) {
            long id = mDb.create(label, intervalSeconds, mSecondLabel, minuteLabel, hourLabel, "false", ringtone_uri, nCurrentVolumn, vib_check, vib_type,repeat,repeat,timer_auto_off_time);
            // The new row's id is kept, so the default label below can use it and a second save
            // would update this row.
            mTimerId = id;
            Log.d(TAG, "mTimerId2 : " + mTimerId);
        } else {
        	mDb.update(mTimerId, label, intervalSeconds, mSecondLabel, minuteLabel, hourLabel, "false", ringtone_uri, nCurrentVolumn, vib_check, vib_type,repeat,repeat,timer_auto_off_time);
        }
        Log.d(TAG, "mTimerId : " + mTimerId);
        
        // An empty label becomes the timer string resource followed by the id; for id 7 it is that
        // text with "7" appended.
        if (label == null || label.equals("")) {
        	label = getResources().getText(R.string.timer).toString() + mTimerId;
            ContentValues cv = new ContentValues();
            cv.put("label", label);
            mDb.update(mTimerId, cv);
        }    
        mDb.close();
    
	}
}
