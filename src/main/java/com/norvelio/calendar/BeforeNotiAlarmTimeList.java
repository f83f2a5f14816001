/*
 * Shows the before_noti_alarm string array as a single-choice list and checks the row whose text
 * equals the "send_noti_alarm" extra. When OK is pressed, it hands the index of the checked row
 * back to the caller and closes.
 */
package com.norvelio.calendar;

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

public class BeforeNotiAlarmTimeList extends Activity {

	private final String TAG = "BeforeNotiAlarmTimeList";
	private String time_array[] = new String[]{};
	private ListView listView = null;
	Button ok = null;
	private int before_noti_alarm = 0;
	private String noti_alarm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_combo_list);
		
		setTitle(getResources().getString(R.string.set_hour));
		
		// The caller must supply this extra, because the loop below calls equals on it.
		noti_alarm = getIntent().getStringExtra("send_noti_alarm");
		time_array = getResources().getStringArray(R.array.before_noti_alarm);
		
		// If no entry matches, before_noti_alarm stays 0, so the first row is checked. With
		// duplicate entries, the first match wins.
		for(int i=0;i<time_array.length;i++) {
			if(noti_alarm.equals(time_array[i])) {
				before_noti_alarm = i;
				break;
			}
		}
		
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, time_array);
		
		listView = (ListView) findViewById(R.id.vibrate_type);
		listView.setAdapter(arrayAdater);
		
		// setItemChecked draws the check mark, and setSelection scrolls the list so that row is in
		// view.
		listView.setItemChecked(before_noti_alarm, true);
		listView.setSelection(before_noti_alarm);
		
		listView.setOnItemClickListener(vibrateOnItemClickListener);
		
		ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The result reuses the launching intent and carries the checked row's index under
				// "sendData"; the list keeps its check across a rebuilt screen, before_noti_alarm does
				// not. Only the OK button sets a result, so leaving any other way returns
				// RESULT_CANCELED.
				Intent i = getIntent();
				i.putExtra("sendData", listView.getCheckedItemPosition());
				setResult(RESULT_OK, i);
				finish();
				
			}
			
		});

	}

	AdapterView.OnItemClickListener vibrateOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Log.d(TAG, "position : " + position);
			// Only this field is updated here; the OK handler reads the list's own checked
			// position instead.
			before_noti_alarm = position;
		}

	};


}
