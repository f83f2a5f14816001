/*
 * Full-screen clock shown for about twenty seconds. onCreate takes the o_clock hour flags from the
 * launching intent, wires the OK and SET buttons, and starts a one-second Timer. Each tick, on the
 * Timer's thread, formats the date, weekday, am/pm and a 12-hour time into fields, then posts
 * updateTimeView to the UI thread to show them. After 20 ticks stopTimer cancels the timer and
 * closes the screen; SET opens O_ClockSettings with the flags and closes this screen.
 */
package com.norvelio.oclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OclockMain extends Activity {
	
	private final String TAG = "OclockMain";
	
	
	private TextView m_date;
	private TextView m_time;
	private TextView coment;
	
	private Button ok_btn;
	private Button set_btn;
	
	
	private String mHourStr;
	private String mMinuteStr;
	private String mSecondStr;
	
	private String mYear_day_yoil;
	String[] clock_days_of_week;
	
	
	private Timer mTimer;
	/**
	 * Tick counter that the timer task compares against 20.
	 */
	private int stop = 0;
	
	private boolean[] o_clock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.o_clock_main);
		
		
		Intent intent = getIntent();
		o_clock = intent.getBooleanArrayExtra("o_clock");
		
		
		init();
		
		startTimer();
		
	}
	
	private void init(){
		
		m_date 	 = (TextView) findViewById(R.id.m_date);
		m_time 	 = (TextView) findViewById(R.id.m_time);
		coment 	 = (TextView) findViewById(R.id.coment);
		
		
		ok_btn = (Button)findViewById(R.id.ok_btn);		//OK
		clock_days_of_week = getResources().getStringArray(R.array.clock_days_of_week);
		
		ok_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		
		
		set_btn = (Button)findViewById(R.id.set_btn);		//SET OCLOCK
		set_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(OclockMain.this, O_ClockSettings.class);
				intent.putExtra("o_clock", o_clock);
				
				// NEW_TASK starts the settings in a new task; NO_USER_ACTION keeps this switch
				// from counting as a user-initiated leave.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				finish();
			}
		});
		
		
	}
	
	
    private void startTimer()
    {
    	// Period of 1000 ms, one tick per second.
    	final long interval = 1 * 1000;
    	
        mTimer = new java.util.Timer();
        mTimer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                Calendar now = Calendar.getInstance();
                Date date = new Date();
                
                
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Minus 2 maps Monday to 0 through
                // Saturday to 5, and Sunday's -1 to 6, so clock_days_of_week must list seven days
                // starting with Monday.
                String yoil = clock_days_of_week[(now.get(Calendar.DAY_OF_WEEK)-2) >= 0 ? 
	                				(now.get(Calendar.DAY_OF_WEEK)-2) : 6];
                
                // AM_PM is 0 before noon, giving "am".
                mYear_day_yoil = DateFormat.getDateFormat(OclockMain.this).format(date).toString() + " " + yoil + ". "
										+(now.get(Calendar.AM_PM) == 0 ? "am":"pm");
                
                
                // HOUR runs 0 to 11. A 0 shows as "12" and the rest are zero-padded, so 3 pm gives
                // "03" and noon gives "12".
                mHourStr = (now.get(Calendar.HOUR) == 0 ? "12" :
                	(now.get(Calendar.HOUR)) > 9 ? String.valueOf(now.get(Calendar.HOUR)) : "0"+String.valueOf(now.get(Calendar.HOUR)) );
                
                mMinuteStr = ( now.get(Calendar.MINUTE) > 9 ? String.valueOf(now.get(Calendar.MINUTE)) : "0"+String.valueOf(now.get(Calendar.MINUTE)) );
                mSecondStr = ( now.get(Calendar.SECOND) > 9 ? String.valueOf(now.get(Calendar.SECOND)) : "0"+String.valueOf(now.get(Calendar.SECOND)) );
                
    			// With no start delay, ticks fall at 0 to 19 s, so the 20th tick closes the screen
    			// about 19 s in; that tick still calls updateTimeView.
    			++stop;
    			
    			// close the screen after 20 ticks
    			if( stop >= 20 ){
    				stopTimer();
    			}
                
                updateTimeView();
            }
        }, 0, interval);
    }

    private void stopTimer()
    {
        if (mTimer != null)
        {
        	Log.d(TAG, "stopTimer");
            mTimer.cancel();
            // finish runs only when a timer exists.
            finish();
        }
    }
    
    private void updateTimeView()
    {
        Runnable updator = new Runnable()
        {
            public void run()
            {
            	
            	
            	m_date.setText(mYear_day_yoil);
            	String time = mHourStr+":"+mMinuteStr+":"+mSecondStr;
                m_time.setText(time);
            }
        };
        // The TimerTask runs on the Timer's own thread, and views may only be changed on the UI
        // thread.
        runOnUiThread(updator);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// OK, SET or a recreation closes the screen before the 20 ticks are over.
		mTimer.cancel();
	}
	  
}
