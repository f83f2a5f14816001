package com.norvelio.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example (README): Robolectric plays the device. It starts the launcher TabManager,
 * opens the activity of the tab it restored, lets it run three seconds and writes a PNG of that
 * screen to target/app-start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void startTheAppAndShowTheRestoredTab() throws Exception {
		TabManager tabs = Robolectric.buildActivity(TabManager.class).setup().get();
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> tabClass = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
		Activity tab = Robolectric.buildActivity(tabClass, content).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View screen = tab.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		File out = new File("target/app-start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Tab " + tabs.getTabHost().getCurrentTab() + " (" + tab.getClass().getName() + ") written to " + out.getAbsolutePath());
	}
}
