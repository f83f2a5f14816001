/*
 * Plays the sound and vibration for one schedule reminder and undoes both when stopped. onCreate
 * builds the player, saves the current alarm stream volume and picks a fallback tone by trying
 * several default ringtone types in turn. Each start reads the row id from the intent and loads
 * that SCHEDULE row into a Schedule through call_schedule_values. wakeAlarm then uses the row's
 * volume, vibration and tone fields, so the row must be loaded before it runs. onDestroy stops
 * vibration and playback and puts back the saved volume.
 */
package com.norvelio.calendar;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.alarm.VibrateType;
import com.norvelio.alarm.VibrationTypeListPreference;

import java.util.HashMap;

public class ScheduleService extends Service implements VibrateType,StaticVariable {
	private static final String TAG = "ScheduleService";
	
	private Schedule schedule = null;
	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private String mTone;
	private ContentResolver mResolver;
	/**
	 * Alarm stream volume at creation, restored in onDestroy after the tone is released.
	 */
	private int resetVolume;
	private int nMax;
	/**
	 * Tone used when the schedule's own tone cannot be prepared; stays null if every default
	 * lookup below returns null.
	 */
	Uri default_uri;
	private int key = 1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "============onCreate============== ");
		mMediaPlayer = new MediaPlayer();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		resetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		
		// 알람 사운드 설정시 오류 발생을 대비 -> 빈 uri값이 될경우도 있음.
		default_uri = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_ALARM);
		// Each lookup runs only while no tone has been found, so the first type with a default set
		// wins, in the order alarm, ringtone, notification, all.
		if (default_uri == null){
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_RINGTONE);
		}
		
		if (default_uri == null){
			default_uri  = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_NOTIFICATION);
		}
		
		if (default_uri == null){
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_ALL);
		}
		
		if (default_uri == null){
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_NOTIFICATION);
		}
		
		if (default_uri == null){
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(ScheduleService.this, RingtoneManager.TYPE_RINGTONE);
		}
	}
	
	/*
	 * key(_id 값)를 받는다.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = START_STICKY;
		// The system can restart a sticky service with a null intent; with no row to play, the
		// service stops and returns START_NOT_STICKY so it is not restarted again.
		if(intent == null) {
			stopSelf();
			result = START_NOT_STICKY;
		}
		else {
			
			key = intent.getIntExtra("key", 1);
			call_schedule_values(key);
			
			// Boolean.valueOf gives true only for "true" in any letter case, so null or any other
			// stored text turns vibration off.
			Boolean mVibration = Boolean.valueOf(schedule.getS_vib());
	        String mRingtone = schedule.getS_ringtone_url();
			// Kept non-null so that Uri.parse and the "Off" check in wakeAlarm can use it.
			if(mRingtone == null){
				mRingtone = "";
			}
			wakeAlarm(mVibration, mRingtone);
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void wakeAlarm(boolean isVib, String ringtone) {
		
		 // A missing or empty stored volume means the stream's maximum; otherwise the stored text
		 // is read as the volume index, so "5" sets index 5 on the alarm stream.
		 if(schedule.getS_volume() == null || schedule.getS_volume().equals("")) {
				nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0);
			}
			else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(schedule.getS_volume()), 0);
			}
		
		 if(isVib) {
			 Log.e(TAG, "isVib : "+isVib);
			 playVibration();
		 }
		 
		 try {
			mMediaPlayer.setDataSource(ScheduleService.this,Uri.parse(ringtone));
				if(mMediaPlayer != null){
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
					mMediaPlayer.prepare();
				}
		 } catch (Exception e1) {
			 Log.e(TAG, "e1 : "+e1);
			 try {
				// A tone of "Off" gets no fallback, so only a tone that failed for some other
				// reason is replaced by default_uri.
				if(!ringtone.equals("Off")){
					if(default_uri != null){
						// A tone that failed to prepare leaves the player initialized, where
						// setDataSource throws, so it is reset first. A player already playing (the
						// service started again) keeps its tone.
						if(!mMediaPlayer.isPlaying()){
							mMediaPlayer.reset();
						}
						mMediaPlayer.setDataSource(ScheduleService.this,default_uri);
						if(mMediaPlayer != null){
							mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
							mMediaPlayer.setLooping(true);
							mMediaPlayer.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
							mMediaPlayer.prepare();
						}
					}
				}
			} catch (Exception ee) {
				Log.d(TAG, "ee : "+ee);
			}
		 }
		 
		 // Starts the prepared tone, which loops until releaseAlarm stops it.
		 if(mMediaPlayer != null){
			 mMediaPlayer.start();
		 }
	}
	/**
	 * Any failure loading the preference yields type 0, the first pattern.
	 */
	private int getVibrateType() {
        int nType = 0;
        try {
        	nType = VibrationTypeListPreference.loadVibrateTypePreferences();
        }
        catch(Exception e) {
        	Log.e(TAG, "e : "+e);
        }
        return nType;
    }
	//	진동 재생
	private void playVibration() {
		int nType = getVibrateType();
		// Repeat index 0 replays the whole pattern from its start until mVibrator.cancel() in
		// releaseAlarm.
		long[] pattern = vib_patern[nType];
		mVibrator.vibrate(pattern, 0);
	}
	
	//s_Id = _id
	void call_schedule_values(int s_Id) {
		// The query names the id as #_id# and passes its value in params under that key.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("_id",String.valueOf(s_Id));
		HashMap<String,String> queryForObject = DBUtil.getInstance(this).qeuryForObject("SELECT * FROM SCHEDULE WHERE _id = #_id#", params);
		
		schedule = new Schedule(Integer.parseInt(queryForObject.get("_id")),  queryForObject.get("s_solar_date"), queryForObject.get("s_dot_solar_date"),
				queryForObject.get("s_lunar_date"),queryForObject.get("s_title"),queryForObject.get("s_turn_on_off"),
				queryForObject.get("s_time"),queryForObject.get("s_ringtone_title"),queryForObject.get("s_ringtone_url"),
				queryForObject.get("s_volume"),queryForObject.get("s_vib"),queryForObject.get("s_vib_type"),queryForObject.get("s_repeat"),
				queryForObject.get("s_noti_setting"),queryForObject.get("s_finish_time"),queryForObject.get("s_explanation"),
				queryForObject.get("s_etc1"),queryForObject.get("s_etc2"),queryForObject.get("s_etc3"),queryForObject.get("s_etc4")); 
	}
	
	@Override
	public void onDestroy() {
		releaseAlarm();
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
	}
	
	private void releaseAlarm() {
		Log.d(TAG, "==releaseAlarm==");
		
		// Both are checked for null, and the player is set to null after release, so a second call
		// leaves it alone.
		if(mVibrator != null) {
			mVibrator.cancel();
		}
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
