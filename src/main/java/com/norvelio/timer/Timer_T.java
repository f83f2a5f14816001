/*
 * Holds one timer's stored settings: a numeric id plus the time, ringtone title and address,
 * volume, vibration flag and type, repeat, finish time and label, all kept as strings. Values are
 * set once through the constructor and only read afterwards, since there are no setters. No
 * parsing or checking is done, so any field may be null or in whatever format the caller supplied.
 */
package com.norvelio.timer;

public class Timer_T {
	private final static String TAG = "Timer_T";
	private int t_id;
	private String t_time;
	private String t_ringtone_title;
	private String t_ringtone_url;
	private String t_volume;
	private String t_vib;
    private String t_vib_type;
    private String t_repeat;
    private String t_finish_time;
    private String t_label;
    
    /**
     * Parameters follow the same order as the getters; because most share the String type, two
     * swapped arguments would be stored in the wrong fields with no error.
     */
    public Timer_T(int t_id, 
    		String t_time, 
    		String t_ringtone_title,
    		String t_ringtone_url,
    		String t_volume,
    		String t_vib,
    		String t_vib_type,
    		String t_repeat,
    		String t_finish_time,
    		String t_label) {
    	this.t_id = t_id;
    	this.t_time = t_time;
    	this.t_ringtone_title = t_ringtone_title;
    	this.t_ringtone_url =t_ringtone_url;
    	this.t_volume = t_volume;
    	this.t_vib = t_vib;
    	this.t_vib_type = t_vib_type;
    	this.t_repeat = t_repeat;
    	this.t_finish_time = t_finish_time;
    	this.t_label = t_label;
    }

    public int getT_id() {
    	return t_id;
    }
 
    public String getT_time() {
    	return t_time;
    }
    public String getT_ringtone_title() {
        return t_ringtone_title;
    }
        
    public String getT_ringtone_url() {
    	return t_ringtone_url;
    }
    
    public String getT_volume() {
        return t_volume;
    }
      
    public String getT_vib() {
        return t_vib;
    }
    
    public String getT_vib_type() {
        return t_vib_type;
    }
    
    public String getT_repeat() {
    	return t_repeat;
    }
    
    public String getT_finish_time() {
    	return t_finish_time;
    }
    
    public String getT_label() {
    	return t_label;
    }
}
