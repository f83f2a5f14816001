/*
 * Plays a timer's alarm: a looping ringtone on the alarm stream, optionally with repeating
 * vibration, with the ringtone, volume and vibration settings passed as start extras. onCreate
 * records the alarm stream volume and creates the player. onStartCommand hands the extras to
 * wakeAlarm. onDestroy stops sound and vibration and puts the saved volume back. The service is
 * started, never bound.
 */
package com.norvelio.multitimer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.norvelio.alarm.VibrateType;

public class TimerService extends Service implements VibrateType
{
	private final String TAG = "TimerService";
	
	private	  AudioManager		mAudioManager;
	private	  MediaPlayer 		mMediaPlayer;
	private   Vibrator 			mVibrator;
	/**
	 * Alarm stream volume at creation, restored in onDestroy after wakeAlarm has overwritten it.
	 */
	private   int 				resetVolume;
	
	private static final String[] INTERNAL_COLUMNS = new String[] { 
		MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
        MediaStore.Audio.Media.TITLE_KEY
		};
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		Log.e(TAG, "============onCreate============== ");
		
		mMediaPlayer = new MediaPlayer();
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		resetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int rcode=START_NOT_STICKY;
		
		// A null intent arrives when the system restarts a sticky service. There are no settings
		// then, so the service stops itself.
		if(intent == null)
		{
			stopSelf();
		}
		else
		{	
	        boolean mVibration   = intent.getBooleanExtra("Vibration", true);
	        String mRingtone     = intent.getStringExtra("Ringtone");
	        int    volume		 = intent.getIntExtra("volume", 6);
	        int    vib_type		 = intent.getIntExtra("vib_type", 0);
	        
	        Log.e(TAG, "mRingtone : " + mRingtone);
	        
	        // Without a ringtone nothing plays and the result stays START_NOT_STICKY, so the
	        // system won't recreate the service.
	        if(mRingtone == null)
	        	stopSelf();
	        else
	        {
	        	wakeAlarm(mVibration, mRingtone, volume, vib_type);
	        	
	        	rcode = START_STICKY;
	        }
		}
		
		return rcode;
	}
	
	public void wakeAlarm(boolean isVib, String ringtone, int volume, int vib_type) 
    {
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
		
		if (isVib == true)
        {
			Log.e(TAG, "isVib : " + isVib);
			playVibration(vib_type);
        }
		
		// A failure while setting up the player is logged. A player it leaves unprepared is
		// released, so it is never started; one already playing keeps playing.
		try {			
			mMediaPlayer.setDataSource(this,  Uri.parse(ringtone));
			
			if (mMediaPlayer != null) 
			{	
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				
				// Player volume is the stream's fraction of its maximum. With stream volume 6 and
				// a maximum of 7, both channels get about 0.86.
				float level = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				mMediaPlayer.setVolume(level, level);
				mMediaPlayer.prepare();
			}
			
		}catch (Exception e) {
			Log.d(TAG, "e : " + e);
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.start();
		}
    }
	
	@Override
    public void onDestroy() 
	{        
        // 종료시 볼륨을 원래 상태로 돌린다.
        releaseAlarm();
        
      	// Runs after releaseAlarm, so the volume is restored only once sound and vibration have
      	// stopped.
      	mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
	}
	
	// 진동과 소리를 멈추고 플레이어를 해제한다.
	private void releaseAlarm()
	{
		   if (mVibrator != null)
		   {
   			   mVibrator.cancel();
		   }
		   
	       if (mMediaPlayer != null) 
	       {
	        	mMediaPlayer.stop();
	        	mMediaPlayer.release();
	        	mMediaPlayer = null;
	       }
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	private void playVibration(int type)
	{	
		Log.e(TAG, "Vibrate Type >" + type + "<");
		// type must be a valid index into vib_patern. Repeat index 0 makes the pattern loop from
		// its start until mVibrator.cancel in releaseAlarm.
		long pattern[] = vib_patern[type];
		mVibrator.vibrate(pattern, 0);
	}
}
