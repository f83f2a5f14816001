/*
 * Previews the timer ringtone on a loop while a seek bar sets the alarm stream volume, and saves
 * the chosen level under "timer_volume" only when OK is pressed. onResume remembers the alarm
 * volume in effect, then init starts playback, applies the saved level and wires up the bar.
 * onPause puts the remembered volume back and stops playback, so leaving by Back or any other way
 * keeps the stored level unchanged. The static load and save helpers depend on onCreate having
 * opened the preferences.
 */
package com.norvelio.timer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.norvelio.stopwatch.R;

public class TimerSoundSettings extends Activity implements View.OnClickListener{
	private final String TAG = "SoundSettings";
	private MediaPlayer mp = null;
	/**
	 * Alarm volume captured in onResume and restored in onPause, so the live changes made with the
	 * bar never outlast the screen.
	 */
	private int resetVolume;
	private int nMax;
	/**
	 * Last level applied to the stream, taken from the saved value at start or from the bar; this
	 * is the value OK saves.
	 */
	private int nCurrentVolumn;
	private Button okBtn = null;
	private AudioManager audioManager = null;
	private SeekBar seekVolumn = null;
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEditor;
	private static final String TIMERVOLUME = "timer_volume";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.soundseekbar);
		// TimerService reads the volume from this same file.
		mSharedPreferences = getSharedPreferences("timer_norvelio", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		resetVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		// init runs on every resume, so each return to the screen starts a fresh player and
		// re-reads the saved level; onPause has already released the previous player.
		init();
	}
	@Override
	protected void onPause() {
		super.onPause();
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				resetVolume, 0);
		stop();
	}
	

	@Override
	public void onClick(View v) {
		saveTimerVolume(nCurrentVolumn);
		stop();
		finish();
	}
	void init() {
		play();
		seekVolumn = (SeekBar) findViewById(R.id.seekbar);
		Log.d(TAG, "nCurrentVolumn");
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				TimerSoundSettings.loadTimerVolume(), 0);
		nCurrentVolumn = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		seekVolumn.setMax(nMax);
		seekVolumn.setProgress(nCurrentVolumn);
		seekVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				audioManager
						.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
				nCurrentVolumn = progress;
			}
		});
		okBtn = (Button) findViewById(R.id.OkBtn);
		okBtn.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			ret = false;
		}
		return ret;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen on key up without saving, and onPause then restores the old
			// volume.
			finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			ret = false;
		}
		return ret;
	}
    public void play(){
        mp = new MediaPlayer();
    	try {
    		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    		// The preview plays the timer's tone, passed in by the timer screen.
    		mp.setDataSource(this, Uri.parse(getIntent().getStringExtra("ringtone")));
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
    		mp.prepare();		
    		float gain = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    		mp.setVolume(gain, gain);
			mp.setLooping(true);
			mp.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    public void stop(){
        if(mp!=null){
            mp.stop();
            mp.release();
            mp = null;
        }
    }

	/**
	 * Static, but it uses the editor created in onCreate, so it must only be called after an
	 * instance has been created.
	 */
	public static void saveTimerVolume(int timer_volume) {
		mEditor.putInt(TIMERVOLUME, timer_volume);
		mEditor.commit();
	}
	public static int loadTimerVolume() {
		return mSharedPreferences.getInt(TIMERVOLUME, 6);
	}
}
