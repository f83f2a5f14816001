package com.norvelio.widget;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelio.alarm.AlarmSettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Plays the home screen and the user around the widgets in the tests. */
final class WidgetDriver {

	private WidgetDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a default zone in which the wall clock now reads hh:mm:00 (the test has a minute). */
	static void wallClock(int hour, int minute) {
		long now = System.currentTimeMillis();
		long offset = Math.floorMod((hour * 60 + minute) * 60000L - now % 86400000L, 86400000L);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "widget-test"));
	}

	static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(app());
	}

	/** The user puts the widget on the home screen: it is enabled, then updated. */
	static int place(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = shadowOf(manager()).createWidget(provider, layout);
		idle();
		return id;
	}

	/** Takes the widget off the home screen, so its minute timer stops. */
	static void remove(int widget) {
		shadowOf(manager()).getAppWidgetProviderFor(widget).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
	}

	/** What WidgetSevice sends every minute. */
	static void minuteGoesBy() {
		app().sendBroadcast(new Intent("com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE"));
		idle();
	}

	static View view(int widget, int id) {
		return shadowOf(manager()).getViewFor(widget).findViewById(id);
	}

	static String text(int widget, int id) {
		return ((TextView) view(widget, id)).getText().toString();
	}

	static int colour(int widget, int id) {
		return ((TextView) view(widget, id)).getCurrentTextColor();
	}

	static int image(int widget, int id) {
		return shadowOf(((ImageView) view(widget, id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the widget and returns the screen it opens. */
	static Intent tap(int widget, int id) {
		view(widget, id).performClick();
		idle();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing opened", opened);
		return opened;
	}

	static AlarmSettingsActivity alarmSettings() {
		AlarmSettingsActivity a = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps the settings row with this key. */
	@SuppressWarnings("deprecation")
	static void tapRow(AlarmSettingsActivity a, String key) {
		PreferenceScreen screen = a.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (key.equals(screen.getPreference(i).getKey())) {
				a.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Opens a colour row and picks entry {@code index} (0 red ... 9 white). */
	static void pickColour(AlarmSettingsActivity a, String key, int index) {
		tapRow(a, key);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
		idle();
	}
}
