/*
 * Lets the user pick a vibration pattern from a single-choice list and returns its index in the
 * "vibrate_type" extra. Tapping a row starts that pattern repeating on the vibrator as a preview.
 * The preview is cancelled on OK, Cancel, Home or Back, so it does not outlive the screen. The
 * starting index comes from the caller's extra, defaulting to 0, and only OK writes a result.
 */
package com.norvelio.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelio.alarm.VibrateType;
import com.norvelio.stopwatch.R;

public class VibrateTypeList extends Activity implements VibrateType{
	private final String TAG = "VibrateTypeList";
	private String[] vibratetype_array = {};
	private ListView listView = null;
	Button ok = null;
	Button cancel = null;
	private Vibrator mVib = null;
	/**
	 * Index of the selected row, not a request code; OK returns it to the caller.
	 */
	private int requestCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vibrate_type_list);
		vibratetype_array = getResources().getStringArray(R.array.vibrate_values);
		requestCode = getIntent().getIntExtra("vibrate_type", 0);
		mVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				vibratetype_array);
		listView = (ListView) findViewById(R.id.vibrate_type);
		listView.setAdapter(arrayAdater);
		listView.setItemChecked(requestCode, true);
		listView.setOnItemClickListener(vibrateOnItemClickListener);
		
		ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("vibrate_type", requestCode);
				setResult(RESULT_OK, intent);
				mVib.cancel();
				finish();
			}
		});
		
		cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVib.cancel();
				finish();
			}
		});
	}
	AdapterView.OnItemClickListener vibrateOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Positions 0 to 4 each map to one pattern; any later row is still recorded as
			// selected but plays nothing.
			switch (position) {
			case 0:
				// Repeat index 0 keeps the pattern looping until mVib.cancel() is called.
				mVib.vibrate(vib_patten0, 0);
				break;
			case 1:
				mVib.vibrate(vib_patten1, 0);
				break;
			case 2:
				mVib.vibrate(vib_patten2, 0);
				break;
			case 3:
				mVib.vibrate(vib_patten3, 0);
				break;
			case 4:
				mVib.vibrate(vib_patten4, 0);
				break;
			}
			Log.d(TAG, "position : " +position);
			requestCode = position;
		}
	};
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(TAG, "===KEYCODE_HOMEKEY===");
		// Pressing Home does not finish the activity, so the looping preview has to be stopped
		// here.
		mVib.cancel();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.e(TAG, "===KEYCODE_BACK===");
			mVib.cancel();
			break;
		}
		return super.onKeyUp(keyCode, msg);
	}

}
