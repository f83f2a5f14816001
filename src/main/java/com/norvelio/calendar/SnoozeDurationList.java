/*
 * Lets the user pick a snooze duration from the snooze_duration_entries array in a single-choice
 * list and returns the picked index to the caller. The index comes in and goes out in the
 * "snooze_duration_value" extra. A tap only records the position, and OK sends it back with
 * RESULT_OK.
 */
package com.norvelio.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

public class SnoozeDurationList extends Activity{
	private final String TAG = "SnoozeDurationList";
	private String[] snooze_duration_entries_array = {};
	private ListView listView = null;
	
	Button ok = null;
	Button cancel = null;
	
	private int requestCode = 0;
	
	AdapterView.OnItemClickListener vibrateOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
                Log.d(TAG, "position : "+position);
                // The position is the zero-based index into the entries array, so the caller gets
                // the index, not the entry text.
                requestCode = position;
        }};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_repeat_list);
		
		snooze_duration_entries_array = getResources().getStringArray(R.array.snooze_duration_entries);
		// Without the extra, the first entry is checked.
		requestCode = getIntent().getIntExtra("snooze_duration_value", 0);
		
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, snooze_duration_entries_array);
		
		listView = (ListView) findViewById(R.id.timer_repeat);
		listView.setAdapter(arrayAdater);
		listView.setItemChecked(requestCode, true);
		listView.setOnItemClickListener(vibrateOnItemClickListener);
		
		ok = (Button)findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its other extras go back with the result.
				Intent intent = getIntent();
				intent.putExtra("snooze_duration_value",requestCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		cancel = (Button)findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is set, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
	
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(TAG,"===KEYCODE_HOMEKEY===");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is only logged; the default handling still runs below.
			Log.e(TAG,"===KEYCODE_BACK===");
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
