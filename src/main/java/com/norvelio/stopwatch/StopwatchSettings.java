/*
 * Settings screen for the stopwatch's sounds, display and factory mode, kept in step with values
 * stored through Shared. onCreate reads each stored sound name, falling back to the first clip of
 * its kind, pushes it into its list with the entry label as summary, and registers this activity
 * as change listener. onPreferenceChange writes each new choice back and refreshes the summary.
 * The volume entry opens SoundSettings, and toggling factory mode stores the new state, shows a
 * toast and ends the process about a second later.
 */
package com.norvelio.stopwatch;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.norvelio.util.Shared;

import java.util.Timer;
import java.util.TimerTask;

public class StopwatchSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private final String TAG = "StopwatchSettings";
	
	/**
	 * Shared key read in onCreate; any nonzero value (default 0) disables the factory mode
	 * checkbox.
	 */
	private final String BTN_STATE = "BTN_STATE";

	private Shared mShared;
	
	/**
	 * Same string as the key SoundSettings stores the volume under.
	 */
	public final String KEY_STOPWATCH_VOLUME = "stopwatch_volume";
	private final String KEY_START = "start_sound";
	private final String KEY_LAP = "lap_sound";
	private final String KEY_STOP = "stop_sound";
	private final String KEY_RESUME = "resume_sound";
	private final String KEY_RESET = "reset_sound";
	private final String KEY_FACTORY_MODE = "factory_mode";
	private final String KEY_STOPWATCH_DISPLAY = "stopwatch_display";
	
	
	/**
	 * Stored sound names read in onCreate before the lists are found, then applied to them.
	 */
	private String start_value = "";
	private String lap_value = "";
	private String stop_value = "";
	private String resume_value = "";
	private String reset_value = "";
	
	private ListPreference start_sound,lap_sound,stop_sound,resume_sound,reset_sound;
	private CheckBoxPreference factory_mode;
	private CheckBoxPreference stopwatch_display;
	
	private Timer mTimer;
	/**
	 * Ticks counted by the kill_app timer.
	 */
	private int finish_value = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShared = new Shared(this);
		addPreferencesFromResource(R.xml.stopwatch_settings);
		
		// close the dialog shown while the settings screen was opening
		if(StopWatchMain.pSettingsDialog!=null){
			StopWatchMain.pSettingsDialog.dismiss();
		}
		

		// the volume entry opens its own screen
		PreferenceScreen stopwatch_volume = (PreferenceScreen) findPreference(KEY_STOPWATCH_VOLUME);
		stopwatch_volume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				Intent minIntent = new Intent(StopwatchSettings.this,SoundSettings.class);
				startActivity(minIntent);
				
				// Returning false reports the click as not handled, so the preference's own click
				// handling still runs.
				return false;
			}
		});
		
		
		
		start_value = getStartSound();
		lap_value = getLapSound();
		stop_value = getStopSound();
		resume_value = getResumeSound();
		reset_value = getResetSound();
		
		//find Preference
		start_sound = (ListPreference) findPreference(KEY_START);
		lap_sound = (ListPreference) findPreference(KEY_LAP);
		stop_sound = (ListPreference) findPreference(KEY_STOP);
		resume_sound = (ListPreference) findPreference(KEY_RESUME);
		reset_sound = (ListPreference) findPreference(KEY_RESET);
		factory_mode = (CheckBoxPreference) findPreference(KEY_FACTORY_MODE);
		
		int btn_state = mShared.getInt(BTN_STATE, 0);
		if(btn_state != 0){
			factory_mode.setEnabled(false);
		}

		stopwatch_display = (CheckBoxPreference) findPreference(KEY_STOPWATCH_DISPLAY);
		// The checkbox is set from Shared, not from the preference's own stored state.
		stopwatch_display.setChecked(isDisplay());
		
		// set value
		start_sound.setValue(start_value);
		lap_sound.setValue(lap_value);
		stop_sound.setValue(stop_value);
		resume_sound.setValue(resume_value);
		reset_sound.setValue(reset_value);
		
		// and summary
		start_sound.setSummary(start_sound.getEntry());
		lap_sound.setSummary(lap_sound.getEntry());
		stop_sound.setSummary(stop_sound.getEntry());
		resume_sound.setSummary(resume_sound.getEntry());
		reset_sound.setSummary(reset_sound.getEntry());
		
		// store the chosen value and update the summary on change
		start_sound.setOnPreferenceChangeListener(this);
		lap_sound.setOnPreferenceChangeListener(this);
		stop_sound.setOnPreferenceChangeListener(this);
		resume_sound.setOnPreferenceChangeListener(this);
		reset_sound.setOnPreferenceChangeListener(this);
		
		factory_mode.setOnPreferenceChangeListener(this);
		stopwatch_display.setOnPreferenceChangeListener(this);
		
		// Cleared after the dismiss above so the static field no longer refers to that dialog.
		StopWatchMain.pSettingsDialog = null;
		
		getListView().setItemsCanFocus(true);
		
	}

	
	/**
	 * Called before the preference takes newValue; returning true lets it be kept. For a list,
	 * newValue must be one of its entry values: a value such as R.raw.lap2 at row 1 sets the
	 * summary to entry 1 and stores the value at row 1.
	 */
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (KEY_START.equals(pref.getKey())) {
			ListPreference start_sound = (ListPreference) pref;
			int idx = start_sound.findIndexOfValue((String) newValue);
			start_sound.setSummary(start_sound.getEntries()[idx]);
			setStartSound((String) start_sound.getEntryValues()[idx]);
		}
		if (KEY_LAP.equals(pref.getKey())) {
			ListPreference lap_sound = (ListPreference) pref;
			int idx = lap_sound.findIndexOfValue((String) newValue);
			lap_sound.setSummary(lap_sound.getEntries()[idx]);
			setLapSound((String) lap_sound.getEntryValues()[idx]);
		}
		if (KEY_STOP.equals(pref.getKey())) {
			ListPreference stop_sound = (ListPreference) pref;
			int idx = stop_sound.findIndexOfValue((String) newValue);
			stop_sound.setSummary(stop_sound.getEntries()[idx]);
			setStopSound((String) stop_sound.getEntryValues()[idx]);
		}
		if (KEY_RESUME.equals(pref.getKey())) {
			ListPreference resume_sound = (ListPreference) pref;
			int idx = resume_sound.findIndexOfValue((String) newValue);
			resume_sound.setSummary(resume_sound.getEntries()[idx]);
			setResumeSound((String) resume_sound.getEntryValues()[idx]);
		}
		if (KEY_RESET.equals(pref.getKey())) {
			ListPreference reset_sound = (ListPreference) pref;
			int idx = reset_sound.findIndexOfValue((String) newValue);
			reset_sound.setSummary(reset_sound.getEntries()[idx]);
			setResetSound((String) reset_sound.getEntryValues()[idx]);
		}
		if (KEY_FACTORY_MODE.equals(pref.getKey())) {
			Log.d(TAG,"factory_mode 0 : "+factory_mode.isChecked());
			// isChecked still reports the state before this change, so a checked box stores false,
			// the new state.
			if(factory_mode.isChecked()){
				setFactoryMode(false);
			}else{
				setFactoryMode(true);
			}
			
			Toast.makeText(this, R.string.kill_app, Toast.LENGTH_LONG).show();
			kill_app();
		}
		if (KEY_STOPWATCH_DISPLAY.equals(pref.getKey())) {
			CheckBoxPreference stopwatch_display = (CheckBoxPreference) pref;
			// Same as factory mode: negating the old state stores the new one.
			setDisplay(!stopwatch_display.isChecked());
		}
		return true;
	}
	
	/**
	 * The first tick runs at once and raises finish_value to 1; the next, 1000 ms later, sees 1
	 * and exits, giving the toast about a second.
	 */
	private void kill_app() {

		mTimer = new Timer();

		mTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				if (finish_value >= 1) {
					System.exit(0);
				}
				finish_value++;
			}

		}, 0, 1000);

	}
	
	/**
	 * False when nothing has been stored.
	 */
	private boolean isDisplay(){
		return mShared.getBoolean(KEY_STOPWATCH_DISPLAY, false);
	}
	
	/**
	 * Each getter falls back to the first clip name of its kind, matching the names start_sound
	 * plays.
	 */
	public String getStartSound() {
		return mShared.getString(KEY_START,"R.raw.start1");
	}
	
	public String getLapSound() {
		return mShared.getString(KEY_LAP,"R.raw.lap1");
	}
	
	public String getStopSound() {
		return mShared.getString(KEY_STOP,"R.raw.stop1");
	}
	
	public String getResumeSound() {
		return mShared.getString(KEY_RESUME,"R.raw.resume1");
	}
	
	public String getResetSound() {
		return mShared.getString(KEY_RESET,"R.raw.reset1");
	}
	
	public void setStartSound(String start_sound) {
		mShared.setString(KEY_START,start_sound);
	}
	
	public void setLapSound(String lap_sound) {
		mShared.setString(KEY_LAP,lap_sound);
	}
	
	public void setStopSound(String stop_sound) {
		mShared.setString(KEY_STOP,stop_sound);
	}
	
	public void setResumeSound(String resume_sound) {
		mShared.setString(KEY_RESUME,resume_sound);
	}
	
	public void setResetSound(String reset_sound) {
		mShared.setString(KEY_RESET,reset_sound);
	}
	
	private void setDisplay(boolean display) {
		mShared.setBoolean(KEY_STOPWATCH_DISPLAY,display);
	}
	
	public void setFactoryMode(boolean factory_mode) {
		mShared.setBoolean(KEY_FACTORY_MODE,factory_mode);
	}
	
	/**
	 * Reads the value setFactoryMode writes; false when unset.
	 */
	public boolean isFactoryMode(){
		return mShared.getBoolean(KEY_FACTORY_MODE, false);
	}
	
}
