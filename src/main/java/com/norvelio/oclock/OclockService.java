/*
 * Plays an hourly chime while the service is started. onStartCommand loads the 24 per-hour
 * switches from SharedDB and asks the service to stop when no hour is on or the master switch is
 * off. It then picks the twelve clip resources from the locale and the chosen sound, and registers
 * a receiver for the once-a-minute time tick. On the tick for minute 0 of an enabled hour, play
 * raises the music stream to the saved level and plays that hour's clip, and it can also vibrate
 * or open OclockMain. The completion listener puts the earlier stream volume back and releases the
 * player.
 */
package com.norvelio.oclock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.norvelio.stopwatch.R;
import com.norvelio.util.SharedDB;

import java.util.Calendar;
import java.util.Locale;

public class OclockService extends Service {
	private final String TAG = "OclockService";
	private AudioManager audioManager;
	/**
	 * Raw resource ids for the twelve positions of a 12-hour cycle, set by initSound; the receiver
	 * uses cnN for hour N and for hour N + 12.
	 */
	private int cn1, cn2, cn3, cn4, cn5, cn6, cn7, cn8, cn9, cn10, cn11, cn12;
	private Locale current_locale;
	private Vibrator mVibrator;
	private SoundPool sound_pool;
	private IntentFilter mIntentFilter = null;
	private MediaPlayer mp;
	// index i is the hour i + 1; index 23 is midnight
	public boolean[] o_clock = new boolean[] {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
	private final String O_CLOCK_VOLUME = "o_clock_volume";
	private final String KEY_O_CLOCK_ON_OFF	= "o_clock_on_off";
	private final String KEY_O_CLOCK_VIB = "o_clock_vib";
	private final String KEY_O_CLOCK_SELECT_SOUND = "o_clock_select_sound";
	private final String KEY_O_CLOCK_POPUP = "o_clock_popup";
	private int nMax, nCurrentVolumn, resetVolume;
	/**
	 * Music-stream level used during a chime, read from O_CLOCK_VOLUME, which SoundSettings
	 * writes; 6 applies until a value is saved.
	 */
	private int setVolume = 6;
	/**
	 * Picks the clips from the default locale and the KEY_O_CLOCK_SELECT_SOUND value, which
	 * defaults to "cuckoo.ogg". For zh_TW, zh_CN and ko_KR, "cuckoo.ogg" gives cuckoo, "radio.ogg"
	 * gives radio, and any other value gives twelve spoken per-hour clips. Every other locale gets
	 * cuckoo for "cuckoo.ogg" and radio for anything else.
	 */
	private void initSound() {
		setVolume = SharedDB.getInt(OclockService.this, O_CLOCK_VOLUME, 6);
		if(current_locale.toString().equals("zh_TW") || current_locale.toString().equals("zh_CN")) {
			if(SharedDB.getString(OclockService.this, KEY_O_CLOCK_SELECT_SOUND, "cuckoo.ogg").equals("cuckoo.ogg")) {
				cn1 = R.raw.cuckoo;
				cn2 = R.raw.cuckoo;
				cn3 = R.raw.cuckoo;
				cn4 = R.raw.cuckoo;
				cn5 = R.raw.cuckoo;
				cn6 = R.raw.cuckoo;
				cn7 = R.raw.cuckoo;
				cn8 = R.raw.cuckoo;
				cn9 = R.raw.cuckoo;
				cn10 = R.raw.cuckoo;
				cn11 = R.raw.cuckoo;
				cn12 = R.raw.cuckoo;	
			} else if(SharedDB.getString(OclockService.this, KEY_O_CLOCK_SELECT_SOUND, "radio.ogg").equals("radio.ogg")) {
				cn1 = R.raw.radio;
				cn2 = R.raw.radio;
				cn3 = R.raw.radio;
				cn4 = R.raw.radio;
				cn5 = R.raw.radio;
				cn6 = R.raw.radio;
				cn7 = R.raw.radio;
				cn8 = R.raw.radio;
				cn9 = R.raw.radio;
				cn10 = R.raw.radio;
				cn11 = R.raw.radio;
				cn12 = R.raw.radio;	
			} else {
				cn1 = R.raw.cn1;
				cn2 = R.raw.cn2;
				cn3 = R.raw.cn3;
				cn4 = R.raw.cn4;
				cn5 = R.raw.cn5;
				cn6 = R.raw.cn6;
				cn7 = R.raw.cn7;
				cn8 = R.raw.cn8;
				cn9 = R.raw.cn9;
				cn10 = R.raw.cn10;
				cn11 = R.raw.cn11;
				cn12 = R.raw.cn12;
			}
		} else if(current_locale.toString().equals("ko_KR")) {
			if(SharedDB.getString(OclockService.this, KEY_O_CLOCK_SELECT_SOUND, "cuckoo.ogg").equals("cuckoo.ogg")) {
				cn1 = R.raw.cuckoo;
				cn2 = R.raw.cuckoo;
				cn3 = R.raw.cuckoo;
				cn4 = R.raw.cuckoo;
				cn5 = R.raw.cuckoo;
				cn6 = R.raw.cuckoo;
				cn7 = R.raw.cuckoo;
				cn8 = R.raw.cuckoo;
				cn9 = R.raw.cuckoo;
				cn10 = R.raw.cuckoo;
				cn11 = R.raw.cuckoo;
				cn12 = R.raw.cuckoo;	
			} else if(SharedDB.getString(OclockService.this, KEY_O_CLOCK_SELECT_SOUND, "radio.ogg").equals("radio.ogg")) {
				cn1 = R.raw.radio;
				cn2 = R.raw.radio;
				cn3 = R.raw.radio;
				cn4 = R.raw.radio;
				cn5 = R.raw.radio;
				cn6 = R.raw.radio;
				cn7 = R.raw.radio;
				cn8 = R.raw.radio;
				cn9 = R.raw.radio;
				cn10 = R.raw.radio;
				cn11 = R.raw.radio;
				cn12 = R.raw.radio;	
			} else {
				cn1 = R.raw.ko1;
				cn2 = R.raw.ko2;
				cn3 = R.raw.ko3;
				cn4 = R.raw.ko4;
				cn5 = R.raw.ko5;
				cn6 = R.raw.ko6;
				cn7 = R.raw.ko7;
				cn8 = R.raw.ko8;
				cn9 = R.raw.ko9;
				cn10 = R.raw.ko10;
				cn11 = R.raw.ko11;
				cn12 = R.raw.ko12;			
			}
		} else {
			if(SharedDB.getString(OclockService.this, KEY_O_CLOCK_SELECT_SOUND, "cuckoo.ogg").equals("cuckoo.ogg")) {
				cn1 = R.raw.cuckoo;
				cn2 = R.raw.cuckoo;
				cn3 = R.raw.cuckoo;
				cn4 = R.raw.cuckoo;
				cn5 = R.raw.cuckoo;
				cn6 = R.raw.cuckoo;
				cn7 = R.raw.cuckoo;
				cn8 = R.raw.cuckoo;
				cn9 = R.raw.cuckoo;
				cn10 = R.raw.cuckoo;
				cn11 = R.raw.cuckoo;
				cn12 = R.raw.cuckoo;	
			} else {
				cn1 = R.raw.radio;
				cn2 = R.raw.radio;
				cn3 = R.raw.radio;
				cn4 = R.raw.radio;
				cn5 = R.raw.radio;
				cn6 = R.raw.radio;
				cn7 = R.raw.radio;
				cn8 = R.raw.radio;
				cn9 = R.raw.radio;
				cn10 = R.raw.radio;
				cn11 = R.raw.radio;
				cn12 = R.raw.radio;	
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so that initSound can pick the clip set by locale.
		current_locale = Locale.getDefault();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Drops the time-tick registration made in onStartCommand and nulls the field so that it
		// is not unregistered twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		Log.d(TAG, TAG + " - End");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, TAG + " - onStartCommand");
		
		audioManager = null;
		// Looked up again on every start command, because play uses these services from the
		// receiver.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVibrator = null;
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        boolean chechedOclock = false;
        // Hours 7 to 18 (indices 6 to 17) are on by default and every other hour is off, so a
        // fresh install chimes from 7:00 to 18:00. Each value is stored under "o_clock_" plus its
        // index.
        for (int i = 0; i < o_clock.length; i++) {
        	if (i == 6 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 17) {
        		o_clock[i] = SharedDB.getBoolean(OclockService.this, "o_clock_" + i, true);	
			} else {
				o_clock[i] = SharedDB.getBoolean(OclockService.this, "o_clock_" + i, false);
			}
        	
        	if (o_clock[i] == true) {
        		chechedOclock = true;
        	}
		}
        // The service is stopped when no hour is enabled or the master switch (on by default) is
        // off.
        if(!chechedOclock || SharedDB.getBoolean(OclockService.this, KEY_O_CLOCK_ON_OFF, true) == false) {
           	stopSelf();
        }
        
    	// Reloaded on every start so that a sound or volume change saved elsewhere takes effect
    	// when the service is started again.
    	initSound();
    		
    		// The filter doubles as a "registered" flag, so repeated startService calls, such as
    		// those from SoundSettings, register the receiver only once per service instance.
    		if (mIntentFilter == null) { 
 			   mIntentFilter = new IntentFilter();
 			      mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
 			      registerReceiver(mReceiver, mIntentFilter);
 			} 	
       
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    /**
     * Takes a raw resource id and builds its android.resource URI from the package name and that
     * id. It stores the current music volume in resetVolume, sets the stream to setVolume, and
     * starts a non-looping playback whose end calls listener. Any failure while setting up the
     * player is only logged. The vibration (500 ms, on by default) and the popup (off by default)
     * still follow.
     */
    public void play(int music) {
		mp = new MediaPlayer();
		try {
			resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mp.setDataSource(OclockService.this, Uri.parse("android.resource://com.norvelio.stopwatch/" + music));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);					 
			mp.setVolume(volume, volume);
			mp.setOnCompletionListener(listener);
			mp.prepare();
			mp.setLooping(false);
			mp.start();	

			
			Log.d(TAG,"start");
		} catch (Exception e) {
			Log.e(TAG,"music error : " + e);
			e.printStackTrace();
		}
		if(SharedDB.getBoolean(OclockService.this, KEY_O_CLOCK_VIB, true) == true) {				
			mVibrator.vibrate(500);
		}
		if(SharedDB.getBoolean(OclockService.this, KEY_O_CLOCK_POPUP, false) == true) {	
			Intent oclock = new Intent(OclockService.this, OclockMain.class);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; the
			// hour switches go along as the "o_clock" extra.
			oclock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			oclock.putExtra("o_clock", o_clock);
			startActivity(oclock);
		}
	}
    
	/**
	 * Frees the current player; it is called from the completion listener after each chime.
	 */
	public void stop() {
		if(mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * ACTION_TIME_TICK arrives once a minute, and only the tick whose MINUTE is 0 can chime.
	 * Because HOUR_OF_DAY matches only one branch, at most one clip plays. For example, at 15:00
	 * the hour is "15", so o_clock[14] is checked and cn3 plays. At 0:00, o_clock[23] is checked
	 * and cn12 plays.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		 
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			final Calendar today = Calendar.getInstance();
			
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && (String.valueOf(today.get(Calendar.MINUTE)).equals("0"))) {
				if(o_clock[0] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("1")) {
					Log.w(TAG,"o_clock[0]");
					play(cn1);
				} else  if(o_clock[1] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("2")) {
					Log.w(TAG,"o_clock[1]");
					play(cn2);						
				} else  if(o_clock[2] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("3")) {
					Log.w(TAG,"o_clock[2]");
					play(cn3);
				} else  if(o_clock[3] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("4")) {
					Log.w(TAG,"o_clock[3]");
					play(cn4);
				} else  if(o_clock[4] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("5")) {
					Log.w(TAG,"o_clock[4]");
					play(cn5);
				} else  if(o_clock[5] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("6")) {
					Log.w(TAG,"o_clock[5]");
					play(cn6);
				} else  if(o_clock[6] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("7")) {
					Log.w(TAG,"o_clock[6]");
					play(cn7);
				} else  if(o_clock[7] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("8")) {
					Log.w(TAG,"o_clock[7]");
					play(cn8);
				} else  if(o_clock[8] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("9")) {
					Log.w(TAG,"o_clock[8]");
					play(cn9);
				} else  if(o_clock[9] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("10")) {
					Log.w(TAG,"o_clock[9]");
					play(cn10);
				} else  if(o_clock[10] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("11")) {
					Log.w(TAG,"o_clock[10]");
					play(cn11);
				} else  if(o_clock[11] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("12")) {
					Log.w(TAG,"o_clock[11]");
					play(cn12);
				} else  if(o_clock[12] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("13")) {
					Log.w(TAG,"o_clock[12]");
					play(cn1);
				} else  if(o_clock[13] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("14")) {
					Log.w(TAG,"o_clock[13]");
					play(cn2);						
				} else  if(o_clock[14] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("15")) {
					Log.w(TAG,"o_clock[14]");
					play(cn3);
				} else  if(o_clock[15] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("16")) {
					Log.w(TAG,"o_clock[15]");
					play(cn4);
				} else  if(o_clock[16] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("17")) {
					Log.w(TAG,"o_clock[16]");
					play(cn5);
				} else  if(o_clock[17] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("18")) {
					Log.w(TAG,"o_clock[17]");
					play(cn6);
				} else  if(o_clock[18] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("19")) {
					Log.w(TAG,"o_clock[18]");
					play(cn7);
				} else  if(o_clock[19] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("20")) {
					Log.w(TAG,"o_clock[19]");
					play(cn8);
				} else  if(o_clock[20] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("21")) {
					Log.w(TAG,"o_clock[20]");
					play(cn9);
				} else  if(o_clock[21] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("22")) {
					Log.w(TAG,"o_clock[21]");
					play(cn10);
				} else  if(o_clock[22] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("23")) {
					Log.w(TAG,"o_clock[22]");
					play(cn11);
				} else  if(o_clock[23] == true && String.valueOf(today.get(Calendar.HOUR_OF_DAY)).equals("0")) {
					Log.w(TAG,"o_clock[23]");
					play(cn12);
				}
			}
		}
	};
	
	
	/**
	 * Runs when a chime ends: it puts back the stream volume saved by play before the player is
	 * released.
	 */
	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			// Without this, the music stream would stay at the chime level after every chime.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, resetVolume, 0);
			stop();
		}
	};
}
