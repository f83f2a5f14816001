/*
 * Lets the user set a stopwatch volume on the alarm audio stream with a seek bar, playing a
 * preview clip at each change. On resume the current alarm level is kept in resetVolume, then init
 * loads the clip, applies the saved level and seeds the bar from it. Moving the bar sets the
 * stream and nCurrentVolumn, OK saves that value through Shared and finishes, and onPause restores
 * resetVolume and frees the pool. Volume and back keys are consumed, and releasing back finishes
 * without saving.
 */
package com.norvelio.stopwatch;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.norvelio.util.Shared;

public class SoundSettings extends Activity implements View.OnClickListener {

	private final String TAG = "SoundSettings";
	/**
	 * Selector for playSound; 0 plays the clip loaded from lap1.
	 */
	private static final int START_ALARM = 0;

	private SeekBar seekVolumn = null;
	private Button okBtn = null;
	private AudioManager audioManager;
	/**
	 * nMax bounds the seek bar; resetVolume holds the alarm level found on resume for onPause to
	 * restore.
	 */
	private int nMax, resetVolume;
	/**
	 * Latest level applied through the bar, written to storage by onClick.
	 */
	private int nCurrentVolumn;

	private Shared mShared;
	private final String STOPWATCH_VOLUME = "stopwatch_volume";

	private SoundPool sound_pool;
	private int start_alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundseekbar);
		
		mShared = new Shared(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before init changes the stream, otherwise onPause would restore the stopwatch level
		// instead of the one found here.
		resetVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always puts the alarm stream back, so the stopwatch volume only
		// exists in storage once this screen closes. The preview sound is released too, and
		// onResume loads it again.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
		sound_pool.release();
	}

	private void saveStopWatchVolume(int volume) {
		mShared.setInt(STOPWATCH_VOLUME, volume);
	}

	public int loadStopWatchVolume() {
		// Returns 0 when nothing is saved, so the first visit sets the alarm stream to 0 until the
		// bar moves.
		return mShared.getInt(STOPWATCH_VOLUME, 0);
	}

	public void onClick(View v) {
		saveStopWatchVolume(nCurrentVolumn);
		finish();
	}

	void init() {
		
		initSound();
		
		seekVolumn = (SeekBar) findViewById(R.id.seekbar);
		// apply the saved stopwatch volume to the alarm stream
		int nVolumn = loadStopWatchVolume();
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, nVolumn, 0);

		// Read back from the stream so the bar shows the level the stream holds after the call.
		nCurrentVolumn = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		Log.d(TAG, "nCurrentVolumn");

		seekVolumn.setMax(nMax);
		seekVolumn.setProgress(nCurrentVolumn);
		// Attached after setProgress, so seeding the bar plays no preview.
		seekVolumn
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_ALARM, progress, 0);
						nCurrentVolumn = progress;
						
						playSound(START_ALARM);
						
						
					}
				});
		okBtn = (Button) findViewById(R.id.OkBtn);
		okBtn.setOnClickListener(this);
	}

	/**
	 * Returning true marks both volume keys and back as handled; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			bResult = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			bResult = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			bResult = true;
			break;
		}

		return bResult;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bResult = false;

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			bResult = true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			bResult = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			bResult = true;
			break;
		}

		return bResult;

	}
	
	
	private void initSound() {
		
		// Plays on the alarm stream, so the preview sounds at the level being chosen.
		sound_pool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
		
		start_alarm  = sound_pool.load(this, R.raw.lap1, 1);
		
		
	}

	public void playSound(int alarm) {
		switch (alarm) {
		case START_ALARM:
			// Full left and right volume, no loop, normal rate; other selectors play nothing.
			sound_pool.play(start_alarm, 1, 1, 0, 0, 1);
			break;

		}

	}

	public void stopSound(int alarm) {

		sound_pool.stop(alarm);
	}

}
