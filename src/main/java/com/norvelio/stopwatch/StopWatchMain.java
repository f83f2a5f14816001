/*
 * Runs a stopwatch screen with a total timer and a lap timer, a newest-first lap list, button and
 * volume-key control, optional click sounds, result sharing and a feedback form. A Runnable on the
 * UI Handler recomputes both elapsed times from System.currentTimeMillis every 10 ms. The Start,
 * Stop, Lap, Reset and Resume paths (buttons in onClick, volume keys in onKeyDown) move between
 * three button states, which are kept in Shared under BTN_STATE. onPause stops the ticks, saves
 * the laps and releases the sounds, so onResume rebuilds the state from Shared: the lap list, a
 * running clock from its saved start reading, or a stopped reading from its saved durations.
 * onCreate must run init first, and onPause and onUserLeaveHint use the AudioManager and SoundPool
 * that onResume sets up.
 */
package com.norvelio.stopwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvelio.action.ActionItem;
import com.norvelio.action.QuickAction;
import com.norvelio.mail.NetworkUitl;
import com.norvelio.tab.TabManager;
import com.norvelio.util.BackPressCloseHandler;
import com.norvelio.util.Shared;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The timer fields below are read and written by timer, onClick, onKeyDown and the lifecycle
 * methods, which all run on the UI thread.
 */
public class StopWatchMain extends Activity implements View.OnClickListener {
	private final String TAG = "StopWatchMain";
	
	/**
	 * Path appended to the base address in send_email's worker thread to form the target of the
	 * feedback post.
	 */
	private String host_connect = "appBoardWrite.do";
	/**
	 * Key-value store behind every persisted value here: run state, times, laps, key flags and the
	 * settings read by isDisplay, isFactoryMode and the sound getters.
	 */
	private Shared mShared;
	private ListView sw_list;
	/**
	 * Laps, newest at index 0. add_list and restore_lab_list insert at the front, add_list takes
	 * the previous lap from index 0, and buildShareResults numbers its rows downward from the list
	 * size.
	 */
	private List<StopWatch> lap_list;
	private StopWatchAdapter swAdapter;
	
	private PowerManager mPm;
	/**
	 * Created in init but acquired only by setBtnState for the running state, and only when the
	 * display setting is on. setBtnState, onPause and onUserLeaveHint release it under the same
	 * setting.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	private Button sw_start_btn, sw_stop_btn, sw_lap_btn, sw_reset_btn, sw_resume_btn;
	private ImageButton sw_menu_btn, sw_share_btn;
	private TextView hour, minutes, seconds, milliseconds;
	private TextView hour2, minutes2, seconds2, milliseconds2;
	private ImageView sw1_imageview, sw2_imageview;
	private ImageView lap1_imageview, lap2_imageview;
	private TextView seconds_factory, lap_seconds_factory;
	/**
	 * Laps recorded in this run. add_list bumps it before building an entry, clearList zeroes it,
	 * and LAP_COUNT carries it across onPause and onResume.
	 */
	private int lap_count;
	/**
	 * While running, the clock reading the total counts from. Resume shifts it back by mTime so
	 * the count goes on, and in the restored stopped state it holds a duration instead.
	 */
	private long startTime = 0;
	/**
	 * Same for the current lap. Start and Lap set it to the current reading, so a new lap counts
	 * from zero.
	 */
	private long startLapTime = 0;
	/**
	 * Total and lap elapsed milliseconds as of the last tick. Stop saves them, and Resume and
	 * add_list read them.
	 */
	private long mTime = 0;
	private long mLapTime = 0;
	/**
	 * Created during construction on the UI thread, so timer callbacks posted here run on that
	 * thread and may update views.
	 */
	private Handler handler = new Handler();
	
	/**
	 * START_TIME and START_LAP_TIME hold clock readings while running. END_TIME and END_LAP_TIME
	 * hold elapsed durations, written at Stop and zeroed at Reset.
	 */
	private final String START_TIME = "START_TIME";
	private final String END_TIME = "END_TIME";
	private final String START_LAP_TIME = "START_LAP_TIME";
	private final String END_LAP_TIME = "END_LAP_TIME";
	/**
	 * LAP_START tells onResume whether to read START_LAP_TIME. Start and Lap set it, and Reset
	 * clears it.
	 */
	private final String LAP_START = "LAP_START";
	private final String LAP_COUNT = "LAP_COUNT";
	
	/**
	 * VOLUME_UP stores isClickStart and VOLUME_DOWN stores isStart. saveVolumeKey writes them and
	 * the end of onResume reads them back.
	 */
	private final String VOLUME_UP = "VOLUME_UP";
	private final String VOLUME_DOWN = "VOLUME_DOWN";
	
	/**
	 * Saved run state (0 idle, 1 running, 2 stopped). It picks the button set in setBtnState and
	 * the restore path in onResume.
	 */
	private final String BTN_STATE = "BTN_STATE";
		private final int DEFAULT_BTN_STATE = 0;
		private final int START_BTN_STATE = 1;
		private final int STOP_BTN_STATE = 2;
	
	/**
	 * Each sound key holds a name string. initSound loads the first variant when the stored value
	 * equals the getter's default, and the second variant otherwise.
	 */
	private final String KEY_STOPWATCH_DISPLAY = "stopwatch_display";
	private final String KEY_START = "start_sound";
	private final String KEY_LAP = "lap_sound";
	private final String KEY_STOP = "stop_sound";
	private final String KEY_RESUME = "resume_sound";
	private final String KEY_RESET = "reset_sound";
	
	/**
	 * When set, the display uses the single seconds views plus milliseconds, formatted by the
	 * two-argument TimeConverter, in place of hours, minutes and seconds.
	 */
	private final String KEY_FACTORY_MODE = "factory_mode";
	
	private SoundPool sound_pool;
	/**
	 * Alarm-stream volume applied in initSound. Every playSound call here is guarded by a value
	 * above 0, so 0 also silences the clicks.
	 */
	private final String STOPWATCH_VOLUME = "stopwatch_volume";
	
	/**
	 * isStart is true while running. isClickStart is true when the next Volume Up press should
	 * start a new run. Reset sets it; the Start, Stop, Lap and Resume buttons and a Volume Up
	 * release clear it.
	 */
	private boolean isStart = false;
	private boolean isClickStart = true;
	/**
	 * Blocks further laps from Volume Down until the key is released, so holding the key records
	 * one lap.
	 */
	private boolean isDownKey = true;
	
	/**
	 * Chooses between the built-in share popup (API 11 and up) and a plain send intent.
	 */
	private final int version = Build.VERSION.SDK_INT;
	
	private Context mContext;
	
	private Typeface face;
	
	/**
	 * Created and shown by stopwatch_settings just before StopwatchSettings starts. Being public
	 * and static, it can be reached without a reference to this activity.
	 */
	public static ProgressDialog pSettingsDialog;
	
	// 광고 관련 객체
	private InterstitialAd interstitial;
	
	/**
	 * audioManager is fetched in onResume. resetVolume is the alarm volume read there before
	 * initSound overrides it, and onPause and onUserLeaveHint put it back.
	 */
	private AudioManager audioManager; 
	private int resetVolume;
	
