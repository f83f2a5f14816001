/*
 * Shows two checkbox settings, timer display and multi-timer mode, each initialised from Shared
 * and written back to it whenever it is toggled. Toggling multi mode also shows a toast and then
 * ends the whole process through System.exit about one second later.
 */
package com.norvelio.timer;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import java.util.Timer;
import java.util.TimerTask;

public class TimerSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	private final String TAG = "TimerSettings";
	private final String KEY_TIMER_DISPLAY = "timer_display";
	private final String KEY_TIMER_MULTI_MODE = "timer_multi_mode";
	private final String TIMER_MODE = "timer_mode";
	private CheckBoxPreference timer_display;
	private CheckBoxPreference timer_multi_mode;
	private Timer mTimer;
	private int finish_value = 0;
	private Shared mShared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.timer_settings);
		mShared = new Shared(this);
        timer_display = (CheckBoxPreference) findPreference(KEY_TIMER_DISPLAY);
        timer_display.setChecked(isDisplay());
        timer_display.setOnPreferenceChangeListener(this);
        timer_multi_mode = (CheckBoxPreference) findPreference(KEY_TIMER_MULTI_MODE);
        timer_multi_mode.setChecked(isMultiMode());
        timer_multi_mode.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// The listener runs before the checkbox changes, so isChecked() still holds the old state,
		// and storing its negation saves the new one.
		if (KEY_TIMER_DISPLAY.equals(pref.getKey())) {
			CheckBoxPreference timer_display = (CheckBoxPreference)pref;
			if(timer_display.isChecked()){
				mShared.setBoolean(KEY_TIMER_DISPLAY, false);
			} else{
				mShared.setBoolean(KEY_TIMER_DISPLAY, true);
			}
		}
		if (KEY_TIMER_MULTI_MODE.equals(pref.getKey())) {
			Log.d(TAG,"timer_multi_mode : " + timer_multi_mode.isChecked());
			if(timer_multi_mode.isChecked()){
				// Stored under "timer_mode", the same key isMultiMode reads, not under the
				// checkbox's own key.
				mShared.setBoolean(TIMER_MODE, false);
			} else{
				mShared.setBoolean(TIMER_MODE, true);
			}
			Toast.makeText(this, R.string.kill_app, Toast.LENGTH_LONG).show();
			kill_app();
		}
		// Returning true lets the checkbox take the new value.
		return true;
	}
	private void kill_app(){
		mTimer = new Timer();
		// The first tick at 0 ms only raises finish_value to 1; the tick at about 1000 ms sees 1
		// and exits, which leaves the toast on screen for about a second.
		mTimer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				if(finish_value >= 1){
					System.exit(0);
				}
				finish_value++;
			}
		}, 0, 1000);		
	}	
	private boolean isDisplay(){
		return mShared.getBoolean(KEY_TIMER_DISPLAY, false);
	}
	private boolean isMultiMode(){
		return mShared.getBoolean(TIMER_MODE, false);
	}

}
