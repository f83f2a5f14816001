/*
 * Lets the user set an hour and a minute and hands them back to the caller. The incoming "time"
 * extra is split at the colon into the mHour and mMinute strings. On every resume, init() writes
 * these into two fields and parses them into the hour and minute counters. Tapping a field opens
 * TimeComboList, and its "sendData" result replaces that field's text. Tapping an arrow sends
 * mHandler one step, while a long press starts a Timer that repeats the step until the touch
 * listener sees the finger lift; OK returns both field texts with RESULT_OK.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norvelio.stopwatch.R;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmTimeZoneSettings extends Activity implements View.OnClickListener {		
	private final String TAG = "AlarmTimeZoneSettings";		

	private Button OkBtn;
	private EditText input_hour;
	private EditText input_minute;
	
	private ImageButton hour_up_btn;
	private ImageButton hour_down_btn;
	private ImageButton minute_up_btn;
	private ImageButton minute_down_btn;

	/**
	 * Working counters that the arrows step and wrap, hours within 0..23 and minutes within 0..59;
	 * init() re-parses them from the fields, so a value set by the picker reaches them on the next
	 * resume.
	 */
	private int hour = 0;
	private int minute = 0;
	
	private String time = ""; 
	/**
	 * Text mirrors of the current hour and minute; they seed the fields in init() and give the
	 * picker its starting value, so every step copies the field text back into them.
	 */
	private String mHour = "";
	private String mMinute = "";
	
	/**
	 * Request codes that tell onActivityResult which field a picker result belongs to.
	 */
	private final int TIME_HOUR = 1;
	private final int TIME_MINUTE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_time_zone);
		
		// get the intent value
		time = getIntent().getStringExtra("time");		
		// The "time" extra must be present and contain a colon; for "7:05" mHour is "7" and
		// mMinute is "05", and the text is shown as given, so a one-digit hour stays unpadded
		// until an arrow rewrites it.
		mHour = time.substring(0, time.indexOf(":"));
		mMinute = time.substring(time.indexOf(":") + 1, time.length() );
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// init() runs on every resume rather than once; since onActivityResult is delivered before
		// onResume, the counters are re-parsed here from the text a picker just set.
		init();
	}
	
	private void init(){
		input_hour = (EditText) findViewById(R.id.input_hour);
		input_hour.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AlarmTimeZoneSettings.this, TimeComboList.class);
				// The picker gets "bungi" 0 here and 1 for the minute field, plus the current
				// value as an int under "requestCode"; parseInt needs mHour to hold only digits.
				intent.putExtra("bungi", 0);
				intent.putExtra("requestCode", Integer.parseInt(mHour));
				startActivityForResult(intent, TIME_HOUR);
			}			
		});
		input_hour.setText(mHour);
		
		input_minute = (EditText) findViewById(R.id.input_minute);
		input_minute.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AlarmTimeZoneSettings.this, TimeComboList.class);
				intent.putExtra("bungi", 1);
				intent.putExtra("requestCode", Integer.parseInt(mMinute));
				startActivityForResult(intent, TIME_MINUTE);
			}			
		});
		input_minute.setText(mMinute);
		
		hour_up_btn = (ImageButton) findViewById(R.id.hour_up_btn);
		hour_up_btn.setOnClickListener(this);
		hour_up_btn.setOnLongClickListener(mLongClickListener);
		hour_up_btn.setOnTouchListener(mOnTouchListener);
		
		hour_down_btn = (ImageButton) findViewById(R.id.hour_down_btn);
		hour_down_btn.setOnClickListener(this);
		hour_down_btn.setOnLongClickListener(mLongClickListener);
		hour_down_btn.setOnTouchListener(mOnTouchListener);
		
		minute_up_btn = (ImageButton) findViewById(R.id.minute_up_btn);
		minute_up_btn.setOnClickListener(this);
		minute_up_btn.setOnLongClickListener(mLongClickListener);
		minute_up_btn.setOnTouchListener(mOnTouchListener);
		
		minute_down_btn = (ImageButton) findViewById(R.id.minute_down_btn);
		minute_down_btn.setOnClickListener(this);
		minute_down_btn.setOnLongClickListener(mLongClickListener);
		minute_down_btn.setOnTouchListener(mOnTouchListener);
		
		OkBtn = (Button) findViewById(R.id.OkBtn);
		OkBtn.setOnClickListener(this);

		hour = Integer.parseInt(input_hour.getText().toString());
		minute = Integer.parseInt(input_minute.getText().toString());
	}
	
	/**
	 * Taps on the four arrows go through mHandler with what codes 0 to 3 (hour up, hour down,
	 * minute up, minute down) instead of changing the counters here; the handler is created with
	 * the activity, so it updates the views on the UI thread.
	 */
	public void onClick(View v) {
		Message mMessage = null;

		switch(v.getId()){
		case R.id.hour_up_btn:	
			mMessage= mHandler.obtainMessage();
			mMessage.what = 0;
			mHandler.sendMessage(mMessage);
			break;
		case R.id.hour_down_btn:			
			mMessage = mHandler.obtainMessage();
			mMessage.what = 1;
			mHandler.sendMessage(mMessage);
			break;
		case R.id.minute_up_btn:
			mMessage= mHandler.obtainMessage();
			mMessage.what = 2;
			mHandler.sendMessage(mMessage);
			break;
		case R.id.minute_down_btn:	
			mMessage= mHandler.obtainMessage();
			mMessage.what = 3;
			mHandler.sendMessage(mMessage);
			break;
		case R.id.OkBtn:
			// The result reuses the launching intent, so its original extras, "time" included,
			// travel back along with "hour" and "minute", which are the field texts exactly as
			// shown.
			Intent intent = getIntent();
			intent.putExtra("hour", input_hour.getText().toString());
			intent.putExtra("minute", input_minute.getText().toString());
			setResult(RESULT_OK, intent);	
			finish();
			break;
		}		
	}

	/**
	 * A held button repeats until it is released. ACTION_UP, or ACTION_CANCEL when the touch is
	 * taken away, cancels the timer.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event){
			Log.d(TAG, "event.getAction() : " + event.getAction());

			switch(event.getAction()){
			case android.view.MotionEvent.ACTION_UP:
			case android.view.MotionEvent.ACTION_CANCEL:
				Log.d(TAG, "android.view.MotionEvent.ACTION_UP");
				stopTimeZone();
				break;
			}
			// Returning false leaves the event unconsumed, so the same touch still reaches the
			// click and long-click listeners.
			return false;
		}
	};

	/**
	 *  Handler to update time zone view 
	 */
	Handler mHandler = new Handler(){
		// Each step changes the counter, then pads it to two digits or wraps it: 23 up becomes 24
		// and shows "00" with hour reset to 0, while 0 down becomes -1, fails the first two tests
		// and shows "23"; minutes wrap the same way between 59 and 0.
		public void handleMessage(Message message){
			switch(message.what){
			case 0:				
				hour++;
				if( hour < 10 ){					
					input_hour.setText("0"+hour);									
				}else if(hour >= 10 && hour <= 23 ){					
					input_hour.setText(""+hour);
				} else if( hour >=24 ){
					hour = 0;
					input_hour.setText("00");
				}
				break;
			case 1:	
				hour--;
				if( hour < 10 && hour >= 0 ){					
					input_hour.setText("0"+hour);
				}else if(hour >= 10 && hour <= 23 ){					
					input_hour.setText(""+hour);
				} else if( hour <=0 ){
					hour = 23;
					input_hour.setText("23");
				}
				break;
			case 2:	
				minute++;
				if( minute < 10 ){					
					input_minute.setText("0"+minute);
				}else if(minute >= 10 && minute <= 59 ){					
					input_minute.setText(""+minute);
				}else if( minute >= 60 ){
					minute = 0;
					input_minute.setText("00");
				}
				break;
			case 3:	
				minute--;
				if( minute < 10 && minute >= 0 ){					
					input_minute.setText("0"+minute);
				}else if(minute >= 10 && minute <= 59 ){					
					input_minute.setText(""+minute);
				}else if( minute <= 0 ){
					minute = 59;
					input_minute.setText("59");
				}
				break;
			}
			// Copying the shown text back lets a later picker launch or resume start from the
			// stepped value.
			mHour = input_hour.getText().toString();
			mMinute = input_minute.getText().toString();
		}
	};
	
	/****************** Using timer to increase time zone ***********************/
	private Timer mTimer = null;	
	
	/**
	 * Holding an arrow starts the repeating timer for that button; returning true consumes the
	 * long click, so no extra single step from onClick follows when the finger lifts.
	 */
	View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {		
			switch(v.getId()){
			case R.id.hour_up_btn:
				startTimeZone(R.id.hour_up_btn);
				break;
			case R.id.hour_down_btn:
				startTimeZone(R.id.hour_down_btn);
				break;
			case R.id.minute_up_btn:
				startTimeZone(R.id.minute_up_btn);
				break;
			case R.id.minute_down_btn:
				startTimeZone(R.id.minute_down_btn);
				break;
			}
			return true;
		}
	};
	/**
	 * Button id of the running timer; the task reads it on every tick to choose which counter to
	 * step, and updateTimeZoneView chooses its wrap rule by it.
	 */
	int key = 0;
	
	private void startTimeZone(int id) {
		Log.d(TAG, "[startTimer] : start the stopwatch");	
		// A timer still running from an earlier long press is cancelled before it is replaced.
		stopTimeZone();
		key = id;
		mTimer = new Timer();
		// The first tick fires at once, then one every 100 ms. At that rate, holding for 1 s steps
		// about 10 times. Each step, its wrap and its display run together on the UI thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() { public void run() {
				switch(key){
				case R.id.hour_up_btn:
					hour++;
					break;
				case R.id.hour_down_btn:
					hour--;
					break;
				case R.id.minute_up_btn:
					minute++;
					break;
				case R.id.minute_down_btn:
					minute--;
					break;
				}
				updateTimeZoneView();			
				}});
			}
		}, 0, 100);
	}	
	
	private void stopTimeZone() {
		// The timer is cancelled but the reference kept; a second cancel, as from onDestroy after
		// a release, has no effect.
		if (mTimer != null) mTimer.cancel();
	}
	
	/**
	 * The same wrap rules as the handler, with the counter already stepped by the timer task on the
	 * UI thread, where the view may be touched.
	 */
	private void updateTimeZoneView(){
		Runnable run = new Runnable(){
			public void run() {
				switch(key){
				case R.id.hour_up_btn:
					if( hour < 10 ){					
						input_hour.setText("0"+hour);									
					}else if(hour >= 10 && hour <= 23 ){					
						input_hour.setText(""+hour);
					} else if( hour >=24 ){
						hour = 0;
						input_hour.setText("00");
					}
					break;
				case R.id.hour_down_btn:					
					if( hour < 10 && hour >= 0 ){					
						input_hour.setText("0"+hour);
					}else if(hour >= 10 && hour <= 23 ){					
						input_hour.setText(""+hour);
					} else if( hour <=0 ){
						hour = 23;
						input_hour.setText("23");
					}
					break;
				case R.id.minute_up_btn:					
					if( minute < 10 ){					
						input_minute.setText("0"+minute);
					}else if(minute >= 10 && minute <= 59 ){					
						input_minute.setText(""+minute);
					}else if( minute >= 60 ){
						minute = 0;
						input_minute.setText("00");
					}
					break;
				case R.id.minute_down_btn:					
					if( minute < 10 && minute >= 0 ){					
						input_minute.setText("0"+minute);
					}else if(minute >= 10 && minute <= 59 ){					
						input_minute.setText(""+minute);
					}else if( minute <= 0 ){
						minute = 59;
						input_minute.setText("59");
					}
					break;
				}
				mHour = input_hour.getText().toString();
				mMinute = input_minute.getText().toString();
			}
		};
		runOnUiThread(run);	
	}
	/****************************************************************************/

	@Override
	protected void onDestroy() {
		// A screen closed while a button is held stops the repeat with it.
		stopTimeZone();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the value unchanged.
		switch( requestCode ){
		case TIME_HOUR:
			if(resultCode == RESULT_OK){
				// The picker's "sendData" string becomes both the field text and mHour; the hour
				// counter catches up when init() re-parses it on the resume that follows.
				mHour = data.getStringExtra("sendData");		
				input_hour.setText(mHour);
			}
			break;
		case TIME_MINUTE:			
			if(resultCode == RESULT_OK){				
				mMinute = data.getStringExtra("sendData");
				input_minute.setText(mMinute);
			}
			break;
		}		
	}
}
