package com.norvelio.tableclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Table clock tab: the date and a clock that ticks each second, in 12-hour form with AM/PM while
 * the clock_norvelio preference used_am_pm is on (the default), in 24-hour form otherwise.
 */
public class ClockMain extends Activity {
	private static final String USED_AM_PM = "used_am_pm";

	private TextView clock_date, clock_time;
	private Handler handler = new Handler();

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			showTime(ClockMain.this, clock_date, clock_time);
			// the next tick falls on the next full second
			handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_main);
		clock_date = (TextView) findViewById(R.id.clock_date);
		clock_time = (TextView) findViewById(R.id.clock_time);

		Button settings_btn = (Button) findViewById(R.id.clock_settings_btn);
		settings_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClockMain.this, TableClockSettings.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		tick.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
	}

	/** Also draws ZoomClock, so both clocks follow the same 12/24 hour setting. */
	static void showTime(Context context, TextView date_view, TextView time_view) {
		boolean use_am_pm = context.getSharedPreferences("clock_norvelio", MODE_PRIVATE)
				.getBoolean(USED_AM_PM, true);
		Date now = new Date();
		date_view.setText(DateFormat.getDateInstance(DateFormat.FULL).format(now));
		time_view.setText(new SimpleDateFormat(use_am_pm ? "hh:mm:ss a" : "HH:mm:ss").format(now));
	}
}
