/*
 * Hosts the app's five screens as tabs of one TabActivity and reopens the tab that was chosen
 * last. onCreate picks one of two timer activities from a stored flag, builds the tabs in a fixed
 * order, restores the saved index from the "final_tab" preferences and then listens for tab
 * changes, which write the new index back. When a widget flag is set and no widget service is
 * running, it starts one, and it always starts OclockService. The same preferences, held in static
 * fields that onCreate sets, also store a review counter that the static methods read and raise.
 */
package com.norvelio.tab;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.norvelio.alarm.AlarmMainActivity;
import com.norvelio.calendar.ScheduleMain;
import com.norvelio.multitimer.TimerMain;
import com.norvelio.oclock.OclockService;
import com.norvelio.stopwatch.R;
import com.norvelio.stopwatch.StopWatchMain;
import com.norvelio.tableclock.ClockMain;
import com.norvelio.util.InfoSendParser;
import com.norvelio.util.Shared;
import com.norvelio.widget.WidgetSevice;

import java.util.List;
import java.util.Locale;

public class TabManager extends TabActivity implements OnTabChangeListener {

	private TabHost tabHost;
	private Shared mShared;
	private final String TAG = "TabManager";
	public static String CHECK_USER_COMMENT = "check_user_comment";
	public static String CHECK_USER_COMMENT_OK = "check_user_comment_ok";

	/**
	 * Preference file name; the CURRENT_TAB key inside it holds the index of the selected tab.
	 */
	private String FINAL_TAB = "final_tab";
	private final String CURRENT_TAB = "current_tab";
	/**
	 * Static so that setCheckBackKey and getCheckBackKey can reach it; it stays null until
	 * onCreate has run, so calling either method earlier throws NullPointerException.
	 */
	public static SharedPreferences mSharedPreferences;
	public static Editor mEditor;
	private SharedPreferences widgetServiceSharedPreferences;
	private Editor widgetSercieEditor;

	private Locale current_locale;

	/**
	 * Tab indices that match the order addTabHost adds the tabs in; these values are saved under
	 * CURRENT_TAB and passed to setCurrentTab.
	 */
	public final int ALARM = 0;
	public final int STOPSWATCH = 1;
	public final int TIMER = 2;
	public final int TABLECLOCK = 3;
	public final int CALENDAR = 4;

	public static String phone_no; // 고유코드 저장 변수
	public static String uuid;
	// 버전
	public static int app_version;
	// 멀티앱 이름
	public static String app_name = "\uad6c\uae00 \uc54c\ub78c";
	// os 버전
	public static String os_version = Build.VERSION.RELEASE;
	// 위젯 서비스
	private String TIMERWIDGET = "timerwidget";
	/**
	 * Flags in the "timerwidget" preferences; if either is true, loadService returns true.
	 */
	private String TIMERWIDGETENABLE4_1 = "timerwidget_enable4_1";
	private String TIMERWIDGETENABLE2_1 = "timerwidget_enable2_1";
	private final boolean SERVICE_START = true;
	private final boolean SERVICE_END = false;

	private final String TIMER_MODE = "timer_mode";
	private final String PUSHKEY = "pushkey";
	// 웹뷰 가동 여부
	private final String WEBVIEW_SERVICE = "webview_service";
	private boolean webview_service = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 디바이스 정보 보내기
		new InfoSendParser(TabManager.this);
		mShared = new Shared(this);
		// 탭 상태 저장소
		mSharedPreferences = getSharedPreferences(FINAL_TAB,
				MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		widgetServiceSharedPreferences = getSharedPreferences(
				TIMERWIDGET, MODE_PRIVATE);
		widgetSercieEditor = widgetServiceSharedPreferences.edit();
		// Must come before setContentView, because Android rejects a window feature requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_manager);
		tabHost = getTabHost();

		Intent alarm = new Intent().setClass(this, AlarmMainActivity.class);
		Intent stopwatch = new Intent().setClass(this, StopWatchMain.class);
		Intent timer;
		// When TIMER_MODE is true, the multitimer TimerMain is used; otherwise
		// com.norvelio.timer.TimerMain is used. Both classes have the same simple name, so the
		// second one is fully qualified.
		if (mShared.getBoolean(TIMER_MODE, false)) {
			timer = new Intent().setClass(this, TimerMain.class);
		} else {
			timer = new Intent().setClass(this, com.norvelio.timer.TimerMain.class);
		}
		Intent tableclock = new Intent().setClass(this, ClockMain.class);
		Intent calendar = new Intent().setClass(this, ScheduleMain.class);

		// The list of running services is checked only when a widget flag is set.
		if (loadService()) {
			isRunningService(); // 타이머 위젯 서비스 가동여부 확인
		}

		addTabHost(alarm, stopwatch, timer, tableclock, calendar);
		// Restores the last saved index, or 0 (the alarm tab) when nothing is saved yet.
		tabHost.setCurrentTab(loadTab());
		// Registered after the restore, so the first selection is not written back; later changes
		// are saved by onTabChanged.
		tabHost.setOnTabChangedListener(this);
		current_locale = Locale.getDefault();
		
		// Runs on every onCreate; if the service is already running, Android hands the intent to
		// the existing instance instead of creating a second one.
		Intent playOclock = new Intent(TabManager.this, OclockService.class);
		startService(playOclock);
	}

