/*
 * Shows hours or minutes as a single-choice list and returns the picked row. The extra "bungi" set
 * to 0 selects the hour title and array, and any other value selects minutes. The extra
 * "requestCode" is the row checked at the start, and each tap stores the new row position in
 * requestCode. OK returns that position, not the row's text, as a zero-padded string under
 * "sendData" with RESULT_OK. Leaving with Back gives the caller RESULT_CANCELED and no "sendData".
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

public class TimeComboList extends Activity {
	private final String TAG = "TimeComboList";
	private String time_array[] = new String[0];
	private ListView listView = null;
	Button ok = null;
	private Vibrator mVib = null;
	/** 1 - 분 0 - 시*/
	private int bungi = 0;
	private int requestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_combo_list);
		bungi = getIntent().getIntExtra("bungi", 0);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		if (bungi == 0) {
			setTitle(getResources().getString(R.string.set_hour));
			time_array = getResources().getStringArray(R.array.time_hour);
		}
		else {
			setTitle(getResources().getString(R.string.set_minute));
			time_array = getResources().getStringArray(R.array.time_minute);
		}
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, time_array);
		listView = (ListView)findViewById(R.id.vibrate_type);
		listView.setAdapter(arrayAdater);
		// Checks the preselected row and scrolls to it, so the starting value is in view.
		listView.setItemChecked(requestCode, true);
		listView.setSelection(requestCode);
        listView.setOnItemClickListener(vibrateOnItemClickListener);
        ok = (Button)findViewById(R.id.okBtn);
        ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				String sendData;
				// Pads to two digits. For example, position 7 gives "07" and position 15 gives
				// "15".
				if(requestCode < 10) {
					sendData = "0" + String.valueOf(requestCode);
				}
				else {
					sendData = String.valueOf(requestCode);
				}
				intent.putExtra("sendData", sendData);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	OnItemClickListener vibrateOnItemClickListener = new OnItemClickListener() {
		 
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	Log.d(TAG,"position : " + position);
        	// Only records the row; nothing is returned until OK is pressed.
        	requestCode = position;
        }
    };

	
}
