/*
 * Builds the TabManager launcher activity under Robolectric and checks its tab host, the tab it
 * restores and the services it starts. The helpers read back the class behind each tab's content
 * intent in TAGS order, and drain the application's queue of started services. Before each
 * activity is built, the tests seed preferences (timer_mode, the final_tab store, the timerwidget
 * flag) or the shadow ActivityManager's running-service list, so the start-up code sees them.
 */
package com.norvelio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.norvelio.alarm.AlarmMainActivity;
import com.norvelio.calendar.ScheduleMain;
import com.norvelio.oclock.OclockService;
import com.norvelio.stopwatch.StopWatchMain;
import com.norvelio.tableclock.ClockMain;
import com.norvelio.util.Shared;
import com.norvelio.widget.WidgetSevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tab tags in the order the first test expects the tab activities. tabContents looks each one
	 * up by tag, not by index.
	 */
	private static final String[] TAGS = {"Alarm", "Stopwatch", "Timer", "Clock", "Calendar"};

	private List<String> tabContents(TabManager tabs) {
		List<String> names = new ArrayList<String>();
		for (String tag : TAGS) {
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
			// Each tab is backed by an intent, so the class name of its component identifies the
			// tab's activity.
			names.add(shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		return names;
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so this loop empties the queue. A
		// later call then sees only services started since.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			names.add(intent.getComponent().getClassName());
		return names;
	}

	@Test
	public void startBuildsTheFiveTabsInOrderAndStartsTheChime() {
		TabManager tabs = Robolectric.buildActivity(TabManager.class).setup().get();

		List<String> expected = new ArrayList<String>();
		Collections.addAll(expected, AlarmMainActivity.class.getName(), StopWatchMain.class.getName(),
				com.norvelio.timer.TimerMain.class.getName(), ClockMain.class.getName(), ScheduleMain.class.getName());
		assertEquals(expected, tabContents(tabs));
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// A plain start is expected to start only the chime service. The widget service case is
		// covered in the last test.
		assertEquals(Collections.singletonList(OclockService.class.getName()), startedServices());

		// With timer_mode true, the third tab (index 2) is expected to use the multitimer activity
		// instead of the single timer.
		new Shared(app).setBoolean("timer_mode", true);
		TabManager multi = Robolectric.buildActivity(TabManager.class).setup().get();
		assertEquals(com.norvelio.multitimer.TimerMain.class.getName(), tabContents(multi).get(2));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theLastTabIsRestoredAndEveryChangeIsSaved() throws Exception {
		// Seeds the saved tab index as 3, which is Clock in the TAGS order. TabManager is expected
		// to select it on start.
		app.getSharedPreferences("final_tab", Context.MODE_PRIVATE).edit().putInt("current_tab", 3).commit();
		TabManager tabs = Robolectric.buildActivity(TabManager.class).setup().get();
		assertEquals(3, tabs.getTabHost().getCurrentTab());

		// Android starts a tab's activity when the tab is shown; Robolectric only records the tab,
		// so the test puts the started activity where TabManager looks for it.
		Intent calendar = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Calendar")).getContentAsIntent();
		Activity started = Robolectric.buildActivity(ScheduleMain.class, calendar).setup().get();
		// mActivities is private framework state. Reflection builds a LocalActivityRecord for the
		// Calendar tag that holds the already built ScheduleMain and puts it in that map.
		Field records = LocalActivityManager.class.getDeclaredField("mActivities");
		records.setAccessible(true);
		Class<?> recordClass = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
		Constructor<?> newRecord = recordClass.getDeclaredConstructor(String.class, Intent.class);
		newRecord.setAccessible(true);
		Object record = newRecord.newInstance("Calendar", calendar);
		Field activity = recordClass.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(record, started);
		((Map<String, Object>) records.get(tabs.getLocalActivityManager())).put("Calendar", record);

		// Switching to index 4 (Calendar) runs the tab-change path, which is expected to write 4
		// into final_tab immediately.
		tabs.getTabHost().setCurrentTab(4);
		assertEquals(4, app.getSharedPreferences("final_tab", Context.MODE_PRIVATE).getInt("current_tab", -1));
	}

	@Test
	public void aPlacedClockWidgetStartsTheWidgetServiceUnlessItRuns() {
		// The enable flag marks a placed clock widget. The running list first holds only an
		// unrelated service, so WidgetSevice is expected to be started.
		app.getSharedPreferences("timerwidget", Context.MODE_PRIVATE).edit().putBoolean("timerwidget_enable2_1", true).commit();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.example", "com.example.OtherService");
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		running.add(other);
		shadowOf(am).setServices(running);

		Robolectric.buildActivity(TabManager.class).setup();
		assertTrue(startedServices().contains(WidgetSevice.class.getName()));

		ActivityManager.RunningServiceInfo widget = new ActivityManager.RunningServiceInfo();
		widget.service = new ComponentName(app, WidgetSevice.class);
		// With WidgetSevice itself listed as running, the second start must skip it.
		// startedServices() already drained the first run, so only OclockService remains.
		running.add(widget);
		shadowOf(am).setServices(running);
		Robolectric.buildActivity(TabManager.class).setup();
		assertEquals(Collections.singletonList(OclockService.class.getName()), startedServices());
	}
}
