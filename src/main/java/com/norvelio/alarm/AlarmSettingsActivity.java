/*
 * Shows the alarm settings screen and mirrors each choice into the private "alarm_noti"
 * preferences file, which AlarmService also reads. onCreate loads the layout, seeds each checkbox
 * and list from stored values, and registers click listeners for three checkboxes and this
 * activity as change listener for the lists. Checkbox clicks commit a boolean under a
 * com.norvelio.alarm.* key. Changes to the five widget colour lists commit the chosen value as an
 * int and broadcast a widget update. The snooze and vibration entries are set up and then hidden,
 * and the lunar colour entry is hidden unless the language is Chinese or Korean.
 */
package com.norvelio.alarm;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.norvelio.stopwatch.R;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class AlarmSettingsActivity extends PreferenceActivity implements
Preference.OnPreferenceChangeListener, StaticVariable{
	
	private final String TAG = "AlarmSettingsActivity";
	
	CheckBoxPreference use_alarm_noti;
	CheckBoxPreference use_widget_apm;
	CheckBoxPreference use_system_sound;
	ListPreference listPref;
	ContentResolver resolver;
	
	ListPreference widget_date_color;
    ListPreference widget_time_color;
    ListPreference widget_alarm_time_color;
    ListPreference widget_lunar_color;
    ListPreference widget_week_color;
    
    /**
     * Opened in onCreate; every save in this class commits through its single editor,
     * alarmNotiSercieEditor.
     */
    private SharedPreferences alarmNotiSharedPreferences;
	private SharedPreferences.Editor alarmNotiSercieEditor;
	
	/**
	 * Read once when the activity object is built; onCreate uses only its language code.
	 */
	private Locale current_locale = Locale.getDefault();
	private String language = "";
	
	/**
	 * Keys of the layout's preferences; the stored checkbox flags use separate
	 * com.norvelio.alarm.* names.
	 */
	public static final String KEY_USE_ALARM_NOTI = "use_alarm_noti";
	public static final String KEY_WIDGET_USE_APM = "use_widget_apm";
	public static final String KEY_USE_SYSTEM_SOUND = "use_system_sound";
	public static final String KEY_ALARM_SNOOZE = "snooze_duration";
	public static final String KEY_VIBRATION_TYPE = "vibrate_type_setting";
	public static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";
	
	/**
	 * Placeholders only: onCreate replaces each with the stored int, whose getInt defaults are
	 * these same numbers.
	 */
	private String widget_date_color_default = "9";
	private String widget_time_color_default = "9";
	private String widget_alarm_time_color_default = "8";
	private String widget_lunar_color_default = "3";
	private String widget_week_color_default = "9";
	
    /**
     * Static, so it holds the last loaded vibration type across instances; each onCreate rewrites
     * it.
     */
    private static String defaultVibration = "0";
    private NotificationManager nm;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		alarmNotiSharedPreferences = getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);
		alarmNotiSercieEditor = alarmNotiSharedPreferences.edit();
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Must come before any findPreference call below, which would otherwise find nothing.
		addPreferencesFromResource(R.xml.alarm_settings);
		
		language = current_locale.getLanguage();
		
		
		// Gets a summary and a change listener even though it is removed from the screen further
		// down.
		listPref = (ListPreference) findPreference("snooze_duration");
		// Set summary to be the user-description for the selected value

		listPref.setSummary(listPref.getEntry());
		listPref.setOnPreferenceChangeListener(this);
		
		// Converted to a string because ListPreference values are strings.
		defaultVibration = String.valueOf(VibrationTypeListPreference
				.loadVibrateTypePreferences());
		VibrationTypeListPreference vibrate = (VibrationTypeListPreference) findPreference(KEY_VIBRATION_TYPE);
		vibrate.setValue(defaultVibration);
		vibrate.setSummary(vibrate.getEntry());
		vibrate.setOnPreferenceChangeListener(this);
		
		use_alarm_noti = (CheckBoxPreference) findPreference("use_alarm_noti");
		use_alarm_noti.setChecked(isUse_AlarmNoti());
		// isChecked already reports the state after the click, because the checkbox toggles before
		// this listener runs.
		use_alarm_noti.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference check) {
				Log.d(TAG, "use_alarm_noti check : " + use_alarm_noti.isChecked());
				
				boolean checked = use_alarm_noti.isChecked();
				saveUse_AlarmNoti(checked);
				
				// Turning notices on sends the same next-alarm broadcast AlarmService sends;
				// turning them off cancels the notification with id NOTI_ID.
				if(checked){
					Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		            sendBroadcast(next_alarm);
				}else{
					nm.cancel(NOTI_ID);
				}
				
				// Returning false leaves the click unconsumed, so the preference continues its
				// default click handling.
				return false;
			}
		});
		
		use_widget_apm = (CheckBoxPreference) findPreference("use_widget_apm");
		use_widget_apm.setChecked(isUse_Widget_Apm());
		use_widget_apm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference check) {
				Log.d(TAG, "use_widget_apm check : " + use_widget_apm.isChecked());
				
				boolean checked = use_widget_apm.isChecked();
				saveUse_Widget_Apm(checked);
				
				// Sent after the commit, so any receiver that reads the file sees the new flag.
				Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
				sendBroadcast(  widget_add_schedule  ); 
				
				return false;
			}
		});
		
		use_system_sound = (CheckBoxPreference) findPreference("use_system_sound");
		use_system_sound.setChecked(isUse_System_Sound());
		use_system_sound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference check) {
				Log.d(TAG, "use_system_sound check : " + use_system_sound.isChecked());
				
				boolean checked = use_system_sound.isChecked();
				// Only stored here; AlarmService reads it each time wakeAlarm runs.
				saveUse_System_Sound(checked);
				
				return false;
			}
		});
		
		// Colours are stored as ints, but ListPreference matches string values, so each one is
		// converted before setValue.
		widget_date_color_default = String.valueOf(alarmNotiSharedPreferences.getInt("widget_date_color", 9));
        widget_time_color_default = String.valueOf(alarmNotiSharedPreferences.getInt("widget_time_color", 9));
        widget_alarm_time_color_default = String.valueOf(alarmNotiSharedPreferences.getInt("widget_alarm_time_color", 8));
        widget_lunar_color_default = String.valueOf(alarmNotiSharedPreferences.getInt("widget_lunar_color", 3));
        widget_week_color_default = String.valueOf(alarmNotiSharedPreferences.getInt("widget_week_color", 9));
		
		widget_date_color = (ListPreference) findPreference("widget_date_color");
		// If the stored number is not among the list's values, getEntry returns null and the
		// summary shows nothing.
		widget_date_color.setValue(widget_date_color_default);
		widget_date_color.setSummary(widget_date_color.getEntry());
		widget_date_color.setOnPreferenceChangeListener(this);
		
		widget_time_color = (ListPreference) findPreference("widget_time_color");
		widget_time_color.setValue(widget_time_color_default);
		widget_time_color.setSummary(widget_time_color.getEntry());
		widget_time_color.setOnPreferenceChangeListener(this);
		
		widget_alarm_time_color = (ListPreference) findPreference("widget_alarm_time_color");
		widget_alarm_time_color.setValue(widget_alarm_time_color_default);
		widget_alarm_time_color.setSummary(widget_alarm_time_color.getEntry());
		widget_alarm_time_color.setOnPreferenceChangeListener(this);
		
		widget_lunar_color = (ListPreference) findPreference("widget_lunar_color");
		widget_lunar_color.setValue(widget_lunar_color_default);
		widget_lunar_color.setSummary(widget_lunar_color.getEntry());
		widget_lunar_color.setOnPreferenceChangeListener(this);
		
		widget_week_color = (ListPreference) findPreference("widget_week_color");
		widget_week_color.setValue(widget_week_color_default);
		widget_week_color.setSummary(widget_week_color.getEntry());
		widget_week_color.setOnPreferenceChangeListener(this);
		
		// Lets focusable views inside preference rows take focus.
		getListView().setItemsCanFocus(true);
		
		// Removed only after their values and listeners were set, so the objects exist but the
		// user cannot reach them.
		getPreferenceScreen().removePreference(findPreference("snooze_duration"));
		getPreferenceScreen().removePreference(findPreference("vibrate_type_setting"));
		
		// 중국어 혹은 한국어가 아닌 경우 음력 표출 사용안함
		if( !(language.equals("zh") || language.equals("ko"))){
			// Hidden for any language code other than zh or ko.
			getPreferenceScreen().removePreference(findPreference("widget_lunar_color"));
		}
		
		
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * commit writes synchronously; the other save methods work the same way.
	 */
	public void saveUse_AlarmNoti(boolean check){
		alarmNotiSercieEditor.putBoolean("com.norvelio.alarm.USE_ALARM_NOTI", check);
		alarmNotiSercieEditor.commit();
	}
	
	public boolean isUse_AlarmNoti(){
	    // Defaults to true, so notices stay on until the user unchecks them.
	    return  alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.USE_ALARM_NOTI",true);
	}
	
	
	public void saveUse_Widget_Apm(boolean check){
		alarmNotiSercieEditor.putBoolean("com.norvelio.alarm.WIDGET_USE_APM", check);
		alarmNotiSercieEditor.commit();
	}
	
	public boolean isUse_Widget_Apm(){
	    // Defaults to false, so the widget shows no AM/PM until the user checks it.
	    return  alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.WIDGET_USE_APM",false);
	}
	
	public void saveUse_System_Sound(boolean check){
		alarmNotiSercieEditor.putBoolean("com.norvelio.alarm.USE_SYSTEM_SOUND", check);
		alarmNotiSercieEditor.commit();
	}
	
	public boolean isUse_System_Sound(){
	    return  alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.USE_SYSTEM_SOUND",false);
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		Log.d(TAG, "pref : " + pref);
		
		boolean retval = true;
		if ("snooze_duration".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int idx = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[idx]);
			
		}
		if ("vibrate_type_setting".equals(pref.getKey())) {
			VibrationTypeListPreference listPref = (VibrationTypeListPreference) pref;
			int idx = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[idx]);
			// The vibration type is saved by its index in the list, not by its value string.
			VibrationTypeListPreference.saveVibratePreferences(idx);
			
		}
		
		if ("widget_date_color".equals(pref.getKey())) {
			ListPreference widget_date_color_perf = (ListPreference) pref;
			int idx = widget_date_color_perf.findIndexOfValue((String) newValue);
			widget_date_color_perf.setSummary(widget_date_color_perf.getEntries()[idx]);
			
			// The entry value at idx equals newValue, so this stores the chosen value parsed as an
			// int.
			String values = (String) widget_date_color_perf.getEntryValues()[idx];
			alarmNotiSercieEditor.putInt("widget_date_color", Integer.parseInt(values));
			alarmNotiSercieEditor.commit();
			
			Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
			sendBroadcast(  widget_add_schedule  ); 
		}
		
		// Same steps as the date branch, stored under widget_time_color.
		if ("widget_time_color".equals(pref.getKey())) {
			ListPreference widget_time_color_perf = (ListPreference) pref;
			int idx = widget_time_color_perf.findIndexOfValue((String) newValue);
			widget_time_color_perf.setSummary(widget_time_color_perf.getEntries()[idx]);
			
			String values = (String) widget_time_color_perf.getEntryValues()[idx];
			alarmNotiSercieEditor.putInt("widget_time_color", Integer.parseInt(values));
			alarmNotiSercieEditor.commit();
			
			Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
			sendBroadcast(  widget_add_schedule  ); 
		}
		
		if ("widget_alarm_time_color".equals(pref.getKey())) {
			ListPreference widget_alarm_time_color_perf = (ListPreference) pref;
			int idx = widget_alarm_time_color_perf.findIndexOfValue((String) newValue);
			widget_alarm_time_color_perf.setSummary(widget_alarm_time_color_perf.getEntries()[idx]);
			
			String values = (String) widget_alarm_time_color_perf.getEntryValues()[idx];
			alarmNotiSercieEditor.putInt("widget_alarm_time_color", Integer.parseInt(values));
			alarmNotiSercieEditor.commit();
			
			Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
			sendBroadcast(  widget_add_schedule  ); 
		}
		
		// Reachable only when the lunar entry is on screen, which needs a zh or ko language code.
		if ("widget_lunar_color".equals(pref.getKey())) {
			ListPreference widget_lunar_color_perf = (ListPreference) pref;
			int idx = widget_lunar_color_perf.findIndexOfValue((String) newValue);
			widget_lunar_color_perf.setSummary(widget_lunar_color_perf.getEntries()[idx]);
			
			String values = (String) widget_lunar_color_perf.getEntryValues()[idx];
			alarmNotiSercieEditor.putInt("widget_lunar_color", Integer.parseInt(values));
			alarmNotiSercieEditor.commit();
			
			Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
			sendBroadcast(  widget_add_schedule  ); 
		}
		
		if ("widget_week_color".equals(pref.getKey())) {
			ListPreference widget_week_color_perf = (ListPreference) pref;
			int idx = widget_week_color_perf.findIndexOfValue((String) newValue);
			widget_week_color_perf.setSummary(widget_week_color_perf.getEntries()[idx]);
			
			String values = (String) widget_week_color_perf.getEntryValues()[idx];
			alarmNotiSercieEditor.putInt("widget_week_color", Integer.parseInt(values));
			alarmNotiSercieEditor.commit();
			
			Intent widget_add_schedule = new Intent(  "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"  );
			sendBroadcast(  widget_add_schedule  ); 
		}
		
		// Every branch leaves retval true, so each change is accepted and the list keeps the new
		// value.
		return retval;
	}
}