	/**
	 * Tab ids are the localized strings such as R.string.alarm, and onTabChanged compares against
	 * the same strings, so the two must stay in step. The order here fixes the ALARM to CALENDAR
	 * indices.
	 */
	private void addTabHost(Intent alarm, Intent stopwatch, Intent timer,
			Intent tableclock, Intent calendar) {
		// For tab tabHost Title
		tabHost.addTab(tabHost
				.newTabSpec(getText(R.string.alarm).toString())
				.setIndicator(
						TabWidget.inflate(this, R.layout.tab_alarm, null))
				.setContent(alarm));
		tabHost.addTab(tabHost
				.newTabSpec(getText(R.string.stopwatch).toString())
				.setIndicator(
						TabWidget.inflate(this, R.layout.tab_stopwatch, null))
				.setContent(stopwatch));
		tabHost.addTab(tabHost
				.newTabSpec(getText(R.string.timer).toString())
				.setIndicator(TabWidget.inflate(this, R.layout.tab_timer, null))
				.setContent(timer));
		tabHost.addTab(tabHost.newTabSpec(getText(R.string.tableclock).toString())
				.setIndicator(TabWidget.inflate(this, R.layout.tab_tableclock, null))
				.setContent(tableclock));
		tabHost.addTab(tabHost.newTabSpec(getText(R.string.calendar).toString())
				.setIndicator(TabWidget.inflate(this, R.layout.tab_calendar, null))
				.setContent(calendar));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Nothing is saved unless the LocalActivityManager already holds an activity for this tab
		// id.
		Activity activity = getLocalActivityManager().getActivity(tabId);
		if (activity != null) {
			Log.d(TAG, "not null -> onTabChanged : " + tabId);
			activity.onWindowFocusChanged(true);
			if (tabId.equals(getText(R.string.calendar).toString())) {
				saveTab(CALENDAR);
			} else if (tabId.equals(getText(R.string.alarm).toString())) {
				saveTab(ALARM);
			} else if (tabId.equals(getText(R.string.stopwatch).toString())) {
				saveTab(STOPSWATCH);
			} else if (tabId.equals(getText(R.string.timer).toString())) {
				saveTab(TIMER);
			} else if (tabId.equals(getText(R.string.tableclock).toString())) {
				saveTab(TABLECLOCK);
			}
		}
	}

	/**
	 * commit writes synchronously, so the index is stored before the method returns.
	 */
	private void saveTab(int current_tab) {
		mEditor.putInt(CURRENT_TAB, current_tab).commit();
	}

	private int loadTab() {
		Log.d(TAG,
				"mSharedPreferences.getInt(CURRENT_TAB, ALARM) : "
						+ mSharedPreferences.getInt(CURRENT_TAB, ALARM));
		return mSharedPreferences.getInt(CURRENT_TAB, ALARM);
	}

	/**
	 * Reads both widget flags, each defaulting to false.
	 */
	private boolean loadService() {
		boolean s_check = false;
		if (widgetServiceSharedPreferences
				.getBoolean(TIMERWIDGETENABLE4_1, false)
				|| widgetServiceSharedPreferences.getBoolean(
						TIMERWIDGETENABLE2_1, false))
			s_check = true;
		Log.d("WidgetSevice", "loadService : " + s_check);
		return s_check;
	}

	private void isRunningService() {
		boolean isrunWidgetService = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Lists at most 100 running services.
		List<RunningServiceInfo> rsi = am.getRunningServices(100);
		// The loop stops at the first WidgetSevice entry and leaves the flag false. If the list is
		// non-empty and has no such entry, the flag ends true. An empty list leaves it false, so
		// the service is not started.
		for (int i = 0; i < rsi.size(); i++) {
			RunningServiceInfo rsInfo = rsi.get(i);
			if (!rsInfo.service.getClassName().equals(WidgetSevice.class.getName())) {
				isrunWidgetService = true;
			} else if (rsInfo.service.getClassName().equals(WidgetSevice.class.getName())) {
				isrunWidgetService = false;
				break;
			}
		}

		Log.d("WidgetSevice", "isrunWidgetService : "
				+ isrunWidgetService);
		if (isrunWidgetService) {
			Intent timetick = new Intent(this, WidgetSevice.class);
			startService(timetick);
			Log.d("WidgetSevice", "[Widget Service Start]");
		}
	}

	/**
	 * 리뷰 체크용 key저장
	 * 
	 * @param plus
	 *            기존값에 더할 값
	 */
	public static void setCheckBackKey(int plus) {
		// Reads, adds and writes back: with 2 stored and plus 1, 3 is committed; a missing value
		// counts as 0.
		mEditor.putInt(CHECK_USER_COMMENT, getCheckBackKey() + plus).commit();
	}

	/**
	 * 
	 * @return 저장된 리뷰 체크용 key 값
	 */
	public static int getCheckBackKey() {
		return mSharedPreferences.getInt(CHECK_USER_COMMENT, 0);
	}
}
