/*
 * Shows the names from the timer_off_time_name_value array as a single-choice list and keeps the
 * index of the last tapped row in requestCode. OK returns the launching intent with that index as
 * the result. Cancel finishes with no result set, so the caller receives RESULT_CANCELED.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

/**
 * Single-choice list of the times after which a ringing alarm turns itself off. The incoming
 * "alarm_off_time" index is preselected, and OK hands the chosen index back under the same name.
 */
public class AlarmOffTimeList extends Activity {
	private final String TAG = "AlarmOffTimeList";
	private String[] alarm_off_time_name_array = {};
	private ListView listView = null;

	Button ok = null;
	Button cancel = null;

	/**
	 * Holds the chosen list index, not a request code; it starts at the incoming value.
	 */
	private int requestCode = 0;

	AdapterView.OnItemClickListener offTimeOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			Log.d(TAG, "position : " + position);
			// Positions follow the order of the string array.
			requestCode = position;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_repeat_list);

		alarm_off_time_name_array = getResources().getStringArray(R.array.timer_off_time_name_value);
		requestCode = getIntent().getIntExtra("alarm_off_time", 0);

		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, alarm_off_time_name_array);

		listView = (ListView) findViewById(R.id.timer_repeat);
		listView.setAdapter(arrayAdater);
		// Preselects the incoming index, which is 0 when the extra is absent.
		listView.setItemChecked(requestCode, true);
		listView.setOnItemClickListener(offTimeOnItemClickListener);

		ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its other extras go back along with the result.
				Intent intent = getIntent();
				intent.putExtra("alarm_off_time", requestCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
