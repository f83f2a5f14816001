package com.norvelio.util;

import android.app.Activity;
import android.widget.Toast;

import com.norvelio.stopwatch.R;

/**
 * The first Back press shows a toast; a second one within 2 seconds closes the screen, or the
 * tab host when the activity is a tab's content.
 */
public class BackPressCloseHandler {
	private static final long CLOSE_INTERVAL = 2000;

	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackPressCloseHandler(Activity activity) {
		this.activity = activity;
	}

	public void onBackPressed() {
		if (System.currentTimeMillis() > backKeyPressedTime + CLOSE_INTERVAL) {
			backKeyPressedTime = System.currentTimeMillis();
			toast = Toast.makeText(activity, R.string.back_press_close, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		toast.cancel();
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		host.finish();
	}
}
