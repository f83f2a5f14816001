/*
 * Checks that a running WidgetSevice turns each ACTION_TIME_TICK into one ALARM_TIME_WIDGET_UPDATE
 * broadcast and sends none after it is destroyed.
 */
package com.norvelio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WidgetSeviceTest {

	/**
	 * Counts every widget-update broadcast sent so far; the count is cumulative, so after destroy
	 * the second assert still expects 1.
	 */
	private long widgetUpdates(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE".equals(i.getAction())).count();
	}

	@Test
	public void everyMinuteTickAsksTheWidgetsToRedrawWhileRunning() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<WidgetSevice> service = Robolectric.buildService(WidgetSevice.class).create().startCommand(0, 1);
		// A second start command must not register a second tick listener: one tick still gives
		// one update.
		service.startCommand(0, 2);

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, widgetUpdates(app));

		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, widgetUpdates(app));
	}
}