	/**
	 * The share popup now on screen, or null. A new popup dismisses the old one, and the dismiss
	 * listener clears the field.
	 */
	private ListPopupWindow mSharePopup;
	
	/**
	 * Each tick derives both times from the clock rather than adding 10 ms, so late ticks never
	 * make the display drift. Calling run() directly draws at once and starts the chain;
	 * removeCallbacks(timer) ends it.
	 */
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			// Example: startTime 1000 and a clock reading of 66500 give mTime 65500 ms. In this
			// class, mTime and mLapTime change only here and when onResume restores a stopped run.
			mTime = System.currentTimeMillis() - startTime;
			// Measured from startLapTime, which Lap moves forward, so this value restarts at zero
			// on each lap.
			mLapTime = System.currentTimeMillis() - startLapTime;
			
			// The setting is read on every tick, so the text written follows the current mode,
			// even though init set the visibility only once.
			if (!isFactoryMode()){
				TimeConverter converValue = new TimeConverter(mTime);
				TimeConverter converValue2 = new TimeConverter(mLapTime);
			    hour.setText(TimeConverter.twoDigits(converValue.getHours()));
				minutes.setText(TimeConverter.twoDigits(converValue.getMinutes()));
				seconds.setText(TimeConverter.twoDigits(converValue.getSeconds()));
				milliseconds.setText(TimeConverter.threeDigits(converValue.getMilliseconds()));
				hour2.setText(TimeConverter.twoDigits(converValue2.getHours()));
				minutes2.setText(TimeConverter.twoDigits(converValue2.getMinutes()));
				seconds2.setText(TimeConverter.twoDigits(converValue2.getSeconds()));
				milliseconds2.setText(TimeConverter.threeDigits(converValue2.getMilliseconds()));
			} else {
				TimeConverter converValue = new TimeConverter(mTime, "");
				TimeConverter converValue2 = new TimeConverter(mLapTime, "");
				seconds_factory.setText(Integer.toString(converValue.getSeconds()));
				milliseconds.setText(TimeConverter.threeDigits(converValue.getMilliseconds()));
				lap_seconds_factory.setText(Integer.toString(converValue2.getSeconds()));
				milliseconds2.setText(TimeConverter.threeDigits(converValue2.getMilliseconds()));
			}
			
