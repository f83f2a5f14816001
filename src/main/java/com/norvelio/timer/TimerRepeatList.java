/*
 * Lets the user pick one repeat value from a single-choice list built from the timer_repeat_values
 * string array, and hands the chosen index back to the caller. The index arrives in the
 * "timer_repeat" extra, is shown as checked and follows each tap. It is written back into the
 * launching intent only when OK is pressed. Cancel or Back finish without setting a result, so the
 * caller sees the default canceled result.
 */
package com.norvelio.timer;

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

public class TimerRepeatList extends Activity{
	private final String TAG = "VibrateTypeList";
	private String[] timer_repeat_array = {};
	private ListView listView = null;
	Button ok = null;
	Button cancel = null;
	/**
	 * Index of the selected row, not a request code; it starts from the caller's extra (default 0)
	 * and then becomes the tapped position.
	 */
	private int requestCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timer_repeat_list);
		timer_repeat_array = getResources().getStringArray(R.array.timer_repeat_values);
		requestCode = getIntent().getIntExtra("timer_repeat", 0);
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				timer_repeat_array);
		listView = (ListView) findViewById(R.id.timer_repeat);
		listView.setAdapter(arrayAdater);
		listView.setItemChecked(requestCode, true);
		listView.setOnItemClickListener(vibrateOnItemClickListener);
		
		ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Reuses the launching intent, so any other extras the caller put in come back
				// unchanged with the result.
				intent.putExtra("timer_repeat", requestCode);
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
	AdapterView.OnItemClickListener vibrateOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			Log.d(TAG, "position : " +position);
			requestCode = position;
		}
	};
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(TAG, "===KEYCODE_HOMEKEY===");
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.e(TAG, "===KEYCODE_BACK===");
			break;
		}
		// Back is only logged here; the default handling still runs, which closes the screen
		// without a result.
		return super.onKeyUp(keyCode, msg);
	}

}
