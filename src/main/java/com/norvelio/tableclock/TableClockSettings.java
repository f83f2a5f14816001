/*
 * Builds the table clock preference screen from R.xml.tableclock_settings, seeds each control from
 * stored values and writes changes back as the user acts. The AM/PM and weather check boxes are
 * saved by click listeners into the private "clock_norvelio" preferences under the used_* keys.
 * The plug zoom clock check box goes through SharedDB, where ZoomClockReceiver reads it. List
 * preferences route through onPreferenceChange, which maps the chosen entry to its numeric value
 * and stores it as a long or int. The static preferences and editor are assigned in onCreate and
 * must exist before any listener fires.
 */
package com.norvelio.tableclock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.norvelio.oclock.O_ClockSettings;
import com.norvelio.stopwatch.R;
import com.norvelio.util.SharedDB;

import java.util.List;
import java.util.Locale;

/**
 * Preference screen for the table clock. Most values go to the "clock_norvelio" preferences file;
 * the plug zoom clock flag goes through SharedDB. List changes are handled in onPreferenceChange.
 */
public class TableClockSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    
	private static final String GENIE_PACKAGE_ID = "com.google.android.apps.genie.geniewidget";
	private final String LOGTAG = "TableClockSettings";
    public static final String KEY_O_CLOCK_PREF = "o_clock_pref";
    public static final String KEY_UPDATE_WEATHER = "update_weather_time";
    /**
     * Same string as KEY_USE_PLUG_ZOOM_CLOCK and as the key in ZoomClockReceiver, so the read
     * here, the write in the click listener and the receiver's read all use one SharedDB entry.
     */
    private static final String USE_PLUG_ZOOM_CLOCK = "use_plug_zoom_clock";
    public static final String KEY_BATTERY_CAPACITY  = "battery_capacity";
    private static final String KEY_BRIGHTNESS_OFF_TIME = "brightness_off_time";
    public static final String KEY_O_CLOCK_TITLE = "o_clock_title";
    public static final String KEY_USE_AM_PM = "use_am_pm";
    public static final String KEY_USE_PLUG_ZOOM_CLOCK = "use_plug_zoom_clock";
	public static final String KEY_USE_WEATHER = "use_weather";
	public static final String KEY_CHARGED_VERSION = "charged_version";
	public static final String KEY_CHAR_COLOR = "char_color";
	
    private Locale current_locale;
    private Context mContext;
	private final int SET_O_CLOCk = 1;
	/**
	 * Kept as strings because ListPreference values are strings; onCreate replaces the weather and
	 * battery ones with the stored numbers.
	 */
	private String brightnessOffTime = "0";
	private String updateWeatherTime = "1800000";
	private String battery_capacity_default = "0";
	
	private int char_color_default = 0;
	private Resources mGenieResources = null;
	private boolean weatherView = false;
	/**
	 * Static, so every instance shares them, and each onCreate reassigns them; the listeners below
	 * write through whichever editor was set last.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEditor;
	private static final String USED_AM_PM = "used_am_pm";
	private static final String USED_WEATHER = "used_weather";
    CheckBoxPreference use_am_pm;
	CheckBoxPreference use_plug_zoom_clock;
	private boolean use_plug_zoom_clock_on_off = false;
	CheckBoxPreference use_weather;
	
	private int id = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Load new preferences
        addPreferencesFromResource(R.xml.tableclock_settings);
        
        current_locale = Locale.getDefault(); 
        // Defaults to true, so the plug zoom clock is on until the user unchecks it.
        use_plug_zoom_clock_on_off = SharedDB.getBoolean(this, USE_PLUG_ZOOM_CLOCK, true);
    
        
       
        mSharedPreferences = getSharedPreferences("clock_norvelio", MODE_PRIVATE);
    	
        // One editor serves every listener, and each write is followed by commit so the value is
        // on disk before the listener returns.
        mEditor = mSharedPreferences.edit();
        
        // Only the lookup's success matters; a missing package is logged and leaves weatherView
        // false.
        try {
        	mGenieResources = getPackageManager()
            .getResourcesForApplication(GENIE_PACKAGE_ID);
        }catch(PackageManager.NameNotFoundException e) {
        	Log.w(LOGTAG,"Can't find com.google.android.apps.genie.geniewidget. Weather forecast will not be available.");
        	weatherView = false;
        }
        
        
        use_am_pm = (CheckBoxPreference) findPreference(KEY_USE_AM_PM);
        
		// A missing used_am_pm key counts as checked.
		use_am_pm.setChecked(mSharedPreferences.getBoolean(USED_AM_PM, true));
		use_am_pm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference check) {
				// The CheckBoxPreference toggles itself before calling this listener, so
				// isChecked() is already the new state; returning false lets the click continue on
				// to onPreferenceTreeClick.
				mEditor.putBoolean(USED_AM_PM, use_am_pm.isChecked());
				mEditor.commit();
				return false;
			}
        });
		
		use_plug_zoom_clock = (CheckBoxPreference) findPreference(KEY_USE_PLUG_ZOOM_CLOCK);
		use_plug_zoom_clock.setChecked(use_plug_zoom_clock_on_off);
		use_plug_zoom_clock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference check) {
				  // Saved through SharedDB rather than mEditor so that ZoomClockReceiver sees the
				  // new value on the next plug event.
				  SharedDB.setValue(TableClockSettings.this, KEY_USE_PLUG_ZOOM_CLOCK, use_plug_zoom_clock.isChecked());
				return false;
			}
		});
		
		use_weather = (CheckBoxPreference) findPreference(KEY_USE_WEATHER);
        
		use_weather.setChecked(mSharedPreferences.getBoolean(USED_WEATHER, true));
		
		use_weather.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference check) {
				Log.d(LOGTAG, "use_weather check : " + use_weather.isChecked());
				mEditor.putBoolean(USED_WEATHER, use_weather.isChecked());
				mEditor.commit();
				return false;
			}
        });
		
        // The stored long is turned into a string so setValue can match an entry value; with no
        // stored value, the 1800000 default is used.
        updateWeatherTime = String.valueOf(mSharedPreferences.getLong(KEY_UPDATE_WEATHER, 1800000));
        
        ListPreference update_weather_time = (ListPreference) findPreference(KEY_UPDATE_WEATHER); 
        update_weather_time.setValue(updateWeatherTime);
        update_weather_time.setSummary(update_weather_time.getEntry());               
        update_weather_time.setOnPreferenceChangeListener(this);
        
        // A stored 0 is shown with the entry label alone; any other value gets a percent sign
        // after its label, so an entry labelled 50 reads "50%".
        battery_capacity_default = String.valueOf(mSharedPreferences.getInt(KEY_BATTERY_CAPACITY, 0));
        
        ListPreference battery_capacity = (ListPreference) findPreference(KEY_BATTERY_CAPACITY);
        battery_capacity.setValue(battery_capacity_default);
        
        if(battery_capacity_default.equals("0"))
        	battery_capacity.setSummary(battery_capacity.getEntry());
        else
        	battery_capacity.setSummary(battery_capacity.getEntry() + "%");
        
        battery_capacity.setOnPreferenceChangeListener(this);        
        
        if(!weatherView){
        }
        
        // weather and battery options are always hidden
        getPreferenceScreen().removePreference(findPreference(KEY_USE_WEATHER));
        getPreferenceScreen().removePreference(findPreference(KEY_UPDATE_WEATHER));
        getPreferenceScreen().removePreference(findPreference(KEY_BATTERY_CAPACITY));
    
    }
    
    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Opens O_ClockSettings for the o_clock_pref item and still passes every click to the
        // superclass.
        if (preference.getKey().equals(KEY_O_CLOCK_PREF)) {
            Intent intent = new Intent(this, O_ClockSettings.class);
            startActivity(intent);
        } 
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
   
    /** update_weather_time, battery_capacity, char_color 변경 이벤트 처리 
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
    	// Each branch looks up the index of newValue and uses it for both the summary label and
    	// the stored number; since the stored value is the entry value at that same index, it
    	// equals newValue.
    	if (KEY_UPDATE_WEATHER.equals(pref.getKey())) {
        	ListPreference update_weather_time = (ListPreference) pref;        	
        	int idx = update_weather_time.findIndexOfValue((String)newValue);
        	update_weather_time.setSummary(update_weather_time.getEntries()[idx]);
        	String values = (String) update_weather_time.getEntryValues()[idx];
        	// The entry value is parsed to a long, so the weather list's entry values must be
        	// numeric strings.
        	mEditor.putLong(KEY_UPDATE_WEATHER, Long.parseLong(values));
        	mEditor.commit();
        }
    	    	
    	if (KEY_BATTERY_CAPACITY.equals(pref.getKey())) {
        	ListPreference battery_capacity = (ListPreference) pref;        	
        	int idx = battery_capacity.findIndexOfValue((String)newValue);
        	
        	// Index 0 is the "none" entry, so its summary has no percent sign, matching how
        	// onCreate shows a stored 0.
        	if(idx == 0) { // setting 버튼 Setting -> None
        		battery_capacity.setSummary(battery_capacity.getEntries()[idx]);
        		isRunningService();
        		if(isRunningService()) {
        		}
        		
        	}
        	else {                        
        		battery_capacity.setSummary((battery_capacity.getEntries()[idx]) + "%");
        	
	        	isRunningService();	        		

	        		if(isRunningService()) {
	        			Intent sender = new Intent(mContext, BatteryCapacityService.class);
	        		}
        	}
        	String values = (String) battery_capacity.getEntryValues()[idx];        	
        	Log.d(LOGTAG, "values : " + values);
        	        	        	
        	// Stored as an int under battery_capacity, the same key and type that onCreate reads
        	// back.
        	mEditor.putInt(KEY_BATTERY_CAPACITY, Integer.parseInt(values));
        	mEditor.commit();
        }
    	
    	 if (KEY_CHAR_COLOR.equals(pref.getKey())) {
         	ListPreference char_color = (ListPreference) pref;        	
         	int idx = char_color.findIndexOfValue((String)newValue);
         	char_color.setSummary(char_color.getEntries()[idx]);
         	Log.d(LOGTAG, "pref : idx :  " + idx);
         	String values = (String) char_color.getEntryValues()[idx];
         
         	// The colour choice is saved as an int under char_color; unlike the other lists,
         	// onCreate does not seed this preference or attach a listener to it here.
         	mEditor.putInt(KEY_CHAR_COLOR, Integer.parseInt(values));
         	mEditor.commit();
         }
    	 
        // Returning true accepts the change, so the ListPreference also updates its own value.
        return true;
    }
    
    
    /**
     * Asks ActivityManager for up to 100 running services and walks them in order: a service whose
     * class name differs from BatteryCapacityService sets the result to true, while a match sets
     * it to false and stops the loop. An empty list gives false.
     */
    private boolean isRunningService() {
		List <ActivityManager.RunningServiceInfo> rsi;
		ActivityManager.RunningServiceInfo rsInfo;
		boolean isrunBatteryService = false;
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		rsi = am.getRunningServices(100);
		for(int i = 0; i < rsi.size(); i++){
			rsInfo = rsi.get(i);			
			if(!rsInfo.service.getClassName().equals("com.norvelio.tableclock.BatteryCapacityService"))
				isrunBatteryService = true;
			
			else if(rsInfo.service.getClassName().equals("com.norvelio.tableclock.BatteryCapacityService")) {
				isrunBatteryService = false;
				break;
			}
		}
		Log.d(LOGTAG, "isrunBatteryService : " + isrunBatteryService);
		return isrunBatteryService;
	}

}
