/*
 * Lets the user choose an hours, minutes and seconds value and hands it back to the activity that
 * started it. The starting value arrives as an "HH:MM:SS" string extra and is split into three
 * strings, which init turns into the int counters hour, minute and second. A field can change
 * three ways. Tapping it opens TimeComboList, whose answer returns through onActivityResult.
 * Tapping an arrow queues one step through mHandler. Long-pressing an arrow starts a 100 ms Timer
 * that repeats the step until the touch listener sees the finger lift. OK returns the int
 * counters.
 */
package com.norvelio.timer;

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
import android.widget.LinearLayout;

import com.norvelio.stopwatch.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeZoneSettings extends Activity implements View.OnClickListener {
	
	private final String TAG = "TimeZoneSettings";
	
	private Button OkBtn; 
	
	private EditText input_hour, input_minute, input_second;
	
	private LinearLayout linear = null;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell which
	 * field a returned choice belongs to.
	 */
	private final int TIME_HOUR = 1;
	private final int TIME_MINUTE = 2;
	private final int TIME_SECOND = 3;
	
	/**
	 * The int counters that the arrows step and OK returns; once a step's wrap has run, hours stay
	 * in 0..23 and minutes and seconds in 0..59.
	 */
	private int hour = 0, minute = 0, second = 0;
	
	private boolean hour_up = false;
	private boolean hour_down = false;
	private boolean minute_up = false;
	private boolean minute_down = false;
	private boolean second_up = false;
	private boolean second_down = false;
	
	private ImageButton hour_up_btn, hour_down_btn;
	private ImageButton minute_up_btn, minute_down_btn;     
	private ImageButton second_up_btn, second_down_btn;
		
	/**
	 * Display strings that init parses the counters from; the defaults stay when the incoming
	 * extra can't be split.
	 */
	private String time = "00:00:00";
	private String mHour = "00";
	private String mMinute = "00";
	private String mSecond = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_zone);
		try
		{
			// Expects the fixed "HH:MM:SS" layout, e.g. "01:30:05" gives "01", "30" and "05". A
			// missing extra (null) or a shorter string throws and is caught, leaving any field not
			// yet reached at its prior value.
			time = getIntent().getStringExtra("time");
			mHour = time.substring(0, 2);
			mMinute = time.substring(3, 5);
			mSecond = time.substring(6, 8);
			
			Log.d(TAG, "mHour : " + mHour);
			Log.d(TAG, "mMinute : " + mMinute);
			Log.d(TAG, "mSecond : " + mSecond);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, not only once, so listeners are rebound and the counters
		// reparsed from the strings each time the activity comes back to the front, including
		// after TimeComboList closes.
		init(); 
	}
	
	
	private void init()
	{ 
		input_hour = (EditText)findViewById(R.id.input_hour);
		input_hour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends 0 under "bungi" and the current hour under "requestCode"; the TIME_HOUR
				// request code routes the answer back through onActivityResult.
				Intent intent = new Intent(TimeZoneSettings.this,TimeComboList.class);
				intent.putExtra("bungi", 0);
				intent.putExtra("requestCode", hour);
				startActivityForResult(intent,TIME_HOUR);
			}
		});

		input_minute = (EditText)findViewById(R.id.input_minute);
		input_minute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the hour field but with 1 and TIME_MINUTE; the seconds field below uses
				// 2 and TIME_SECOND.
				Intent intent = new Intent(TimeZoneSettings.this,TimeComboList.class);
				intent.putExtra("bungi", 1);
				intent.putExtra("requestCode", minute);
				startActivityForResult(intent,TIME_MINUTE);
			}
		});

		input_second = (EditText)findViewById(R.id.input_second);
		input_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeZoneSettings.this,TimeComboList.class);
				intent.putExtra("bungi", 2);
				intent.putExtra("requestCode", second);
				startActivityForResult(intent,TIME_SECOND);
			} 
		});
		
		input_hour.setText(mHour);
		input_minute.setText(mMinute);
		input_second.setText(mSecond);
		
		// Each arrow gets three listeners: a tap steps once through onClick, a long press starts
		// the repeat, and the touch listener stops it on release.
		hour_up_btn = (ImageButton)findViewById(R.id.hour_up_btn);
        hour_up_btn.setOnClickListener(this);
        hour_up_btn.setOnLongClickListener(mLongClickListener);
        hour_up_btn.setOnTouchListener(mOnTouchListener);
        
        hour_down_btn = (ImageButton)findViewById(R.id.hour_down_btn);
        hour_down_btn.setOnClickListener(this);
        hour_down_btn.setOnLongClickListener(mLongClickListener);
        hour_down_btn.setOnTouchListener(mOnTouchListener);
        
        minute_up_btn = (ImageButton)findViewById(R.id.minute_up_btn);
        minute_up_btn.setOnClickListener(this);
        minute_up_btn.setOnLongClickListener(mLongClickListener);
        minute_up_btn.setOnTouchListener(mOnTouchListener);
        
        minute_down_btn = (ImageButton)findViewById(R.id.minute_down_btn);
        minute_down_btn.setOnClickListener(this);
        minute_down_btn.setOnLongClickListener(mLongClickListener);
        minute_down_btn.setOnTouchListener(mOnTouchListener);
        
        second_up_btn = (ImageButton)findViewById(R.id.second_up_btn);
        second_up_btn.setOnClickListener(this);
        second_up_btn.setOnLongClickListener(mLongClickListener);
        second_up_btn.setOnTouchListener(mOnTouchListener);
        
        second_down_btn = (ImageButton)findViewById(R.id.second_down_btn);
        second_down_btn.setOnClickListener(this);
        second_down_btn.setOnLongClickListener(mLongClickListener);
        second_down_btn.setOnTouchListener(mOnTouchListener);
        
        OkBtn = (Button)findViewById(R.id.OkBtn);
        OkBtn.setOnClickListener(this);
        
        // Counters are set last from the same strings just displayed, so view and counters agree;
        // a non-numeric string here would throw NumberFormatException.
        hour = Integer.parseInt(mHour);
        minute = Integer.parseInt(mMinute);
        second = Integer.parseInt(mSecond);
	}

	//long click listener
	/**
     * 길게 누를 경우 이벤트 발생 리스너
     */
	
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		
		// Records which arrow is held and starts the repeating step. Returning true consumes the
		// long press, so lifting the finger does not also fire onClick's single step.
		@Override
		public boolean onLongClick(View v) {
			
			switch(v.getId())
			{
				case R.id.hour_up_btn:
					startTimeZone(R.id.hour_up_btn); // repeat start
					break;
				case R.id.hour_down_btn:
					startTimeZone(R.id.hour_down_btn); // repeat start
					break;
				case R.id.minute_up_btn:
					startTimeZone(R.id.minute_up_btn); // repeat start
					break;
				case R.id.minute_down_btn:
					startTimeZone(R.id.minute_down_btn); // repeat start
					break;
				case R.id.second_up_btn:
					startTimeZone(R.id.second_up_btn); // repeat start
					break;
				case R.id.second_down_btn:
					startTimeZone(R.id.second_down_btn); // repeat start
					break;
			}
			
			return true;
		}
	};
	
	// single step: what 0/1 hour up/down, 2/3 minute up/down, 4/5 second up/down
	Handler mHandler = new Handler()
	{
		// Runs on the main thread the handler was created on. Each case steps one counter, then
		// wraps it. Going up from 23 hours gives 24, which the last branch shows as "00". Going
		// down from 0 gives -1, shown as "23". Going down from 1 gives 0, which passes the first
		// branch and shows "00".
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					hour++;
					if(hour < 10) // one digit
					{
						input_hour.setText("0" + hour);
					}
					else if(hour >= 10 && hour <= 23) // two digits
					{
						input_hour.setText("" + hour);
					}
					else if(hour >= 24)
					{
						hour = 0;
						input_hour.setText("00");
					}
					break;
				case 1:
					hour--;
					if(hour < 10 && hour >= 0) // one digit
					{
						input_hour.setText("0" + hour);
					}
					else if(hour >= 10 && hour <= 23) // two digits
					{
						input_hour.setText("" + hour);
					}
					else if(hour <= 0)
					{
						hour = 23;
						input_hour.setText("23");
					}
					break;
				case 2:
					minute++;
					if(minute < 10) // one digit
					{
						input_minute.setText("0" + minute);
					}
					else if(minute >= 10 && minute <= 59) // two digits
					{
						input_minute.setText("" + minute);
					}
					else if(minute >= 60)
					{
						minute = 0;
						input_minute.setText("00");
					}
					break;
				case 3:
					minute--;
					if(minute < 10 && minute >= 0) // one digit
					{
						input_minute.setText("0" + minute);
					}
					else if(minute >= 10 && minute <= 59) // two digits
					{
						input_minute.setText("" + minute);
					}
					else if(minute <= 0)
					{
						minute = 59;
						input_minute.setText("59");
					}
					break;
				case 4:
					second++;
					if(second < 10) // one digit
					{
						input_second.setText("0" + second);
					}
					else if(second >= 10 && second <= 59) // two digits
					{
						input_second.setText("" + second);
					}
					else if(second >= 60)
					{
						second = 0;
						input_second.setText("00");
					}
					break;
				case 5:
					second--;
					if(second < 10 && second >= 0) // one digit
					{
						input_second.setText("0" + second);
					}
					else if(second >= 10 && second <= 59) // two digits
					{
						input_second.setText("" + second);
					}
					else if(second <= 0)
					{
						second = 59;
						input_second.setText("59");
					}
					break;
			}

			// The strings follow the displayed text so a later init parses back the same counters.
			mHour = input_hour.getText().toString();
			mMinute = input_minute.getText().toString();
			mSecond = input_second.getText().toString();
		}
	};
	
	//click event
	@Override
	public void onClick(View v) {
		
		Message message;
		
		// Arrow taps are queued as messages rather than applied here; each what code must match a
		// case in mHandler.
		switch(v.getId())
        {
        	case R.id.hour_up_btn:
        		message = mHandler.obtainMessage();
        		message.what = 0;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.hour_down_btn:
        		message = mHandler.obtainMessage();
        		message.what = 1;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.minute_up_btn:
        		message = mHandler.obtainMessage();
        		message.what = 2;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.minute_down_btn:
        		message = mHandler.obtainMessage();
        		message.what = 3;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.second_up_btn:
        		message = mHandler.obtainMessage();
        		message.what = 4;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.second_down_btn:
        		message = mHandler.obtainMessage();
        		message.what = 5;
        		mHandler.sendMessage(message);
        		break;
        	case R.id.OkBtn:
        		// Returns the launching intent itself with the three int counters added, not the
        		// strings, then closes.
        		Intent intent = getIntent();
        		intent.putExtra("hour", hour);
        		intent.putExtra("minute", minute);
        		intent.putExtra("second", second);

        		setResult(RESULT_OK, intent);
        		finish();
        		break;
        }
		
	}
	
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{

		// Stops any repeat when the finger lifts or the gesture is cancelled. Returning false lets
		// the same events still reach the click and long-click listeners.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			Log.d(TAG, "event.getAction() : " + event.getAction());
			
			switch(event.getAction())
			{
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
						Log.d(TAG, "android.view.MotionEvent.ACTION_UP");
						stopTimeZone();  // repeat stop
					break;
			}
			return false;
		}		
	};
	
	/**
	 * Id of the arrow being long-pressed, shared with the timer task that reads it on each step.
	 */
	int key = 0;
	
	//time zone start ( hour ,minute, second )
	private void startTimeZone(int key)
	{
		Log.d(TAG, "[startTimer] : start the stopwatch");
		this.key = key;
		// A cancelled Timer cannot be scheduled again, so each long press creates a new one, after
		// stopping any repeat still running.
		stopTimeZone();
		mTimer = new Timer();
		
		// The first step runs at once, then one every 100 ms, about 10 steps a second. Each step,
		// its wrap and its display run together on the UI thread.
		mTimer.scheduleAtFixedRate(new TimerTask() { // timer start
			public void run() 
			{
				// The step itself runs on the UI thread, the same thread as the Handler's steps
				// and the display updates.
				runOnUiThread(new Runnable() { public void run() {
				// Reads the shared key when it runs, so a later long press changes what an already
				// queued step does.
				switch(TimeZoneSettings.this.key)
				{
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
					case R.id.second_up_btn:
						second++;
						break;
					case R.id.second_down_btn:
						second--;
						break;
				}
				updateTimeZoneView(); //view update
				}});
			}
		}, 0, 100);
	}
	
	//time zone stop ( all )	
	private void stopTimeZone()
	{
		// cancel leaves mTimer set; calling cancel on an already cancelled Timer does nothing, so
		// repeated stops have no effect.
		if(mTimer != null)
		{
			mTimer.cancel();
		}
	}
	
	/**
	 * The counter has already been stepped on the UI thread. This wraps out-of-range values,
	 * e.g. minute 60 becomes 0 and -1 becomes 59, and renders them on the UI thread.
	 */
	private void updateTimeZoneView()
	{
		//Runnable for the time view update (execute on UI thread)
		Runnable runnable = new Runnable()
		{
			@Override
			public void run() 
			{
				
				switch(TimeZoneSettings.this.key)
				{
					case R.id.hour_up_btn:
						Log.d(TAG, "hour_up_btn 1 ");
						if(hour < 10) // one digit
						{
							input_hour.setText("0" + hour);
						}
						else if(hour >= 10 && hour <= 23) // two digits
						{
							input_hour.setText("" + hour);
						}
						else if(hour >= 24)
						{
							hour = 0;
							input_hour.setText("00");
						}
						break;
					// Down wrap: -1 fails both range checks and becomes 23, while 0 itself stays
					// and shows "00".
					case R.id.hour_down_btn:
						if(hour < 10 && hour >= 0) // one digit
						{
							input_hour.setText("0" + hour);
						}
						else if(hour >= 10 && hour <= 23) // two digits
						{
							input_hour.setText("" + hour);
						}
						else if(hour <= 0)
						{
							hour = 23;
							input_hour.setText("23");
						}
						break;
					case R.id.minute_up_btn:
						if(minute < 10) // one digit
						{
							input_minute.setText("0" + minute);
						}
						else if(minute >= 10 && minute <= 59) // two digits
						{
							input_minute.setText("" + minute);
						}
						else if(minute >= 60 )
						{
							minute = 0;
							input_minute.setText("00");
						}
						break;
					case R.id.minute_down_btn:
						if(minute < 10 && minute >= 0) // one digit
						{
							input_minute.setText("0" + minute);
						}
						else if(minute >= 10 && minute <= 59) // two digits
						{
							input_minute.setText("" + minute);
						}
						else if(minute <= 0)
						{
							minute = 59;
							input_minute.setText("59");
						}
						break;
					case R.id.second_up_btn:
						if(second < 10) // one digit
						{
							input_second.setText("0" + second);
						}
						else if(second >= 10 && second <= 59) // two digits
						{
							input_second.setText("" + second);
						}
						else if(second >= 60)
						{
							second = 0;
							input_second.setText("00");
						}
						break;
					case R.id.second_down_btn:
						if(second < 10 && second >= 0) // one digit
						{
							input_second.setText("0" + second);
						}
						else if(second >= 10 && second <= 59) // two digits
						{
							input_second.setText("" + second);
						}
						else if(second <= 0)
						{
							second = 59;
							input_second.setText("59");
						}
						break;
				}

				// Keeps the strings in step with the display, as the Handler does.
				mHour = input_hour.getText().toString();
				mMinute = input_minute.getText().toString();
				mSecond = input_second.getText().toString();
			}
		};
		
		// Called from code already on the UI thread, runOnUiThread runs this at once instead of
		// queuing it, so the wrap finishes before the next timer step.
		runOnUiThread(runnable);	
	}
	
	
	/**
	 * Null until the first long press; each long press replaces it with a new Timer.
	 */
	private Timer mTimer = null;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the repeat so its timer thread stops posting steps once the activity is destroyed.
		stopTimeZone();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK answers are applied; any other result leaves the field unchanged. The
		// "sendData" string is shown as is and parsed for the counter, e.g. "07" gives 7.
		switch(requestCode) {
			case TIME_HOUR :
				if(resultCode == RESULT_OK) {
					mHour = data.getStringExtra("sendData");
					hour = Integer.parseInt(mHour);
					input_hour.setText(mHour);
				}
				break;
			case TIME_MINUTE :
				if(resultCode == RESULT_OK) {
					mMinute = data.getStringExtra("sendData");
					input_minute.setText(mMinute);
					minute = Integer.parseInt(mMinute);
				}
				break;
			case TIME_SECOND :
				if(resultCode == RESULT_OK) {
					mSecond = data.getStringExtra("sendData");
					second = Integer.parseInt(mSecond);
					input_second.setText(mSecond);
				}
				break;
		}
	}
}