			// Re-posts itself every 10 ms until removeCallbacks(timer) runs in Stop, Reset,
			// onPause or the idle restore.
			handler.postDelayed(this, 10);
		}
	};
	
	/**
	 * Binds views and listeners and builds the wake lock and menu. It must run after
	 * setContentView and after mContext is set, because quick_action_init passes mContext to
	 * QuickAction.
	 */
	private void init() {
		mShared = new Shared(this);
		
		mPm = (PowerManager) getSystemService(POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held. It is not
		// acquired here.
		mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
		
		// The font asset is loaded once and applied to all ten digit views below.
		face = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono).ttf");
		
		quick_action_init();
		
		seconds_factory = (TextView) findViewById(R.id.seconds_factory);
		lap_seconds_factory = (TextView) findViewById(R.id.lap_seconds_factory);
		
		menu_view = (TextView) findViewById(R.id.menu_view);
		
		hour = (TextView) findViewById(R.id.hours);
		minutes = (TextView) findViewById(R.id.minutes);
		seconds = (TextView) findViewById(R.id.seconds);
		milliseconds = (TextView) findViewById(R.id.milliseconds);
		
		hour2 = (TextView) findViewById(R.id.hours2);
		minutes2 = (TextView) findViewById(R.id.minutes2);
		seconds2 = (TextView) findViewById(R.id.seconds2);
		milliseconds2 = (TextView) findViewById(R.id.milliseconds2);
		
		hour.setTypeface(face);
		minutes.setTypeface(face);
		milliseconds.setTypeface(face);
		seconds.setTypeface(face);
		hour2.setTypeface(face);
		minutes2.setTypeface(face);
		seconds2.setTypeface(face);
		milliseconds2.setTypeface(face);
		seconds_factory.setTypeface(face);
		lap_seconds_factory.setTypeface(face);
		
		sw1_imageview = (ImageView) findViewById(R.id.sw1_imageview);
		sw2_imageview = (ImageView) findViewById(R.id.sw2_imageview);
		
		lap1_imageview = (ImageView) findViewById(R.id.lap1_imageview);
		lap2_imageview = (ImageView) findViewById(R.id.lap2_imageview);
		
		// Visibility is chosen only here, at creation. text_init, timer and add_list re-check the
		// mode on each call.
		if(isFactoryMode()) {
			seconds_factory.setVisibility(View.VISIBLE);
			lap_seconds_factory.setVisibility(View.VISIBLE);
			hour.setVisibility(View.GONE);
			minutes.setVisibility(View.GONE);
			seconds.setVisibility(View.GONE);
			milliseconds.setVisibility(View.VISIBLE);
			hour2.setVisibility(View.GONE);
			minutes2.setVisibility(View.GONE);
			seconds2.setVisibility(View.GONE);
			milliseconds2.setVisibility(View.VISIBLE);
			sw1_imageview.setVisibility(View.GONE);
			sw2_imageview.setVisibility(View.GONE);
			lap1_imageview.setVisibility(View.GONE);
			lap2_imageview.setVisibility(View.GONE);
		} else {
			seconds_factory.setVisibility(View.GONE);
			lap_seconds_factory.setVisibility(View.GONE);
			hour.setVisibility(View.VISIBLE);
			minutes.setVisibility(View.VISIBLE);
			seconds.setVisibility(View.VISIBLE);
			milliseconds.setVisibility(View.VISIBLE);
			hour2.setVisibility(View.VISIBLE);
			minutes2.setVisibility(View.VISIBLE);
			seconds2.setVisibility(View.VISIBLE);
			milliseconds2.setVisibility(View.VISIBLE);
			sw1_imageview.setVisibility(View.VISIBLE);
			sw2_imageview.setVisibility(View.VISIBLE);
			lap1_imageview.setVisibility(View.VISIBLE);
			lap2_imageview.setVisibility(View.VISIBLE);
		}
		
		sw_list = (ListView) findViewById(R.id.sw_list);
		// Starts empty; onResume fills it from Shared.
		lap_list = new ArrayList<StopWatch>();
		swAdapter = new StopWatchAdapter(this, R.layout.stopwatch_row, lap_list);
		sw_list.setAdapter(swAdapter);
		
		// All seven buttons route to onClick, which switches on the view id.
		sw_start_btn = (Button) findViewById(R.id.sw_start_btn);
		sw_start_btn.setOnClickListener(this);
		sw_stop_btn = (Button) findViewById(R.id.sw_stop_btn);
		sw_stop_btn.setOnClickListener(this);
		sw_lap_btn = (Button) findViewById(R.id.sw_lap_btn);
		sw_lap_btn.setOnClickListener(this);
		sw_reset_btn = (Button) findViewById(R.id.sw_reset_btn);
		sw_reset_btn.setOnClickListener(this);
		sw_resume_btn = (Button) findViewById(R.id.sw_resume_btn);
		sw_resume_btn.setOnClickListener(this);
		sw_menu_btn = (ImageButton) findViewById(R.id.sw_menu_btn);
		sw_menu_btn.setOnClickListener(this);
		sw_share_btn = (ImageButton) findViewById(R.id.sw_share_btn);
		sw_share_btn.setOnClickListener(this);
	}
	
	/**
	 * Creates the interstitial and starts loading it. displayInterstitial shows it only after
	 * loading has finished.
	 */
	private void setAdMob(){
        /** 전면 광고 */
        // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	           
	}

	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
	  // If the load has not completed, or setAdMob has not run, nothing is shown and the back
	  // press goes on without an ad.
	  if (interstitial != null && interstitial.isLoaded()) {
		  interstitial.show();
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_main_test);
		
		mContext = this;
		
		// init runs before setAdMob and the back handler. onResume, which follows onCreate, needs
		// the views and adapter that init builds.
		init();
		setAdMob(); // 광고 초기화
		// Prepare the Back key handler
	    backPressCloseHandler = new BackPressCloseHandler(this);
	}
	
	/**
	 * Takes over back presses that do not trigger the review dialog.
	 */
	private BackPressCloseHandler backPressCloseHandler;
	
	@Override
    protected void onPause() {
        // Saves the laps and the lap count, stops the ticks, puts back the device alarm volume and
        // releases the wake lock and the sounds (onResume loads them again). The running time
        // itself is rebuilt from START_TIME on resume.
        super.onPause();
        
        // save list
		save_lab_list();
		// save lap count
		mShared.setInt(LAP_COUNT, lap_count);
		// remove handler
		handler.removeCallbacks(timer);
		
		// Persists isClickStart and isStart so that onResume gives the volume keys the same
		// meaning.
		saveVolumeKey(isClickStart, isStart);
		
		// Returns the alarm stream to the volume read in onResume, undoing initSound.
		audioManager.setStreamVolume (AudioManager.STREAM_ALARM, resetVolume, 0);
		// The pool is freed here and initSound makes a new one on the next onResume, which loads
		// fresh sample ids.
		sound_pool.release();
		
		// Released only under the display setting, the same condition setBtnState acquires under.
		if(isDisplay()) {
			if(mWakeLock.isHeld()) {
				Log.d(TAG, "[mWakeLock.release()]");
				mWakeLock.release();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read before initSound sets the stopwatch volume, so onPause can restore the user's
		// level.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		resetVolume = audioManager.getStreamVolume (AudioManager.STREAM_ALARM);
		
		initSound();
		
		// lap_list still holds its laps after onPause, so without clearing first, restore_lab_list
		// would add each saved lap a second time.
		clearList();
		// restore list
		restore_lab_list();		
		// restore lap start
		int btn_state = mShared.getInt(BTN_STATE, DEFAULT_BTN_STATE);
		switch(btn_state) {
			// Idle: no ticks and no laps, whatever restore_lab_list just loaded.
			case DEFAULT_BTN_STATE : 
				handler.removeCallbacks(timer);
				clearList();
				break;
			// Running: START_TIME is a clock reading, so the time spent paused counts. Example:
			// started at 1000 and resumed at 61000, the first tick shows 60000 ms. If LAP_START is
			// false, startLapTime keeps the value this instance already holds.
			case START_BTN_STATE :
				boolean is_lap_click = mShared.getBoolean(LAP_START, false);
				long time = mShared.getLong(START_TIME, 0);
				startTime = time;
				if (is_lap_click){
					startLapTime = mShared.getLong(START_LAP_TIME, 0);
				}
				// Draws at once and restarts the tick chain that onPause cut.
				timer.run();
				break;
			// In the stopped state, END_TIME and END_LAP_TIME are elapsed durations, not clock
			// readings. They go into mTime and mLapTime, from which Resume carries on, and into
			// startTime and startLapTime so they can be drawn once.
			case STOP_BTN_STATE : 
				// restore timer
				long end_time = mShared.getLong(END_TIME, 0);
				long end_lap_time = mShared.getLong(END_LAP_TIME, 0);
				mTime = end_time;
				mLapTime = end_lap_time;
				startTime = end_time;
				startLapTime = end_lap_time;
				// Stopped: draws the restored times once, with no tick chain.
				if (isFactoryMode()) {
					TimeConverter converValue = new TimeConverter(startTime,"");
					TimeConverter converValue2 = new TimeConverter(startLapTime,"");
						seconds_factory.setText(converValue.getSeconds()+"");
					milliseconds.setText(TimeConverter.threeDigits(converValue.getMilliseconds()));
					lap_seconds_factory.setText(converValue2.getSeconds()+"");
					milliseconds2.setText(TimeConverter.threeDigits(converValue2.getMilliseconds()));
				} else {
					TimeConverter converValue = new TimeConverter(startTime);
					TimeConverter converValue2 = new TimeConverter(startLapTime);
					hour.setText(TimeConverter.twoDigits(converValue.getHours()));
					minutes.setText(TimeConverter.twoDigits(converValue.getMinutes()));
					seconds.setText(TimeConverter.twoDigits(converValue.getSeconds()));
					milliseconds.setText(TimeConverter.threeDigits(converValue.getMilliseconds()));
					hour2.setText(TimeConverter.twoDigits(converValue2.getHours()));
					minutes2.setText(TimeConverter.twoDigits(converValue2.getMinutes()));
					seconds2.setText(TimeConverter.twoDigits(converValue2.getSeconds()));
					milliseconds2.setText(TimeConverter.threeDigits(converValue2.getMilliseconds()));
				}
				break;
		}
		// The defaults, false and true, match a fresh run, where Volume Up starts the watch.
		isStart = mShared.getBoolean(VOLUME_DOWN, false);
		isClickStart = mShared.getBoolean(VOLUME_UP, true);
		// set btn
		setBtnState(btn_state);
	}
	
	/**
	 * up goes to VOLUME_UP and down to VOLUME_DOWN; both callers pass isClickStart, then isStart.
	 */
	public void saveVolumeKey(boolean up, boolean down) {
		mShared.setBoolean(VOLUME_UP, up);
		mShared.setBoolean(VOLUME_DOWN, down);
	}
	
	/**
	 * Writes lap i under five keys suffixed with i, index 0 being the newest, then the count under
	 * lap_num. Keys beyond the count, left by a longer earlier list, stay in storage but are never
	 * read, because restore reads only lap_num entries.
	 */
	private void save_lab_list() {
		for(int i=0; i<lap_list.size(); i++) {
			StopWatch sw = lap_list.get(i);
			
			long m_time = sw.getTime();
			String lap_time1 = sw.getLap_time1();
			String lap_time2 = sw.getLap_time2();
			String lap_gap_time_1 = sw.getLap_gap_time1();
			String lap_gap_time_2 = sw.getLap_gap_time2();
			
			mShared.setLong("m_time"+i, m_time);
			mShared.setString("lap_time1"+i, lap_time1);
			mShared.setString("lap_time2"+i, lap_time2);
			mShared.setString("lap_gap_time_1"+i, lap_gap_time_1);
			mShared.setString("lap_gap_time_2"+i, lap_gap_time_2);
		}
		mShared.setInt("lap_num", lap_list.size());
	}
	
	/**
	 * Rebuilds the list in saved order. For lap_num 3 it reads index 2 labelled 1, then index 1
	 * labelled 2, then index 0 labelled 3, putting each at the front, so index 0 ends up first
	 * again. Lap labels are recomputed from position, not stored.
	 */
	private void restore_lab_list() {
		int lap_num = mShared.getInt("lap_num", 0);
		if(lap_num != 0) {
			for(int i=lap_num; i>0; i--) {
				long m_time = mShared.getLong("m_time"+(i-1), 0);
				String lap_count = (lap_num+1-i)+"";
				String lap_time1 = mShared.getString("lap_time1"+(i-1), "");
				String lap_time2 = mShared.getString("lap_time2"+(i-1), "");
				String lap_gap_time1 = mShared.getString("lap_gap_time_1"+(i-1), "");
				String lap_gap_time2 = mShared.getString("lap_gap_time_2"+(i-1), "");
				
				lap_list.add(0, new StopWatch(m_time, lap_count, lap_time1, lap_time2, lap_gap_time1, lap_gap_time2));
			}
			swAdapter.notifyDataSetChanged();
		}
		
		// Read separately from LAP_COUNT rather than taken from lap_num.
		lap_count = mShared.getInt(LAP_COUNT, 0);
		
		// Scrolls to the top, where the newest lap is.
		sw_list.requestFocus();
		sw_list.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// playSound plays the start click only while isClickStart is still true, so the flags
		// change after the sound.
		case R.id.sw_start_btn :
			// playing sound
			if(loadStopWatchVolume() > 0) {
				playSound(START_ALARM);
			}
			
			// Total and lap begin at the same reading. Both are saved so onResume can keep
			// counting.
			startTime = System.currentTimeMillis();
			startLapTime = startTime;
			mShared.setLong(START_TIME, startTime);
			mShared.setLong(START_LAP_TIME, startLapTime);
			mShared.setBoolean(LAP_START, true);
			
			timer.run();
			
			// set button
			mShared.setInt(BTN_STATE, START_BTN_STATE);
			setBtnState(START_BTN_STATE);
			isStart = true;
			isClickStart = false;
			break;
		// Stop: the last tick's mTime and mLapTime, up to about 10 ms old, become the saved
		// durations.
		case R.id.sw_stop_btn :
			// playing sound
			if(loadStopWatchVolume() > 0) {
				playSound(STOP_ALARM);
			}
			
			startLapTime = System.currentTimeMillis();
			handler.removeCallbacks(timer);
			
			// save & set stop button status
			mShared.setInt(BTN_STATE, STOP_BTN_STATE);
			// The END values are durations, not clock readings, which is what onResume's stopped
			// branch and Resume expect.
			mShared.setLong(END_TIME, mTime);
			mShared.setLong(END_LAP_TIME, mLapTime);
			setBtnState(STOP_BTN_STATE);
			isStart = false;
			isClickStart = false;
			break;
		// Lap: the button is visible only while running. add_list uses mTime from the last tick,
		// and then the lap timer restarts from now.
		case R.id.sw_lap_btn :
			// playing sound
			if(loadStopWatchVolume() > 0) {
				playSound(LAP_ALARM);
			}
			
			startLapTime = System.currentTimeMillis();
			add_list();
			// save lap start
			mShared.setLong(START_LAP_TIME, startLapTime);
			mShared.setBoolean(LAP_START, true);
			isClickStart = false;	
			break;
		// Reset clears memory and all saved times. The saved lap entries are overwritten on the
		// next onPause, which stores lap_num 0.
		case R.id.sw_reset_btn :
			// playing sound
			if(loadStopWatchVolume() > 0) {
				playSound(REFLASH_ALARM);
			}
			
			startTime = 0;
			handler.removeCallbacks(timer);
			clearList();
			text_init();
			
			mShared.setInt(BTN_STATE, DEFAULT_BTN_STATE);						
			setBtnState(DEFAULT_BTN_STATE);
			// lap_start delete
			mShared.setBoolean(LAP_START, false);
			mShared.setLong(START_TIME, 0);
			mShared.setLong(START_LAP_TIME, 0);
			// save reset status
			mShared.setLong(END_TIME, 0);
			mShared.setLong(END_LAP_TIME, 0);
			//set button
			isStart = false;
			isClickStart = true;
			break;
		// Resume shifts both starts back by the stopped durations. Example: mTime 65500 at a
		// reading of 100000 gives startTime 34500, so the next tick shows 65500 plus the time
		// since.
		case R.id.sw_resume_btn :
			// playing sound
			if(loadStopWatchVolume() > 0) {
				playSound(RESUME_ALARM);
			}
			
			startTime = System.currentTimeMillis() - mTime;
			startLapTime = System.currentTimeMillis() - mLapTime;
			mShared.setLong(START_TIME, startTime);
			mShared.setLong(START_LAP_TIME, startLapTime);
			timer.run();
			
			// set restart button
			mShared.setInt(BTN_STATE, START_BTN_STATE);
			setBtnState(START_BTN_STATE);
			isStart = true;			
			isClickStart = false;
			break;
		// Opens the quick action menu anchored to the menu button.
		case R.id.sw_menu_btn :
			quickAction.show(sw_menu_btn);
			break;
		case R.id.sw_share_btn:
			Log.d(TAG, "version : "+version);
			// API 11 and up get the custom popup; older versions pass the intent straight to
			// startActivity.
			if (version >= Build.VERSION_CODES.HONEYCOMB) {
				showSharePopup11();
			} else {
				showSharePopup();
			}
			break;
		}
	}

	/**
	 * Plain-text send intent whose text is built from lap_list at the moment of the call.
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_TEXT, buildShareResults(lap_list));

		return intent;
	}
	
	/**
	 * Builds a header with the current date and time, each field unpadded (minute 5 prints as 5),
	 * then one line per lap between marker lines. Index 0 is newest, so with 3 laps the rows read
	 * 3, 2, 1. Each row shows the total time (lap_time1 plus lap_time2), not the lap gap.
	 */
	private String buildShareResults(List currentList) {
		
		Calendar cal = Calendar.getInstance();
		String year		= cal.get(Calendar.YEAR)			+"";
		String month	= (cal.get(Calendar.MONTH) +1)	+"";
		String day		= cal.get(Calendar.DAY_OF_MONTH)	+"";
		String hour		= cal.get(Calendar.HOUR_OF_DAY)	+"";
		String minute	= cal.get(Calendar.MINUTE)			+"";
		String second	= cal.get(Calendar.SECOND)			+"";
		
		String shareResult = "";
		
		shareResult += year +"."+ month +"."+ day +". "+ hour +":"+ minute +":"+ second +"\n";
		shareResult += "▼===============▼\n";
		
	    for(int i = 0; i < currentList.size(); i++){
	    	StopWatch sw = (StopWatch) currentList.get(i);
	    	
			shareResult += "    "+ (currentList.size() - i) +". "+sw.getLap_time1()+ sw.getLap_time2()+ "\n";
	    }
	    
	    shareResult += "▲===============▲";
		
		return shareResult;
	}
	
	/**
	 * Launches the send intent directly, leaving the choice of app to the system.
	 */
	private void showSharePopup(){
		final Intent intent = getShareIntent();
		startActivity(intent);
	}
	
	/**
	 * Lists the apps that accept the send intent in a ListPopupWindow under the share button.
	 */
	private void showSharePopup11(){
		// Intent 를 만들어낸다
		final Intent intent = getShareIntent();
		
		// Intent 를 날려서 대응하는 app 을 PackageManager 로 부터 받아온다.
		final PackageManager packageManager = getPackageManager();
		
		final List<ResolveInfo> shareOptions =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// 공유 가능한 액티비티가 없다면 클릭해도 아무런 일도 일어나지 않는다.
		if (shareOptions.size() == 0) {
			// No matching activity: nothing is shown.
			return;
		}
		// list array 생성
		ArrayList<CharSequence> shareOptionTitles = new ArrayList<CharSequence>();
		ArrayList<Drawable> shareOptionIcons = new ArrayList<Drawable>();
		ArrayList<CharSequence> shareOptionThreeTitles = new ArrayList<CharSequence>();
		ArrayList<Drawable> shareOptionThreeIcons = new ArrayList<Drawable>();
		ArrayList<String> shareOptionPackageNames = new ArrayList<String>();
		ArrayList<String> shareOptionClassNames = new ArrayList<String>();
		
		// Titles, icons, package names and class names are filled in the same order, so one
		// position indexes all four lists.
		for(int i=0, length=shareOptions.size(); i<length; i++) {
			ResolveInfo option = shareOptions.get(i);
			CharSequence label = option.loadLabel(packageManager);
			Drawable icon = option.loadIcon(packageManager);
			
			shareOptionTitles.add(label);
			shareOptionIcons.add(icon);
			
			// With more than four options the short list takes the first three; with four or
			// fewer, all are shown.
			if (shareOptions.size() > 4 && i < 3){
				shareOptionThreeTitles.add(label);
				shareOptionThreeIcons.add(icon);
			}
			
			shareOptionPackageNames.add(option.activityInfo.packageName);
			shareOptionClassNames.add(option.activityInfo.name);
		}
		
		// Adds a see-all row after the three. Example: 6 apps give a short list of 4 rows, the
		// last one being see all.
		if(shareOptionTitles.size() > 4){
			shareOptionThreeTitles.add(getResources().getString(R.string.see_all));
			shareOptionThreeIcons.add(getResources().getDrawable(android.R.color.transparent));
		}
		
		// Dismissing the old popup fires its listener, which nulls the field before the new popup
		// is assigned.
		if (mSharePopup != null) {
			mSharePopup.dismiss();
			mSharePopup = null;
		}
		
		mSharePopup = new ListPopupWindow(this);
		mSharePopup.setAnchorView(sw_share_btn);
		mSharePopup.setModal(true);
		
		// The full adapter is always built. When the short list is used, the full adapter is kept
		// inside it for the see-all row.
		ImageLabelAdapter showAllAdapter = new ImageLabelAdapter(this, R.layout.popup_window_item,
				shareOptionTitles, shareOptionIcons, shareOptionPackageNames, shareOptionClassNames);
		
		// The short adapter shares the full package and class lists. Its first three rows match
		// their first three entries, and the see-all row is caught by its label before any lookup.
		if(shareOptionTitles.size() > 4) {
			mSharePopup.setAdapter(new ImageLabelAdapter(this, R.layout.popup_window_item,
				shareOptionThreeTitles, shareOptionThreeIcons, shareOptionPackageNames, shareOptionClassNames, showAllAdapter));
		} else {
			mSharePopup.setAdapter(showAllAdapter);
		}
		
		mSharePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CharSequence label = ((TextView) view.findViewById(R.id.title)).getText();
				// See all swaps in the full adapter and shows the popup again. Any other row
				// starts that app's activity by explicit package and class.
				if (label.equals(getResources().getString(R.string.see_all))) {
					mSharePopup.setAdapter(((ImageLabelAdapter) parent.getAdapter()).getShowAllAdapter());
					mSharePopup.show();
				} else {
					// A fresh intent is built so the text reflects the laps at click time.
					Intent intent = getShareIntent();
					final ImageLabelAdapter adapter = (ImageLabelAdapter) parent.getAdapter();
					final String packageName = adapter.getPackageName(position);
					final String className = adapter.getClassName(position);
					intent.setClassName(packageName, className);
					startActivity(intent);
				}
			}
		});
		
		mSharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Lets the next showSharePopup11 call know that no popup is open.
				mSharePopup = null;
			}
		});
		
		// The width comes from a dimension resource; show() displays the popup anchored under
		// sw_share_btn.
		mSharePopup.setWidth((int) getResources().getDimension(R.dimen.popup_window_width));
		mSharePopup.show();
	}
	
	/**
	 * Zeroes the display in the format of the current mode.
	 */
	private void text_init() {
		if (isFactoryMode()){
			seconds_factory.setText("0");
			milliseconds.setText("000");
			lap_seconds_factory.setText("0");
			milliseconds2.setText("000");
		} else {
			hour.setText("00");
			minutes.setText("00");
			seconds.setText("00");
			milliseconds.setText("000");
			hour2.setText("00");
			minutes2.setText("00");
			seconds2.setText("00");
			milliseconds2.setText("000");
		}
	}
	
	/**
	 * Adds a lap entry holding mTime, the total as shown on screen, and the gap since the previous
	 * lap. It reads mTime and the digit views, so the timer must have ticked.
	 */
	private void add_list() {
		swAdapter.notifyDataSetChanged();
		// Incremented first, so the first lap is numbered 1.
		lap_count++;
		
		/* ListView */
		StopWatch lv = null;
		// First lap: the gap equals the total, as there is no earlier lap to subtract.
		if (lap_count == 1){
			if (isFactoryMode()) {
				lv = new StopWatch(mTime, lap_count+"",
						seconds_factory.getText().toString(),
						"."+milliseconds.getText().toString(),
						lap_seconds_factory.getText().toString(),
						"."+milliseconds.getText().toString());
			} else {
				lv = new StopWatch(mTime, lap_count+"",
					hour.getText().toString()+":"+minutes.getText().toString()+":"+seconds.getText().toString(),
					"."+milliseconds.getText().toString(),
					hour.getText().toString()+":"+minutes.getText().toString()+":"+seconds.getText().toString(),
					"."+milliseconds.getText().toString());
			}
		} else {
			// Later laps: the gap is mTime minus the total stored in the newest entry. Example:
			// 30000 before and 45250 now give minus_time 15250, which TimeConverter splits for
			// display.
			StopWatch sw = lap_list.get(0);
			long minus_time = mTime - sw.getTime();
			if (isFactoryMode()) {
				TimeConverter minus_timeConverter = new TimeConverter(minus_time,"");
				lv = new StopWatch(mTime, lap_count+"",
						seconds_factory.getText().toString(),
						"."+milliseconds.getText().toString(),
						minus_timeConverter.getSeconds()+"",
						"."+TimeConverter.threeDigits(minus_timeConverter.getMilliseconds()));
			} else {
				TimeConverter minus_timeConverter = new TimeConverter(minus_time);
				lv = new StopWatch(mTime, lap_count+"",
					hour.getText().toString()+":"+minutes.getText().toString()+":"+seconds.getText().toString(),
					"."+milliseconds.getText().toString(),
					TimeConverter.twoDigits(minus_timeConverter.getHours())+":"+TimeConverter.twoDigits(minus_timeConverter.getMinutes())+":"+TimeConverter.twoDigits(minus_timeConverter.getSeconds()),
					"."+TimeConverter.threeDigits(minus_timeConverter.getMilliseconds()));
			}
		}
		
		// Inserted at the front so index 0 stays the newest lap, which the next call reads as its
		// previous one.
		lap_list.add(0, lv);
		swAdapter.notifyDataSetChanged();
		sw_list.requestFocus();
		sw_list.setSelection(0);
	}
	 
	/**
	 * Resets the lap number and empties the list in memory only; saved entries in Shared are left
	 * alone.
	 */
	private void clearList() {
		lap_count = 0;
		updateArray();
	}

	private void updateArray() {
		lap_list.clear();
		// Reattaches the adapter before notifying, so the ListView redraws from the empty list.
		sw_list.setAdapter(swAdapter);
		swAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows one button set per state: idle shows start and menu, running shows stop and lap, and
	 * stopped shows reset, resume and share. The running state takes the wake lock and the others
	 * release it, each only when the display setting is on.
	 */
	private void setBtnState(int btn_state) {
		switch (btn_state) {
			// If default click menu & start
			case DEFAULT_BTN_STATE : 
				sw_start_btn.setVisibility(View.VISIBLE);
				sw_menu_btn.setVisibility(View.VISIBLE);
				sw_stop_btn.setVisibility(View.GONE);
				sw_reset_btn.setVisibility(View.GONE);
				sw_resume_btn.setVisibility(View.GONE);
				sw_lap_btn.setVisibility(View.GONE);
				sw_share_btn.setVisibility(View.GONE);
				if(isDisplay() && mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
				break;
			// If click start & lap
			case START_BTN_STATE :
				sw_stop_btn.setVisibility(View.VISIBLE);
				sw_lap_btn.setVisibility(View.VISIBLE);
				sw_reset_btn.setVisibility(View.GONE);
				sw_resume_btn.setVisibility(View.GONE);
				sw_start_btn.setVisibility(View.GONE);
				sw_menu_btn.setVisibility(View.GONE);
				sw_share_btn.setVisibility(View.GONE);
				if(isDisplay()) {
					if(mWakeLock == null) {
						mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
						mWakeLock.acquire();
					} else {
						mWakeLock.acquire();
					}
				}
				break;
			// If stop reset & restart
			case STOP_BTN_STATE :
				sw_reset_btn.setVisibility(View.VISIBLE);
				sw_resume_btn.setVisibility(View.VISIBLE);
				sw_share_btn.setVisibility(View.VISIBLE);
				sw_stop_btn.setVisibility(View.GONE);
				sw_lap_btn.setVisibility(View.GONE);
				sw_start_btn.setVisibility(View.GONE);
				sw_menu_btn.setVisibility(View.GONE);
				if(isDisplay() && mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
				break;
		}
	}
	
	/**
	 * StopWatch display function
	 * @return boolean
	 */
	private boolean isDisplay() {
		// Read from Shared on each call, so a setting change takes effect at the next state
		// change.
		return mShared.getBoolean(KEY_STOPWATCH_DISPLAY, false);
	}
	
	/**
	 * Start sound type kn
	 * @return String
	 */
	public String getStartSound() {
		// The default equals the string initSound compares against, so an unset key loads the
		// first variant.
		return mShared.getString(KEY_START, "R.raw.start1");
	}
	
	/**
	 * Lap sound type kn
	 * @return String
	 */
	public String getLapSound() {
		return mShared.getString(KEY_LAP, "R.raw.lap1");
	}
	
	/**
	 * Stop sound type kn
	 * @return String
	 */
	public String getStopSound() {
		return mShared.getString(KEY_STOP, "R.raw.stop1");
	}
	
	/**
	 * Resume sound type kn
	 * @return String
	 */
	public String getResumeSound() {
		return mShared.getString(KEY_RESUME, "R.raw.resume1");
	}
	
	/**
	 * Reset sound type kn
	 * @return String
	 */
	public String getResetSound() {
		return mShared.getString(KEY_RESET, "R.raw.reset1");
	}
	/**
	 * volume load
	 * @return int
	 */
	public int loadStopWatchVolume() {
		// Returns 0 when unset, which mutes the alarm stream in initSound and skips every click
		// sound.
		return mShared.getInt(STOPWATCH_VOLUME, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for both volume keys, even when no branch runs, so the system does not adjust
		// the volume for them.
		boolean value = true;
		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// The start branch and the stop/resume test below are not joined by else. Start
				// leaves isClickStart true, so the stop test fails on the same press. isClickStart
				// is cleared in onKeyUp and auto-repeats of a held key are ignored, so stop and
				// resume need a new press after the key is released.
				if (event.getRepeatCount() > 0) break;
				// The first press after a Reset, or in a fresh idle state, starts the run.
				if (isClickStart==true) {
					// playing sound
					if(loadStopWatchVolume() > 0) {
						playSound(START_ALARM);
					}
							
					startTime = System.currentTimeMillis();
					startLapTime = startTime;
					mShared.setLong(START_TIME, startTime);
					mShared.setLong(START_LAP_TIME, startLapTime);
					mShared.setBoolean(LAP_START, true);
					
					timer.run();
					
					// set button
					mShared.setInt(BTN_STATE, START_BTN_STATE);
					setBtnState(START_BTN_STATE);
					isStart = true;
				} if (isClickStart==false&&isStart==true)  {
					// playing sound
					if(loadStopWatchVolume() > 0) {
						playSound(STOP_ALARM);
					}
					
					// Stop branch, with the same steps as the Stop button.
					startLapTime = System.currentTimeMillis();
					handler.removeCallbacks(timer);
					
					// save & set stop button status
					mShared.setInt(BTN_STATE, STOP_BTN_STATE);
					mShared.setLong(END_TIME, mTime);
					mShared.setLong(END_LAP_TIME, mLapTime);
					setBtnState(STOP_BTN_STATE);
					isStart = false;
					isClickStart = false;
				} else if (isClickStart==false&&isStart==false) {
					// playing sound
					if(loadStopWatchVolume() > 0) {
						playSound(RESUME_ALARM);
					}
					
					// Resume branch, as with the Resume button: both starts are shifted back by
					// the stopped durations.
					startTime = System.currentTimeMillis() - mTime;
					startLapTime = System.currentTimeMillis() - mLapTime;
					mShared.setLong(START_TIME, startTime);
					mShared.setLong(START_LAP_TIME, startLapTime);
					timer.run();
					
					// set restart button
					mShared.setInt(BTN_STATE, START_BTN_STATE);
					setBtnState(START_BTN_STATE);
					isStart = true;		
					isClickStart = false;
				}
				break;
			// Volume Down records a lap only while running and only once per press; onKeyUp
			// restores isDownKey.
			case KeyEvent.KEYCODE_VOLUME_DOWN:		
				if (isDownKey==true&&isStart==true) {
					// playing sound
					if(loadStopWatchVolume() > 0) {
						playSound(LAP_ALARM);
					}
					
					startLapTime = System.currentTimeMillis();
					add_list();
					// save lap start
					mShared.setLong(START_LAP_TIME, startLapTime);
					mShared.setBoolean(LAP_START, true);
							
					isDownKey = false;
				}	
				break;
			default:
				value =  super.onKeyDown(keyCode, event);
		}
		return value;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for the volume keys, to match onKeyDown.
		boolean value = true;
		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Releasing Volume Up ends the start-on-press state, so the next press stops or
				// resumes.
				isClickStart = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:	
				// Allows the next Volume Down press to record a lap.
				isDownKey = true;
				break;
			default:
				value = super.onKeyUp(keyCode, event);
		}
		
		return value;
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Runs when the user leaves for another task. It does the flag, volume and wake lock steps
		// of onPause but keeps the ticks and sounds.
		super.onUserLeaveHint();
		
		saveVolumeKey(isClickStart, isStart);
		audioManager.setStreamVolume (AudioManager.STREAM_ALARM, resetVolume, 0);
		if(isDisplay() && mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
	}
	
	private TextView menu_view;
	
	public QuickAction quickAction;
	/**
	 * Action ids passed to ActionItem and matched in onActionItemClickListener.
	 */
	private int SEND_MAIL = 1;
	private int STOPWATCH_SETTINGS = 2;
	/**
	 * Builds a vertical two-item menu and needs mContext to be set. The listener field is already
	 * set, since field initialisers run at construction.
	 */
	private void quick_action_init() {
		// create action item
		ActionItem send_mail;
		ActionItem stopwatch_settings;
		
		send_mail = new ActionItem(SEND_MAIL, getText(R.string.send_mail).toString(), 
				getResources().getDrawable(android.R.drawable.ic_menu_send));
		stopwatch_settings = new ActionItem(STOPWATCH_SETTINGS, getText(R.string.stopwatch_settings).toString(), 
				getResources().getDrawable(android.R.drawable.ic_menu_preferences));
		
		// construct quick action menu
		quickAction = new QuickAction(mContext, LinearLayout.VERTICAL);
		
		// add action item to quick action object
		quickAction.addActionItem(send_mail);
		quickAction.addActionItem(stopwatch_settings);
		
		// listener
		quickAction.setOnActionItemClickListener(onActionItemClickListener);
		
	}
	
	/**
	 * Dispatches by action id, not by position.
	 */
	QuickAction.OnActionItemClickListener onActionItemClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			if(actionId == SEND_MAIL) {
				send_email();
			} else if (actionId == STOPWATCH_SETTINGS) {
				stopwatch_settings();
			}
		}
	};
	
	/**
	 * Shows a feedback dialog unless NetworkUitl reports no connection. On send, the text is
	 * checked on the UI thread and then posted from a worker thread, since Android disallows
	 * network calls on the main thread.
	 */
	private void send_email() {
		int status = NetworkUitl.checkStatus(this);
		// 2: not connected to a network
		if(status == NetworkUitl.NOT_CONNECTED) {
			Toast.makeText(this, R.string.not_connected_network, Toast.LENGTH_LONG).show();
		} else {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.send_mail, null);
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.send_developer);
			build.setView(view);
			
			// Kept in fields so the click handler and the worker thread can read them.
			message = (EditText) view.findViewById(R.id.message);
			user_mail = (EditText) view.findViewById(R.id.user_mail);
			
			build.setPositiveButton(R.string.send_bt, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					// Stays up until the check fails, the response is handled or an error occurs.
					final ProgressDialog pDialog = new ProgressDialog(StopWatchMain.this);
					pDialog.setTitle(R.string.send_dialog_title);
					pDialog.setMessage(getText(R.string.current_send_mail).toString());
					pDialog.show();
					
					// yokCheck shows its own toast when it rejects the text.
					if(!yokCheck(message.getText().toString())) {
						pDialog.dismiss();
					} else {
						Thread sendMailThread = new Thread(new Runnable() {

							@Override
							public void run() {
								// Form fields, sent URL-encoded as UTF-8.
								ArrayList<BasicNameValuePair> arr = new ArrayList<BasicNameValuePair>();
								arr.add(new BasicNameValuePair("app_nm", "모두의 알람"));
								arr.add(new BasicNameValuePair("email", user_mail.getText().toString()));
								arr.add(new BasicNameValuePair("contents", message.getText().toString()));
											  
								String address = "http://feedback.example:8083/tv/"+host_connect;
											  
								try {
									HttpPost httpPost = new HttpPost(address);
									httpPost.setEntity(new UrlEncodedFormEntity(arr,"UTF-8"));
									httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
								
									HttpClient httpClient = new DefaultHttpClient();
									HttpResponse response = httpClient.execute(httpPost);
									HttpEntity entity = response.getEntity();
									String jsonData = EntityUtils.toString(entity);
									try {
										JSONObject json = new JSONObject(jsonData);
										// resultCode 0 maps to message 1 (success); any other code
										// maps to message 0 (failure).
										final int resultData = json.getInt("resultCode");
										// Posted to mHandler so that dismissing the dialog and
										// queueing the result happen on the UI thread.
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												if(pDialog != null) {
													pDialog.dismiss();
												}
												if(resultData == 0) {
													mHandler.sendEmptyMessage(1);
												} else {
													mHandler.sendEmptyMessage(0);
												}
											}
										});
										
									} catch (Exception e2) {
										e2.printStackTrace();
										// Dialog.dismiss may be called from any thread
										pDialog.dismiss();
										mHandler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									// Network, I/O and response errors alike end in the failure
									// message.
									e.printStackTrace();
									pDialog.dismiss();
									mHandler.sendEmptyMessage(0);
								}
							}
						});
					sendMailThread.start();
				}
			}
		});
		// Cancel only closes the dialog.
		build.setNegativeButton(android.R.string.cancel, null);
		build.create().show();
		}
	}
	
	private EditText message = null;
	private EditText user_mail = null;
	
	/**
	 * Words that yokCheck rejects when they appear as substrings of the message.
	 */
	private String[] hangleYok = { "시발","씨발","새끼","개시키","개새키","개샤키","개새끼","개자식","미친","미친놈","병신","멍청이","씹","놈",
			"자식","짜식","씨바","시바","씹아","씹알","또라이","도라이" };
	
	private boolean send_mail = true;
	
	/**
	 * Created on the UI thread during construction. Message 0 shows the failure toast and message
	 * 1 the success toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0 :
					Log.d(TAG, "R.string.fail_send_mail" );
					Toast.makeText(StopWatchMain.this, R.string.fail_send_mail, Toast.LENGTH_LONG).show();
					send_mail = false;
					break;
				case 1 :
					Log.d(TAG, "R.string.fail_send_mail" );
					Toast.makeText(StopWatchMain.this, R.string.success_send_mail, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
	/**
	 * Returns false, with a toast, if the text contains any listed word anywhere (even inside a
	 * longer word) or if it is empty. The word test runs first.
	 */
	private boolean yokCheck(String text) {
		for(int i=0; i<hangleYok.length; i++) {
			if( text.contains(hangleYok[i]) ) {
				Toast.makeText(this, getText(R.string.yock).toString(), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if(text.equals("")) {
			Toast.makeText(this, getText(R.string.empty_mail).toString(), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Shows a loading dialog, then opens StopwatchSettings.
	 */
	private void stopwatch_settings() {
		pSettingsDialog = new ProgressDialog(this);
		pSettingsDialog.setTitle(getText(R.string.loading).toString());
		pSettingsDialog.setMessage(getText(R.string.load_sw_sound).toString());
		pSettingsDialog.show();
		Intent stopwatch_settings_intent = new Intent(this, StopwatchSettings.class);
		startActivity(stopwatch_settings_intent);
	}
	
	@Override
	public void onBackPressed() {
		TabManager.setCheckBackKey(1);
		// Every 50th back press asks for a review instead of closing
		if(TabManager.getCheckBackKey()%50 == 0) {
			AlertDialog.Builder user_comment = new AlertDialog.Builder(
					StopWatchMain.this);
			user_comment.setTitle(getText(R.string.user_comment_title).toString());
			user_comment.setMessage(getText(R.string.user_comment).toString());
			// Not cancelable, so only its buttons close it. OK opens the app_comment URI with
			// ACTION_VIEW.
			user_comment.setCancelable(false);
			user_comment.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(getText(R.string.app_comment).toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					}
				});
				user_comment.setNegativeButton(android.R.string.cancel, null);
				user_comment.show();
				}
		else {
			 /** 전면 광고 */
			displayInterstitial();
			// Shows the ad if it has loaded, then leaves the outcome to BackPressCloseHandler.
			backPressCloseHandler.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * An implementation of ArrayAdapter that displays both a title and an icon.
	 */
	public class ImageLabelAdapter extends ArrayAdapter<CharSequence> {
		/**
		 * Parallel lists indexed by row position. mShowAllAdapter is set only by the second
		 * constructor, so in the full adapter it stays null.
		 */
		private final ArrayList<CharSequence> mStrings;
		private final ArrayList<Drawable> mDrawables;
		private final ArrayList<String> mPackageNames;
		private final ArrayList<String> mClassNames;
		private ImageLabelAdapter mShowAllAdapter;
		
		/**
		 * Instantiates a new image label adapter.
		 * 
		 * @param context
		 *            the context
		 * @param textViewResourceId
		 *            the text view resource id
		 * @param strings
		 *            the strings
		 * @param drawables
		 *            the drawables
		 */
		public ImageLabelAdapter(Context context, int textViewResourceId,
				ArrayList<CharSequence> strings, ArrayList<Drawable> drawables, ArrayList<String> packageNames, 	ArrayList<String> classNames) {
			super(context, textViewResourceId, strings);
			mStrings = strings;
			mDrawables = drawables;
			mPackageNames = packageNames;
			mClassNames = classNames;
		}
		
		public ImageLabelAdapter(Context context, int textViewResourceId,
				ArrayList<CharSequence> strings, ArrayList<Drawable> drawables, ArrayList<String> packageNames, 	ArrayList<String> classNames,
				ImageLabelAdapter showAllAdapter) {
			super(context, textViewResourceId, strings);
			mStrings = strings;
			mDrawables = drawables;
			mPackageNames = packageNames;
			mClassNames = classNames;
			mShowAllAdapter = showAllAdapter;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call and sets the title, with the icon as the ImageView
			// background.
			View row = 
					getLayoutInflater().inflate( R.layout.popup_window_item, 
							parent, false);
			((TextView) row.findViewById(R.id.title)).setText(mStrings
					.get(position));
			((ImageView) row.findViewById(R.id.icon))
			.setBackgroundDrawable(mDrawables.get(position));
			return row;
		}
		
		/**
		 * Indexes the package list this adapter was given. For the short adapter that is the full
		 * list, so rows 0 to 2 line up.
		 */
		public String getPackageName(int position){
			return mPackageNames.get(position);
		}
		
		public String getClassName(int position){
			return mClassNames.get(position);
		}
		
		public ImageLabelAdapter getShowAllAdapter(){
			return mShowAllAdapter;
		}
	}
	
	/**
	 * Sets the alarm stream to the saved volume and loads the five chosen sounds into a new pool
	 * of up to 5 streams on that stream. The returned sample ids go into the fields used by
	 * playSound.
	 */
	private void initSound(){
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, loadStopWatchVolume(), 0);
		sound_pool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
		if(getStartSound().equals("R.raw.start1")) {
			start_alarm = sound_pool.load(this, R.raw.start1, 1);
		} else {
			start_alarm = sound_pool.load(this, R.raw.start2, 1);
		}
		
		if(getLapSound().equals("R.raw.lap1")) {
			lap_alarm = sound_pool.load(this, R.raw.lap1, 2);
		} else {
			lap_alarm = sound_pool.load(this, R.raw.lap2, 2);
		}
		
		if(getStopSound().equals("R.raw.stop1")) {
			stop_alarm = sound_pool.load(this, R.raw.stop1, 2);
		} else {
			stop_alarm = sound_pool.load(this, R.raw.stop2, 2);
		}
		
		if(getResetSound().equals("R.raw.reset1")) {
			reflash_alarm = sound_pool.load(this, R.raw.reset1, 1);
		} else {
			reflash_alarm = sound_pool.load(this, R.raw.reset2, 1);
		}
		
		if(getResumeSound().equals("R.raw.resume1")) {
			resume_alarm = sound_pool.load(this, R.raw.resume1, 2);
		} else {
			resume_alarm = sound_pool.load(this, R.raw.resume2, 2);
		}
	}
	
	/**
	 * Sample ids from SoundPool.load, valid only for the pool that produced them.
	 */
	private int start_alarm, reflash_alarm, stop_alarm, resume_alarm;
	private int lap_alarm;
	/* sound ids passed to playSound */
	private static final int START_ALARM = 0;
	private static final int LAP_ALARM = 1;
	private static final int STOP_ALARM = 2;
	private static final int REFLASH_ALARM = 3;
	private static final int RESUME_ALARM = 4;
	/**
	 * Plays at full channel volume with no loop and normal rate, so loudness comes from the alarm
	 * stream volume. The start sound plays only while isClickStart is true, and the lap sound only
	 * while isStart is true.
	 */
	public void playSound(int i) {
		switch(i) {
			case START_ALARM :		// start
				if(isClickStart) {
					sound_pool.play(start_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				break;
			case LAP_ALARM :		// lap
				if(isStart) {
					sound_pool.play(lap_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				break;
			case STOP_ALARM :		// stop
				sound_pool.play(stop_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
				break;
			case REFLASH_ALARM : 	// reflash
				sound_pool.play(reflash_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
				break;
			case RESUME_ALARM :		// resume
				sound_pool.play(resume_alarm, 1.0f, 1.0f, 0, 0, 1.0f);
				break;
			default:
				break;
		}
	}
	
	public void stopSound(int i) {
		sound_pool.stop(i);
	}
	
	
	/**
	 * Read from Shared on every call, and the timer calls it on each tick.
	 */
	public boolean isFactoryMode() {
		return mShared.getBoolean(KEY_FACTORY_MODE, false);
	}
	
}
