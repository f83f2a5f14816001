/*
 * Plays one stored alarm as a started service. onCreate saves the current alarm-stream volume and
 * picks a fallback tone URI. Each start command loads the ALARM row whose _id matches the intent's
 * "key" extra into alarm, and wakeAlarm then sets the stream volume, starts vibration and loops
 * the tone. Once wakeAlarm has run, a call-state listener ends everything when the phone leaves
 * idle. onDestroy releases the player and vibrator, removes the listener and restores the saved
 * volume.
 */
package com.norvelio.alarm;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AlarmService extends Service implements VibrateType, StaticVariable {

	private final String TAG = "AlarmService";

	private TelephonyManager mTelephonyManager;
	private Alarm alarm = null;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private String mTone;
	/**
	 * Row id from the latest start command; stays 1 when the intent carries no "key" extra.
	 */
	private int key = 1;
	/**
	 * Set in onCreate and cleared by the call handler, so that handler shuts the alarm down at
	 * most once per service instance.
	 */
	private boolean flag = false;
	private AudioManager mAudioManager; 
	/**
	 * Alarm-stream volume captured in onCreate, before wakeAlarm changes it. onDestroy restores
	 * it, and wakeAlarm uses it unchanged when system sound is on.
	 */
	private int resetVolume;
	private ContentResolver mResolver;
	private int nMax;
	/**
	 * Chosen once in onCreate and may stay null; in that case wakeAlarm has no second tone to try.
	 */
	Uri default_uri;
	
	/**
	 * The same "alarm_noti" file AlarmSettingsActivity writes; only the system-sound flag is read
	 * from it here.
	 */
	private SharedPreferences alarmNotiSharedPreferences;
	
	   @Override
		public void onCreate() {
			super.onCreate();	
			Log.e(TAG, "============onCreate============== ");
			
			alarmNotiSharedPreferences = getSharedPreferences("alarm_noti", Context.MODE_PRIVATE);
			
			// One player per service instance. It is released and nulled by the call handler or in
			// onDestroy, and nothing here creates another.
			mMediaPlayer = new MediaPlayer();
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Read before any alarm touches the stream, so this is the level the user had set.
			resetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		    flag = true; 
		    		    
		    // The fallback is the first non-null default among the alarm, ringtone, notification
		    // and all-types defaults, tried in that order.
		    default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_ALARM);
		    
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_RINGTONE);
		    	
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_RINGTONE);
		   
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_NOTIFICATION);
		    
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_ALL);
		    
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_NOTIFICATION);
		    
		    if(default_uri==null) default_uri = RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_RINGTONE);
			
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			// START_STICKY lets the system recreate a killed service with a null intent; the
			// branch below turns that into an immediate stop.
			int nRet = START_STICKY;
			if(intent == null){
				stopSelf();
				nRet = START_NOT_STICKY;
				
			}else{
				key = intent.getIntExtra("key", 1);
				call_alarm_values(key);
				// No row for the key: there is nothing to play, so stop as for a null intent.
				if (alarm == null) {
					stopSelf();
					return START_NOT_STICKY;
				}
				
				// Boolean.valueOf is true only for "true" in any letter case, so a null or any
				// other vibrate value means no vibration.
				Boolean mVibration = Boolean.valueOf(alarm.getVibrate());
				String mRingtone = alarm.getAlert();
				
				Log.e(TAG, "mRingtone : " + mRingtone);
				
				// An empty tone still goes to setDataSource. When that fails, the fallback uses
				// default_uri, because "" is not "Off".
				if (mRingtone == null) {
					mRingtone = "";
				}
				
				wakeAlarm(mVibration, mRingtone); 
				
			}
			
			return nRet;
		}
		
		/**
		 * Opens alarm.db, creating it if absent, and stores the matching ALARM row in the alarm
		 * field. With several matches the last one wins. With none, alarm keeps its earlier value,
		 * which is null on a first start.
		 */
		void call_alarm_values(int id) {

			DatabaseHelper mDBHelper = null;
			SQLiteDatabase databse = null;

			if (mDBHelper == null) {
				databse = openOrCreateDatabase("alarm.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}

			// For id 3 the clause becomes " WHERE _id = 3".
			String query = "_id = " + id;
			String stringWhere = " WHERE " + query;
			Cursor cursor;
			cursor = null;

			try {
				cursor = databse
						.rawQuery(
								"SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real "
										+ " FROM ALARM " + stringWhere, null);

				if (cursor == null)
					return;

				// Column indexes 0 to 16 follow the SELECT list in order, so any change there must
				// be mirrored in the Alarm arguments. Only _id and alarm_time are read as ints.
				if (cursor.moveToFirst()) {
					do {
						alarm = new Alarm(cursor.getInt(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getInt(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16)
								);

					} while (cursor.moveToNext());	
				}

			} finally {
				// Runs on the early return and when the query throws, so neither the cursor nor
				// the database stays open.
				if (cursor != null)
					cursor.close();
				if (databse != null)
					databse.close();
			}
		}
		

		/**
		 * Needs alarm to be non-null, since its volume is read here. The volume is set first, then
		 * vibration starts, then the tone is prepared and looped.
		 */
		public void wakeAlarm (boolean Vibration, String Ringtone){
			Log.d(TAG, "ringtone : " + Ringtone);
			
			// With system sound on, the stream keeps the saved level. Otherwise the alarm's stored
			// volume is used, or the stream maximum when none is stored.
			if(isUse_System_Sound()){
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
			}else{
				if(alarm.getVolume() ==null || alarm.getVolume().equals("")){
					
					nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
					mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0);
				}else{
					mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(alarm.getVolume()), 0);
				}
			}
			
			// Vibration starts before the tone and keeps repeating, because playVibration passes
			// repeat index 0.
			if (Vibration) {
				Log.e(TAG, "isVib : " + Vibration);
				playVibration();
			}
			
			// If the alarm's own tone fails to load, default_uri is tried next, unless the tone is
			// "Off". The player starts only once a tone has been prepared.
			boolean prepared = false;
			try{
				mMediaPlayer.setDataSource(AlarmService.this,Uri.parse(Ringtone));
				if (mMediaPlayer != null) {
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.setLooping(true);// 반복설정
					mMediaPlayer.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
					// prepare is synchronous, so a bad or empty URI throws here and control moves
					// to the fallback below.
					mMediaPlayer.prepare();
					prepared = true;
				}
				
			}catch(Exception e){
				
				Log.d(TAG, "e : " + e);
			
				try {

					if ( !Ringtone.equals("Off") &&  default_uri!=null){
						// A failed prepare leaves the player in its error state; reset takes it back
						// to idle for the second source.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(AlarmService.this, default_uri);
						if (mMediaPlayer != null) {
							mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
							mMediaPlayer.setLooping(true);// 반복설정
							mMediaPlayer.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
							mMediaPlayer.prepare();
							prepared = true;
						}
					}
					
				} catch (Exception ee) {
					// If the fallback also fails, prepared stays false: no tone plays, but
					// vibration continues and the call listener is still registered.
					Log.d(TAG, "ee : " + ee);
				}
			}
			
			if (mMediaPlayer != null && prepared) {
				mMediaPlayer.start();
			}
			// Call-state listening starts only after the tone and vibration begin, so a call
			// arriving later ends the alarm.
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		

		/**
		 * Treats any state other than idle, ringing or off-hook, as the end of the alarm. It stops
		 * and releases the player, gives one vib_patten vibration (repeat -1), asks for the next
		 * alarm and stops the service.
		 */
		private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.d(TAG, "state : " + state);
				
				if(state != TelephonyManager.CALL_STATE_IDLE && flag){
					if ( mVibrator !=null ){
						mVibrator.cancel();
					}
					if ( mMediaPlayer !=null ){
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
						
					}
					
					mVibrator.vibrate(vib_patten, -1);
					flag = false;
					
					Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
			        sendBroadcast(next_alarm);
			        
			        stopSelf();
				}
			}
		};

		@Override
		public void onDestroy() {
				
			// Runs however the service stops. releaseAlarm skips the player when the call handler
			// has already nulled it.
			releaseAlarm();
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
			
		}

		private void releaseAlarm(){
			if ( mVibrator !=null ){
				mVibrator.cancel();
			}
			if ( mMediaPlayer !=null ){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			
		}

		
		/**
		 * Reads the alarm's vibration type as an index; a null or non-numeric setting is logged
		 * and gives 0.
		 */
		private int getVibrateType() {
			int vibType = 0;
			try {
				vibType = Integer.parseInt(alarm.getVibrate_type_setting());
			} catch (Exception e) {
				Log.e(TAG, "e : " + e);
			}

			return vibType;
		}
		
		private void playVibration() {
			int type = getVibrateType();
			// The type picks one pattern row; for example, type 2 uses vib_patern[2].
			long[] vibratePattern = vib_patern[type];
			mVibrator.vibrate(vibratePattern, 0);
			
		}
		
		
		
		/**
		 * Same key and default (false) that AlarmSettingsActivity writes, so that checkbox decides
		 * the volume branch in wakeAlarm.
		 */
		public boolean isUse_System_Sound(){
		    return  alarmNotiSharedPreferences.getBoolean("com.norvelio.alarm.USE_SYSTEM_SOUND",false);
		}
}
