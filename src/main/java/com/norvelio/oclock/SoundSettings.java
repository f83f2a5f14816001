/*
 * Lets the user pick the chime volume. The seek bar sets the music stream directly and plays a
 * short sample through a SoundPool at each change. OK saves the level under the key OclockService
 * reads, then restarts that service. Both OK and Back restore the stream volume that was set when
 * the screen resumed.
 */
package com.norvelio.oclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.norvelio.stopwatch.R;
import com.norvelio.util.SharedDB;

public class SoundSettings extends Activity implements View.OnClickListener {
	
	private final String TAG = "SoundSettings";
	private static final int START_ALARM = 0;
	private AudioManager audioManager;
	private Button okBtn = null;
	private SeekBar seekVolumn = null;
	private SoundPool sound_pool;
	private int nMax, nCurrentVolumn, resetVolume, start_alarm;
	private final String O_CLOCK_VOLUME = "o_clock_volume";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundseekbar);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// resetVolume holds the level from before this screen changed anything; onPause and
		// saveStopWatchVolume restore it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG, "resetVolume ===== > " + resetVolume);
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		init();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing for any reason, including finish, undoes the preview volume, so Back leaves the
		// stream and the saved value as they were.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, resetVolume, 0);
		// onResume makes a new pool through init().
		sound_pool.release();
	}

	@Override
	public void onClick(View v) {
		// Starting the service again makes it rerun initSound, which reads the level just saved.
		saveStopWatchVolume(nCurrentVolumn);
		try {
			Intent playOclock = new Intent(this, OclockService.class);		
			startService(playOclock);
		} catch(Exception e) {
			Log.e(TAG,"sound Settings e : " + e);
		}
		finish();
	}
	
	private void saveStopWatchVolume(int nCurrentVolumn)	{
		SharedDB.setValue(SoundSettings.this, O_CLOCK_VOLUME, nCurrentVolumn);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, resetVolume, 0);		
	}
	
	public int loadStopWatchVolume() {
		return SharedDB.getInt(SoundSettings.this, O_CLOCK_VOLUME, 6);
	}
	
	/**
	 * The saved level is applied to the stream and then read back, so the bar starts at the level
	 * the system actually accepted. The bar's maximum is the stream maximum.
	 */
	void init() {
		initSound();
		seekVolumn = (SeekBar) findViewById(R.id.seekbar);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, loadStopWatchVolume(), 0);
		nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG, "nCurrentVolumn");
		
		seekVolumn.setMax(nMax);
		seekVolumn.setProgress(nCurrentVolumn);
		// The listener is attached after setProgress, so the initial seeding does not play a
		// sample.
		seekVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
								
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int i, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);	
				
				
				nCurrentVolumn = i;				
				playSound(START_ALARM);
			}

		});

		okBtn = (Button) findViewById(R.id.OkBtn);
		okBtn.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch(keyCode) {
		// Back restarts the service and closes without saving the level.
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "--KEYCODE_BACK--");
			try {
				Intent playOclock = new Intent(this, OclockService.class);		
				startService(playOclock);
			} catch(Exception e) {
				Log.e(TAG,"sound Settings e : " + e);
			}
			finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	
    /**
     * A new pool is made on each resume, since onPause releases it. The sample is loaded once, and
     * its id is kept in start_alarm.
     */
    private void initSound() {
    	sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    	start_alarm = sound_pool.load(this, R.raw.lap1, 1);	
    }
    
    /**
     * Only START_ALARM is handled: the sample plays once at full left and right volume at normal
     * rate, and its loudness follows the music stream set by the bar.
     */
    public void playSound(int id) {
    	switch(id) {
    	case START_ALARM:
    		sound_pool.play(start_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
    		break;  		
    	}
    }
    
    public void stopSound(int id) {
		sound_pool.stop(id);		
	}
	
}
