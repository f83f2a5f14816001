/*
 * A list preference whose dialog plays each sound when its row is tapped and commits only on OK.
 * The attribute constructor reads the entry values and loads ten clips into a pool on the alarm
 * stream. onPrepareDialogBuilder preselects the row for the current value, each tap updates
 * mClickedDialogEntryIndex and calls start_sound, and OK passes that row's value through
 * callChangeListener before setValue. Entry values are names such as R.raw.lap1 that start_sound
 * matches by string.
 */
package com.norvelio.stopwatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class StopWatchSoundPreference extends ListPreference {

	private final String TAG = "StopWatchSoundPreference";
	/**
	 * Row picked in the open dialog; set on preselect and on each tap, read by OK.
	 */
	private int mClickedDialogEntryIndex;
	private String mValue;
	private Context mContext;
	private CharSequence[] mEntryValues;
	
	private SoundPool sound_pool;
	private int start_alarm1,start_alarm2;
	private int lap_alarm1,lap_alarm2;
	private int stop_alarm1,stop_alarm2;
	private int reset_alarm1,reset_alarm2;
	private int resume_alarm1,resume_alarm2;


	/**
	 * Leaves mContext, mEntryValues and sound_pool unset; only the attribute constructor loads
	 * sounds.
	 */
	public StopWatchSoundPreference(Context context) {
		super(context);
	}

	public StopWatchSoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mEntryValues = getEntryValues();
		

		initSound();
	}


	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
		// Only the first two entries are checked: a value equal to entry 0 selects row 0, anything
		// else row 1, so with values R.raw.lap1 and R.raw.lap2 a stored R.raw.lap2 selects 1.
		int clickedDialogEntryIndex = mEntryValues[0].equals(getValue()) ? 0
				: 1;
		mClickedDialogEntryIndex = clickedDialogEntryIndex;

		// Cancel does nothing, so rows that were only previewed leave the value as it was.
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ((mClickedDialogEntryIndex >= 0)
								&& (mEntryValues != null)) {
							String value = mEntryValues[mClickedDialogEntryIndex]
									.toString();
							// The change listener can refuse the value; it is stored only when the
							// listener returns true.
							if (callChangeListener(value)) {
								setValue(value);
							}
						}

					}
				});

		builder.setSingleChoiceItems(getEntries(), clickedDialogEntryIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mClickedDialogEntryIndex = which;
						start_sound(mEntryValues[mClickedDialogEntryIndex].toString());
					}
				});
		
		

	}
	
	private void initSound() {
		
		sound_pool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
		
		start_alarm1  = sound_pool.load(mContext, R.raw.start1, 1);
		start_alarm2  = sound_pool.load(mContext, R.raw.start2, 1);
		lap_alarm1  = sound_pool.load(mContext, R.raw.lap1, 2);
		lap_alarm2  = sound_pool.load(mContext, R.raw.lap2, 2);
		stop_alarm1 = sound_pool.load(mContext, R.raw.stop1, 2);
		stop_alarm2 = sound_pool.load(mContext, R.raw.stop2, 2);
		reset_alarm1	= sound_pool.load(mContext, R.raw.reset1, 1);
		reset_alarm2	= sound_pool.load(mContext, R.raw.reset2, 1);
		resume_alarm1	= sound_pool.load(mContext, R.raw.resume1, 2);
		resume_alarm2	= sound_pool.load(mContext, R.raw.resume2, 2);

	}
	
	/**
	 * Compares against fixed names and plays the matching clip at full volume without looping; an
	 * unmatched name plays nothing.
	 */
	public void start_sound(String ringtone) {
		if(ringtone.equals("R.raw.start1")){
			sound_pool.play(start_alarm1, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.start2")){
			sound_pool.play(start_alarm2, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.lap1")){
			sound_pool.play(lap_alarm1, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.lap2")){
			sound_pool.play(lap_alarm2, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.stop1")){
			sound_pool.play(stop_alarm1, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.stop2")){
			sound_pool.play(stop_alarm2, 1, 1, 0, 0, 1);
		}
		
		if(ringtone.equals("R.raw.reset1")){
			sound_pool.play(reset_alarm1, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.reset2")){
			sound_pool.play(reset_alarm2, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.resume1")){
			sound_pool.play(resume_alarm1, 1, 1, 0, 0, 1);
		}
		if(ringtone.equals("R.raw.resume2")){
			sound_pool.play(resume_alarm2, 1, 1, 0, 0, 1);
		}
	}
	
	
}
