/*
 * Lets the user pick an hour, minute or second from a single-choice list and returns the choice to
 * the caller. The bungi extra selects the title and string array, and requestCode is both the
 * preselected row and the running choice, updated on each tap. Pressing OK returns that row index
 * as a two-digit string under sendData with RESULT_OK.
 */
package com.norvelio.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

public class TimeComboList extends Activity {
	
	private final String TAG = "TimeComboList";
	/**
	 * Empty until onCreate loads one of the three string arrays.
	 */
	private String time_array[] = {};
	private ListView listView = null;
	Button ok = null;	

	private Vibrator mVib = null;
	private int bungi = 0;
	private int requestCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_combo_list);
		
		bungi = getIntent().getIntExtra("bungi", 0);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		
		if (bungi == 0) { // 0-hour, 1-minute, otherwise second
			setTitle(getResources().getString(R.string.set_hour));
			time_array = getResources().getStringArray(R.array.time_hour);
		} else if (bungi == 1) {
			setTitle(getResources().getString(R.string.set_minute));
			time_array = getResources().getStringArray(R.array.time_minute);
		} else {
			setTitle(getResources().getString(R.string.set_second));
			time_array = getResources().getStringArray(R.array.time_second);
		}
						
		 final ArrayAdapter<String> arrayAdater =
		        new ArrayAdapter<String>(this,
		                        android.R.layout.simple_list_item_single_choice,
		                        time_array);

		    
		    listView = (ListView)findViewById(R.id.vibrate_type);
		   
		    listView.setAdapter(arrayAdater);
		    
		    /** 현재 값을 선택 상태로 표시
		     */		    
		    listView.setItemChecked(requestCode, true);
		    listView.setSelection(requestCode);
		    listView.setOnItemClickListener(vibrateOnItemClickListener);
		    

	    ok = (Button) findViewById(R.id.okBtn);
	    
	    ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reuses the incoming intent, so its original extras, such as bungi, go back to
				// the caller along with sendData.
				Intent intent = getIntent();				
				String sendData = "";			
				
				// Pads to two digits: row 5 gives "05", and row 12 gives "12". The row index is
				// returned, not the row's text.
				if(requestCode < 10 )
					sendData = "0" + requestCode;
				else
					sendData = "" + requestCode;
				
				intent.putExtra("sendData", sendData);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	    

	}
	AdapterView.OnItemClickListener vibrateOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			Log.d(TAG, "position : " + position);								
			// Only records the pending choice; nothing reaches the caller until OK is pressed, and
			// leaving without OK returns no data.
			requestCode = position;
	           
		}
	};
}
