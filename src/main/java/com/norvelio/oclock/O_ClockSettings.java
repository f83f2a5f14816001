/*
 * Settings screen for an hourly chime. It loads the on/off, vibration, popup, sound and per-hour
 * flags from SharedDB into preferences and writes changes back. onCreate fills the 24-slot o_clock
 * array and the hour summary. Tapping the hour item hands that array to OclockRepeatActivity, and
 * its result returns through onActivityResult, which saves each hour and starts or stops
 * OclockService. onPreferenceChange persists checkbox and sound changes; for the on/off switch and
 * the sound choice it also starts or stops OclockService to match the stored switch.
 */
package com.norvelio.oclock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.norvelio.stopwatch.R;
import com.norvelio.util.SharedDB;

public class O_ClockSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private final String LOGTAG	= "O_ClockSettings";
	

    private final String KEY_O_CLOCK_ON_OFF 	= "o_clock_on_off";
    private final String KEY_O_CLOCK_TIME   	= "o_clock_time";
    private final String KEY_O_CLOCK_SOUND   	= "o_clock_sound";
    private final String KEY_O_CLOCK_SELECT_SOUND = "o_clock_select_sound";
    private final String KEY_O_CLOCK_VIB 		= "o_clock_vib";
    private final String KEY_O_CLOCK_POPUP 		= "o_clock_popup";
    /**
     * Request code that onActivityResult matches to recognise the reply from OclockRepeatActivity.
     */
    private final int SET_O_CLOCk_TIME			= 1;
    
    CheckBoxPreference 	o_clock_on_off;
    PreferenceScreen 	o_clock_time, o_clock_sound;
    CheckBoxPreference 	o_clock_vib, o_clock_popup;
    
    /**
     * One flag per hour slot, indexes 0 to 23. Slot i is saved under key "o_clock_"+i and shown as
     * o_clock_value[i], so slot 6 is listed as 7.
     */
    private boolean[] o_clock = new boolean[] {false, false, false, false, false, false, false,	
			  									 false, false, false,  false, false, false,
			  									 false, false, false,  false, false, false,
			  									 false, false, false,  false, false};
    
    /**
     * Display number for each slot, always i+1, so the summary reads 1 to 24 rather than 0 to 23.
     */
    private int[] o_clock_value = new int[]{1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12,
		  									13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
    private String o_clock_select_sound = "cuckoo.ogg";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before the findPreference calls below, which can only find preferences once the
        // XML hierarchy is loaded.
        addPreferencesFromResource(R.xml.o_clock_settings);
        
        o_clock_on_off 		= (CheckBoxPreference) findPreference(KEY_O_CLOCK_ON_OFF);
        o_clock_time 		= (PreferenceScreen) findPreference(KEY_O_CLOCK_TIME);
        o_clock_sound 		= (PreferenceScreen) findPreference(KEY_O_CLOCK_SOUND);
        o_clock_vib 		= (CheckBoxPreference) findPreference(KEY_O_CLOCK_VIB);
        o_clock_popup 		= (CheckBoxPreference) findPreference(KEY_O_CLOCK_POPUP);
        
        
        o_clock_time.getOnPreferenceClickListener();
        o_clock_sound.getOnPreferenceClickListener();
        
        // Each checkbox is set from SharedDB, the same store that onPreferenceChange writes and
        // reads.
        o_clock_on_off.setChecked(SharedDB.getBoolean(this, KEY_O_CLOCK_ON_OFF, true));		//기본값 true(on)
        o_clock_vib.setChecked(SharedDB.getBoolean(this, KEY_O_CLOCK_VIB, true));			//기본값 true(on)
        o_clock_popup.setChecked(SharedDB.getBoolean(this, KEY_O_CLOCK_POPUP, false));		//기본값 false(off)
        
        
        o_clock_on_off.setOnPreferenceChangeListener(this);
        o_clock_vib.setOnPreferenceChangeListener(this);
        o_clock_popup.setOnPreferenceChangeListener(this);
        

        
        String summary = "";
        
        // With nothing saved, slots 6 to 17 come back true, so the summary builds as "7, 8, ...,
        // 18, ".
        for( int i=0; i < o_clock.length; i++){
        	// hours 6 to 17 are enabled by default
        	if(i == 6 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 ||
        		i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 17){
        		o_clock[i] = SharedDB.getBoolean(this, "o_clock_"+i, true);
        	}else{
        		o_clock[i] = SharedDB.getBoolean(this, "o_clock_"+i, false);
        	}
        	
        	if( o_clock[i] ) {
        		summary += o_clock_value[i] + ", ";
        	}
        }
        
        
        // Cuts at the last ", ", so "7, 8, 18, " becomes "7, 8, 18". When no hour is on, the
        // summary stays empty and the XML summary is left in place.
        if( summary.length() != 0) o_clock_time.setSummary(summary.toString().substring(0, summary.lastIndexOf(", ")));	//SUMMARY 값을 넣어줌
        
        
        
        
        
        o_clock_select_sound = SharedDB.getString(this, KEY_O_CLOCK_SELECT_SOUND, "cuckoo.ogg");
        
        ListPreference o_clock_select_sound_list = (ListPreference) findPreference(KEY_O_CLOCK_SELECT_SOUND);
        o_clock_select_sound_list.setValue(o_clock_select_sound);						//기본값 cuckoo.ogg
        // getEntry returns the label whose entry value equals the stored file name set on the
        // previous line.
        o_clock_select_sound_list.setSummary(o_clock_select_sound_list.getEntry());		//SUMMARY 값을 넣어줌, 기본값 cuckoo.ogg
        o_clock_select_sound_list.setOnPreferenceChangeListener(this);
        
    }
    
    /**
     * Runs for every click in the hierarchy. Only the hour and sound keys get extra handling; the
     * superclass still handles every click afterwards.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	
    	
    	//정각반복
    	if( preference.getKey().equals(KEY_O_CLOCK_TIME) ){
    		
    		Intent intent = new Intent(this, OclockRepeatActivity.class);
    		// Sends the current flags so the picker opens with what this screen shows. The reply
    		// comes back in onActivityResult under SET_O_CLOCk_TIME.
    		intent.putExtra("o_clock", o_clock);
    		startActivityForResult(intent, SET_O_CLOCk_TIME);
    	}
    	if( preference.getKey().equals(KEY_O_CLOCK_SOUND) ){
    		//알람 SOUND
    		Intent intent = new Intent(this, SoundSettings.class);
    		startActivity(intent);
    	}
    	
    	
    	return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		super.onActivityResult(requestCode, resultCode, data);
		
		
		switch (requestCode) {
			case SET_O_CLOCk_TIME: {
				
				// A cancelled picker leaves o_clock, the saved flags, the summary and the service
				// as they were.
				if( resultCode == RESULT_OK ) {
					
					// Replaces the whole array. The loop below indexes o_clock_value with it, so
					// it relies on the reply holding at most 24 slots.
					o_clock = data.getBooleanArrayExtra("o_clock");
					
					
					
					String summary = "";
					boolean flag = false;
					
					for( int i=0; i < o_clock.length; i++ ){
						
						if( o_clock[i] ){
							flag = true;
							summary += o_clock_value[i] + ", ";
						}
						
						// Every slot is written, false ones included, so unchecked hours override
						// the 6 to 17 defaults at the next onCreate.
						SharedDB.setValue(this, "o_clock_"+i, o_clock[i]);
					}
					
					
					if( summary.length() != 0) o_clock_time.setSummary(summary.toString().substring(0, summary.lastIndexOf(", ")));
					else o_clock_time.setSummary(summary);
					
					
					
					try{
						// flag is true when at least one hour is on, and the service is started.
						// When all 24 hours are off, the service is stopped and the summary is set
						// to empty.
						if( flag == true ){
							
							Intent playOclock = new Intent(this, OclockService.class);
							startService(playOclock);
							
							o_clock_time.setSummary(summary.toString().substring(0, summary.lastIndexOf(", ")));
							
							Log.d(LOGTAG, "--startService--");
							
						} else {
							
							Intent playOclock = new Intent(this, OclockService.class);
							stopService(playOclock);
							
							o_clock_time.setSummary(summary);
							
							Log.d(LOGTAG, "--stopService--");
							
						}
						
					}catch(Exception e){
						Log.d(LOGTAG, "Exception : " + e);
					}
				}
				
				break;
			}
			
		}
		
	}
    
    
    
    /**
     * Returning true lets the framework apply the new value to the preference after this method
     * runs.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
    	
    	Log.d(LOGTAG, "pref : "+pref.getKey());
    	
    	//CHECHBOX EVNET
    	if ( KEY_O_CLOCK_ON_OFF.equals(pref.getKey()) ) {
    		
    		CheckBoxPreference o_clock_on_off = (CheckBoxPreference) pref;
    		// This runs before the checkbox changes, so isChecked still holds the old state and
    		// its negation is the new one; an old true stores false.
    		SharedDB.setValue(this, KEY_O_CLOCK_ON_OFF, !o_clock_on_off.isChecked());
    		
    		// Reads back the value just written. The default argument matters only if nothing is
    		// stored under the key.
    		if( SharedDB.getBoolean(this, KEY_O_CLOCK_ON_OFF, o_clock_on_off.isChecked() ) ){
    			
    			Intent playOclock = new Intent(this, OclockService.class);
    			startService(playOclock);
    			
    		} else {
    			
    			try{
    				
    				Intent playOclock = new Intent(this, OclockService.class);
    				stopService(playOclock);
    				
    			}catch(Exception e){
    				Log.d(LOGTAG, "KEY_O_CLOCK_ON_OFF Exception : " + e);
    			}
    		}
    		
    	}
    	
    	if ( KEY_O_CLOCK_VIB.equals(pref.getKey()) ) {
    		CheckBoxPreference o_clock_vib = (CheckBoxPreference) pref;
    		
    		// Same negation as the on/off switch: the stored value is the state the box is about
    		// to take.
    		SharedDB.setValue(this, KEY_O_CLOCK_VIB, !o_clock_vib.isChecked());
    	}
    	
    	if ( KEY_O_CLOCK_POPUP.equals(pref.getKey()) ) {
    		CheckBoxPreference o_clock_popup = (CheckBoxPreference) pref;
    		o_clock_popup.isChecked();
    		
    		SharedDB.setValue(this, KEY_O_CLOCK_POPUP, !o_clock_popup.isChecked());
    	}
    	
    	
    	//SELECT EVENT
    	if ( KEY_O_CLOCK_SELECT_SOUND.equals(pref.getKey()) ){
    		
    		ListPreference alarm_select_sound_list  = (ListPreference) pref;
    		
    		
    		//find the index of the value
            int index = alarm_select_sound_list.findIndexOfValue((String) value);
            //find label of current sound
            alarm_select_sound_list.setSummary(alarm_select_sound_list.getEntries()[index]);

            
            //find the value(sound id) of the label
            String sound_id = (String) alarm_select_sound_list.getEntryValues()[index];
            // Saved under the key onCreate reads, which falls back to cuckoo.ogg.
            SharedDB.setValue(this, KEY_O_CLOCK_SELECT_SOUND, sound_id);	//SAVE sound_id
    		
            
    		// The stored switch decides here, not the sound: while it is on, startService is
    		// called again after the change, and otherwise the service is stopped.
    		if( SharedDB.getBoolean(this, KEY_O_CLOCK_ON_OFF, o_clock_on_off.isChecked() ) ){
    			
    			Intent playOclock = new Intent(this, OclockService.class);
    			startService(playOclock);
    			
    		} else {
    			
    			try{
    				
    				Intent playOclock = new Intent(this, OclockService.class);
    				stopService(playOclock);
    				
    			}catch(Exception e){
    				Log.d(LOGTAG, "KEY_O_CLOCK_ON_OFF Exception : " + e);
    			}
    		}
    		
    	}
    	
    	return true;
    }
}
