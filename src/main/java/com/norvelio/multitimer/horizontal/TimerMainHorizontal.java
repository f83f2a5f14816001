/*
 * Shows the landscape list of timers: it loads all timers through TimersDbAdapter into the
 * horizontal cursor adapter and redraws the visible rows once a second. A java.util.Timer runs
 * ElapsationTask off the UI thread, and the task only posts a message to mUiUpdateHandler, which
 * calls updateProgress on each visible row on the main thread. onResume reopens the database,
 * requeries and starts a new Timer, and onPause cancels it. onStop closes the database and
 * releases the dim wake lock held while the timer_display preference is on. requery is
 * package-visible so rows can reload the cursor after they change a timer.
 */
package com.norvelio.multitimer.horizontal;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.norvelio.multitimer.TimersDbAdapter;
import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import java.util.Timer;
import java.util.TimerTask;

public class TimerMainHorizontal extends ListActivity{

	private final String TAG = "TimerMainHorizontal";
	private final String KEY_TIMER_DISPLAY = "timer_display";
	private Timer mTimer;
	private ElapsationTask mElapsationTask;
	private Context mContext;
	private PowerManager mPm; 
    private PowerManager.WakeLock mWakeLock;
	private TimersDbAdapter mDbAdapter;
	private TimerCursorAdapterHorzontal mCursorAdapter;
	private Shared mShared;
	private AdlibManager _amanager;
	private LinearLayout linear_btn;
	private View xian;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_amanager = new AdlibManager("YOUR_ADLIB_KEY");
		_amanager.onCreate(this);
		// The ad manager is created before the layout is set, and it gets the ads container id
		// only after setContentView has made that view.
		setContentView(R.layout.timers_main);
		initAds();
		setAdsContainer(R.id.ads);
		
		xian = findViewById(R.id.xian);
		// These two views from the layout are hidden on this screen.
		xian.setVisibility(View.GONE);
		
		mContext = this;
		mShared = new Shared(mContext);
		
		linear_btn = (LinearLayout)findViewById(R.id.linear_btn);
		linear_btn.setVisibility(View.GONE);
		
		initDbAdapter();
		Cursor cursor = mDbAdapter.fetchAll(); 
		// The adapter owns this cursor, and requery later swaps it out with changeCursor.
		mCursorAdapter = new TimerCursorAdapterHorzontal(this, cursor);
		setListAdapter(mCursorAdapter);
		
		// This Timer is not scheduled here; onResume replaces it with a fresh one before
		// scheduling.
		initElapsationTask();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.i(TAG, "in onResume");
		if(mPm == null)
			mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(mWakeLock == null)
			mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
		// The dim wake lock is acquired only when the timer_display setting is on and it is not
		// held yet. onStop releases it under the same setting, and only if it is held.
		if(isDisplay() && !mWakeLock.isHeld())
		{
			if(mWakeLock == null)
			{
				mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
				mWakeLock.acquire();
			}
			else
				mWakeLock.acquire();
		}
		
		initDbAdapter();
		mTimer = null;
		// Requerying before the ticks start makes rows reflect table changes made while the screen
		// was paused.
		requery();
		// A cancelled java.util.Timer and an already scheduled TimerTask cannot be scheduled
		// again, so both are rebuilt on every resume.
		initElapsationTask();
		startElapsationTask();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.i(TAG, "in onPause");
		// Stops the per-second row updates while the screen is not in the foreground.
		cancelElapsationTask();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		Log.i(TAG, "in onStop");
		// After this close, isDbOpen reports false, so initDbAdapter in onResume builds and opens
		// a new adapter.
		mDbAdapter.close();
		if(mPm == null)
			mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(mWakeLock == null)
			mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
		if(isDisplay())
		{
			if(mWakeLock.isHeld())
				mWakeLock.release();
		}
	}
	
	/**
	 * Initialize the TimersDbAdapter
	 */
	private void initDbAdapter() {
		// Reuses the current adapter while it is open and replaces it when it is null or closed.
		if(mDbAdapter == null || !mDbAdapter.isDbOpen()){
			mDbAdapter = new TimersDbAdapter(this);
			mDbAdapter.open();
		}
	}
	/**
	 * Initialize the ElapsationTask that will update the clock display
     */
	private void initElapsationTask() {
    	mTimer = new Timer();
        mElapsationTask = new ElapsationTask();
    }
    
    /**
     * Start the ElapsationTask to update the clock display every second
     */
    private void startElapsationTask() {
    	// First run is one second after scheduling, then every 1000 ms.
    	mTimer.schedule(mElapsationTask, 1000, 1000);
    }
    
    /**
     * Cancel the ElapsationTask, e.g. while the activity is paused 
     */
    private void cancelElapsationTask() {
    	mTimer.cancel();
    	// purge drops the cancelled tasks from the Timer's queue.
    	mTimer.purge();
    }
    
    /**
     * This task is scheduled to run every second to update the clock display
     */
    private class ElapsationTask extends TimerTask {
		
		@Override
		public void run() {
    		// TimerTask runs on the Timer's own thread, and views may only be touched on the main
    		// thread, so the task just posts a message to the handler.
    		mUiUpdateHandler.sendMessage(mUiUpdateHandler.obtainMessage(0));
    	}
    	
    }

	/**
	 * Created with the no-argument constructor during construction on the main thread, so messages
	 * are handled on the main looper.
	 */
	private Handler mUiUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ListView listView = getListView();
			// Child indexes run over the rows on screen, whatever the scroll position.
			int loopCount = listView.getChildCount();
			
			for(int i=0; i<loopCount; i++)
			{
				TimerListItemViewHorzontal timerView = (TimerListItemViewHorzontal) listView.getChildAt(i);

				if(timerView == null)
					continue;
				else
	    			timerView.updateProgress();
			}
		}
	};
    
    private boolean isDisplay()
	{
		// Defaults to false when the preference has never been set.
		return mShared.getBoolean(KEY_TIMER_DISPLAY, false);
	}
    
    void requery() {
    	CursorAdapter adapter = (CursorAdapter) getListAdapter();
    	Cursor cursor = mDbAdapter.fetchAll();
    	// changeCursor closes the previous cursor. notifyDataSetChanged then makes the list rebind
    	// visible rows, so bindView rebuilds their HourGlass entries.
    	adapter.changeCursor(cursor);
    	adapter.notifyDataSetChanged();
    }
    
    public void setAdsContainer(int rid){
	  _amanager.setAdsContainer(rid);
	}

	public void bindAdsContainer(AdlibAdViewContainer a){
		_amanager.bindAdsContainer(a);
	}
	
	public void setVersionCheckingListner(AdlibManager.AdlibVersionCheckingListener l){
		_amanager.setVersionCheckingListner(l);
	}
	
	public void destroyAdsContainer(){
		_amanager.destroyAdsContainer();
	}
	
	protected void initAds() {		
		// Registers each ad platform name with the class name of its ad view in the Adlib
		// configuration.
		AdlibConfig.getInstance().bindPlatform("INMOBI","com.norvelio.ads.SubAdlibAdViewInmobi");
		AdlibConfig.getInstance().bindPlatform("CAULY","com.norvelio.ads.SubAdlibAdViewCauly");
		AdlibConfig.getInstance().bindPlatform("TAD","com.norvelio.ads.SubAdlibAdViewTAD");
		AdlibConfig.getInstance().bindPlatform("ADMOB","com.norvelio.ads.SubAdlibAdViewAdmob");
		
	}
}
