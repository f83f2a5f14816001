package com.norvelio.multitimer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.norvelio.multitimer.horizontal.TimerMainHorizontal;
import com.norvelio.stopwatch.R;
import com.norvelio.timer.TimerSettings;
import com.norvelio.util.Shared;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Multi-timer tab: lists the stored timers and redraws the visible rows once a second while
 * resumed. The button bar adds a timer or opens the timer settings; in landscape the list is shown
 * by TimerMainHorizontal.
 */
public class TimerMain extends ListActivity implements View.OnClickListener {

	private final String TAG = "TimerMain";
	private final String KEY_TIMER_DISPLAY = "timer_display";
	private static final int REQUESTCODE_ADD_TIMER = 1;
	private Timer mTimer;
	private ElapsationTask mElapsationTask;
	private Context mContext;
	private PowerManager mPm;
	private PowerManager.WakeLock mWakeLock;
	private TimersDbAdapter mDbAdapter;
	private TimerCursorAdapter mCursorAdapter;
	private Shared mShared;
	private AdlibManager _amanager;
	private LinearLayout linear_btn;
	private View xian;
	private Button add_btn, setting_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_amanager = new AdlibManager("YOUR_ADLIB_KEY");
		_amanager.onCreate(this);
		setContentView(R.layout.timers_main);
		initAds();
		setAdsContainer(R.id.ads);

		xian = findViewById(R.id.xian);
		xian.setVisibility(View.VISIBLE);

		mContext = this;
		mShared = new Shared(mContext);

		linear_btn = (LinearLayout) findViewById(R.id.linear_btn);
		linear_btn.setVisibility(View.VISIBLE);
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		setting_btn = (Button) findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);

		initDbAdapter();
		Cursor cursor = mDbAdapter.fetchAll();
		// The rows cast their Context to TimerMain, so the adapter is built with the activity.
		mCursorAdapter = new TimerCursorAdapter(this, cursor);
		setListAdapter(mCursorAdapter);

		initElapsationTask();

		// The landscape list is its own screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startActivity(new Intent(this, TimerMainHorizontal.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "in onResume");
		if (mPm == null)
			mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mWakeLock == null)
			mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_Wake");
		// The screen stays dim-on while the list is shown, if the timer_display setting is on.
		if (isDisplay() && !mWakeLock.isHeld())
			mWakeLock.acquire();

		// onStop closes the database, so it is reopened before requery binds the rows.
		initDbAdapter();
		requery();
		// A cancelled java.util.Timer cannot schedule again, so both are recreated on every resume.
		initElapsationTask();
		startElapsationTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "in onPause");
		cancelElapsationTask();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "in onStop");
		mDbAdapter.close();
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_amanager.onDestroy(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// No extras at all: TimerSet takes a missing extras bundle as a new timer.
			startActivityForResult(new Intent(this, TimerSet.class), REQUESTCODE_ADD_TIMER);
			break;
		case R.id.setting_btn:
			startActivity(new Intent(this, TimerSettings.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rows edit with request code 0, the add button uses its own; both show the stored rows.
		initDbAdapter();
		requery();
	}

	/**
	 * Initialize the TimersDbAdapter
	 */
	private void initDbAdapter() {
		if (mDbAdapter == null || !mDbAdapter.isDbOpen()) {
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
		mTimer.schedule(mElapsationTask, 1000, 1000);
	}

	/**
	 * Cancel the ElapsationTask, e.g. while the activity is paused
	 */
	private void cancelElapsationTask() {
		mTimer.cancel();
		mTimer.purge();
	}

	/**
	 * This task is scheduled to run every second to update the clock display
	 */
	private class ElapsationTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread; the rows are redrawn on the main thread.
			mUiUpdateHandler.sendMessage(mUiUpdateHandler.obtainMessage(0));
		}
	}

	private Handler mUiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListView listView = getListView();
			// Child indexes run over the rows on screen, whatever the scroll position.
			for (int i = 0; i < listView.getChildCount(); i++) {
				TimerListItemView timerView = (TimerListItemView) listView.getChildAt(i);
				timerView.updateProgress();
			}
		}
	};

	private boolean isDisplay() {
		return mShared.getBoolean(KEY_TIMER_DISPLAY, false);
	}

	/**
	 * changeCursor closes the old cursor. The rebind that follows rebuilds every HourGlass map
	 * entry.
	 */
	public void requery() {
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		Cursor cursor = mDbAdapter.fetchAll();
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	public void setAdsContainer(int rid) {
		_amanager.setAdsContainer(rid);
	}

	public void bindAdsContainer(AdlibAdViewContainer a) {
		_amanager.bindAdsContainer(a);
	}

	public void destroyAdsContainer() {
		_amanager.destroyAdsContainer();
	}

	protected void initAds() {
		AdlibConfig.getInstance().bindPlatform("INMOBI", "com.norvelio.ads.SubAdlibAdViewInmobi");
		AdlibConfig.getInstance().bindPlatform("CAULY", "com.norvelio.ads.SubAdlibAdViewCauly");
		AdlibConfig.getInstance().bindPlatform("TAD", "com.norvelio.ads.SubAdlibAdViewTAD");
		AdlibConfig.getInstance().bindPlatform("ADMOB", "com.norvelio.ads.SubAdlibAdViewAdmob");
	}
}
