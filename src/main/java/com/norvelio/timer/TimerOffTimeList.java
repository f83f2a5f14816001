/*
 * Lets the user pick one auto-off time from a single-choice list. The list opens with the row
 * given by the incoming "timer_off_time" extra checked, each tap records its position, and OK
 * returns that index; Cancel finishes with no result.
 */
package com.norvelio.timer;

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
 * Single-choice list of auto-off times. OK returns the chosen row index as "timer_off_time" with
 * RESULT_OK.
 */
public class TimerOffTimeList extends Activity{
	private final String TAG = "TimerOffTimeList";
	private String[] timer_off_time_array = {};
	private ListView listView = null;
	Button ok = null;
	Button cancel = null;
	/**
	 * Holds the selected row index, not a request code: it is seeded from the extra and
	 * overwritten on each tap, so OK returns the last row tapped, or the preselected one if none
	 * was.
	 */
	private int requestCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the repeat-list layout, whose ids are the ones looked up below.
		this.setContentView(R.layout.timer_repeat_list);
		timer_off_time_array = getResources().getStringArray(R.array.timer_off_time_name_value);
		// The incoming extra is the index of the row to preselect.
		requestCode = getIntent().getIntExtra("timer_off_time", 0);
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				timer_off_time_array);
		listView = (ListView) findViewById(R.id.timer_repeat);
		listView.setAdapter(arrayAdater);
		listView.setItemChecked(requestCode, true);
		listView.setOnItemClickListener(offTimeOnItemClickListener);
		
		ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so any other extras it carries go back with the
				// result.
				Intent intent = getIntent();
				intent.putExtra("timer_off_time", requestCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}
	AdapterView.OnItemClickListener offTimeOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			Log.d(TAG, "position : " +position);
			requestCode = position;
		}
	};
}
