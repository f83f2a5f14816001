/*
 * Plays the timer alarm. On each start command it sets the alarm stream to the saved timer volume,
 * optionally starts a repeating vibration, and loops the given ringtone on the alarm stream until
 * the service is destroyed. onCreate records the alarm volume in effect before any of this and
 * opens the "timer_norvelio" preferences; onDestroy stops sound and vibration and puts that volume
 * back. A start with no intent or no "Ringtone" extra stops the service instead.
 */
package com.norvelio.timer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.norvelio.alarm.VibrateType;

public class TimerService extends Service implements VibrateType {
	private final String TAG = "TimerService";
	private AudioManager mAudioManager = null;
	private MediaPlayer mMediaPlayer = null;
	private int resetVolume;
	private String mTone = null;
	private Vibrator mVibrator = null;
	/**
	 * Static and assigned in onCreate, so loadTimerVolumePreferences works only once the service
	 * has been created.
	 */
	private static SharedPreferences mSharedPreferences;
	private static final String TIMER_VOLUME = "timer_volume";
	private ContentResolver mResolver;
	private static final String[] INTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
		"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
		MediaStore.Audio.Media.TITLE_KEY
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "============onCreate============== ");
		mMediaPlayer  = new MediaPlayer();
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		resetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);		
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSharedPreferences = getSharedPreferences("timer_norvelio", Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Boolean mVibration;
		String mRingtone;
		// A restarted sticky service receives a null intent; with no intent or no ringtone there
		// is nothing to play, so the service ends.
		if(intent == null){
			stopSelf();
			return START_NOT_STICKY;
		}
		else{
			mVibration = intent.getBooleanExtra("Vibration", true);
			mRingtone = intent.getStringExtra("Ringtone");
			Log.e(TAG,"mRingtone : " + mRingtone);
			if(mRingtone == null) {
				stopSelf();
				return START_NOT_STICKY;
			} else{
				// START_STICKY asks the system to recreate the service if it is killed; that
				// restart arrives with a null intent and stops itself above.
				wakeAlarm(mVibration, mRingtone);
				return START_STICKY;
			}
		}
	}
	
	public void wakeAlarm(boolean isVib, String ringtone) {
		int volumeSetting = getVolume();
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeSetting, 0);
		if(isVib){
			Log.e(TAG,"isVib : " + isVib);
			playVibration();
		}
		Uri mMediaPlayer_uri = Uri.parse(ringtone);
	    try {
	    	mMediaPlayer.setDataSource(this, mMediaPlayer_uri);
	    	if(mMediaPlayer != null){
	    		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	    		mMediaPlayer.setLooping(true);
	    		// The stream volume was just set to the saved level, so gain is that level over
	    		// the stream maximum; for example, 5 of 7 gives about 0.71.
	    		float gain = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	    		mMediaPlayer.setVolume(gain, gain);
	    		mMediaPlayer.prepare();
	    	}
	    } catch (Exception e) {
	    	Log.d(TAG,"e : " + e);
	    	return;
	    }
	    if(mMediaPlayer != null){
	    	mMediaPlayer.start();
	    }

	    
	}
	
	@Override
	public void onDestroy() {
		releaseAlarm();
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
	}
	private void releaseAlarm() {
	    if (mVibrator != null) {
	        mVibrator.cancel();
	    }

	    if (mMediaPlayer != null) {
	        mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	    }
	}
	
	private int getVolume(){
		// Used only if reading the preference throws; otherwise the saved value is returned, or
		// the stream maximum when none is saved.
		int volume = 6;
    	try {
    		volume = loadTimerVolumePreferences();
    		Log.i(TAG, "current volume level = " + volume);
    	} catch (Exception e){
    		Log.e(TAG, "e : " + e );
    	}
    	return volume;
	}	
	
	private int getVibrateType(){
		int type = 0;
		try {
			type = TimerMain.loadVibrateTypePreferences();
    		Log.i(TAG, "curretn Vibrate Type = " + type);
    	} catch (Exception e){
    		Log.e(TAG, "e : " + e );
    	}
    	return type;
	}	
	
	private void playVibration() {
		int type = getVibrateType();
		Log.e(TAG,"Vibrate Type >"+type+"<");
        long[] pattern = vib_patern[type];
        // Repeat index 0 loops the whole pattern from its start until releaseAlarm cancels it.
        mVibrator.vibrate(pattern, 0);
    }

	public int loadTimerVolumePreferences() {
	        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        int defVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	        return mSharedPreferences.getInt(TIMER_VOLUME, defVolume);
	}
}
