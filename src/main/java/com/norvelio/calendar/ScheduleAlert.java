/*
 * Full-screen alert for one stored schedule, opened with the schedule's row id in the "key" extra.
 * onCreate reads the row and parses its snooze and auto-off settings. init then fills the screen
 * and starts ScheduleService, and startTimer checks the auto-off deadline once a second. Every
 * exit path (OK button, snooze, any key, the deadline or the kill broadcast) ends in
 * activityFinish, which stops the service, marks the row off in the database, releases the wake
 * lock and cancels the timer. Snoozing also schedules a new SCHEDULE_ALERT broadcast through
 * AlarmManager before closing.
 */
package com.norvelio.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.alarm.AlarmAlertWakeLock;
import com.norvelio.alarm.StaticVariable;
import com.norvelio.alarm.ToastMaster;
import com.norvelio.stopwatch.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleAlert extends AdlibActivity implements StaticVariable, View.OnClickListener{

	private static final String TAG = "ScheduleAlert";
	
	private Schedule schedule;
	
	/**
	 * Row id of the schedule; 1 is used when the starting intent carries no "key" extra.
	 */
	private int key = 1;
	
	private TextView schedule_title_sub, schedule_day_sub, schedule_time_sub, schedule_explanation_sub;

	private Button ok_btn;
    private Button snoozeBtn = null;
    private IntentFilter mIntentFilter = null;
    private Context mContext = null;
    
	/**
	 * Index into snooze_duration_entries_array parsed from the schedule's snooze setting; 0 when
	 * the setting is empty or not a number.
	 */
	private int snooze_duration_value = 0;
	
	/**
	 * Snooze length in minutes read from the array; 0 means snooze is off, which hides the snooze
	 * button and makes every snooze path simply finish.
	 */
	private long snooze_duration_time = 0;

	private long SNOOZE_CHECK = 0;

	/**
	 * Index into alarm_off_time_value_array; 0 means the alert never closes by itself.
	 */
	private int alarm_off_time = 0;
	
	/**
	 * Snooze minutes for each setting index, e.g. index 2 gives 10 minutes.
	 */
	private int[] snooze_duration_entries_array = {0, 5, 10, 15, 20, 25, 30, 60};
	/**
	 * Auto-off delays in milliseconds for each setting index; init never reads index 0 because it
	 * skips the deadline when the index is 0.
	 */
	private int[] alarm_off_time_value_array = {0, 5000, 10000, 30000, 60000, 5*60000,
			10*60000, 30*60000, 60*60000};
	
	/**
	 * Auto-off deadline on the elapsedRealtime clock, or 0 when auto-off is disabled; the timer
	 * task stops itself when it sees 0.
	 */
	private long end_time = 0;
	
	private Timer mTimer;
	
	/**
	 * Added to the schedule id to form the snooze PendingIntent request code, so a key of 7 uses
	 * request code 60007.
	 */
	final private int REQUEST_CODE = 60000;
	
    final static private int SNOOZE = 1;
    
    private InterstitialAd interstitial;
    
    
    /**
     * initialize advertisement information
     * such as key and modules
     */
    protected void initAds() {
            AdlibConfig.getInstance().bindPlatform("INMOBI", "com.norvelio.ads.SubAdlibAdViewInmobi");
            AdlibConfig.getInstance().bindPlatform("CAULY", "com.norvelio.ads.SubAdlibAdViewCauly");
            AdlibConfig.getInstance().bindPlatform("TAD", "com.norvelio.ads.SubAdlibAdViewTAD");
            AdlibConfig.getInstance().bindPlatform("ADMOB", "com.norvelio.ads.SubAdlibAdViewAdmob");
            //위에 Inmobi 부터 Admob까지 총 4개 광고 모듈을 사용하겠다고 명시한다.

            setAdlibKey("YOUR_ADLIB_KEY");
    }
    
    /**
     * set AdMob interstitial
     * when the alarm go off
     */
    private void setAdMob(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }
    
    /**
     * display AdMob interstitial
     * when the alarm go off
     */
    public void displayInterstitial() {
      // Loading starts in onCreate, so a tap on OK before the ad has loaded shows nothing and the
      // screen just closes.
      if (interstitial != null && interstitial.isLoaded()) {
    	  interstitial.show();
      }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mContext = this;

        final Window win = getWindow();
        // Window features must be requested before setContentView, or Android throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        // These flags let the alert turn the screen on and appear above the lock screen.
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.schedule_alert);
        
        //Keep the CPU awake with the wake lock while the alarm goes off,
        // because the display may not be on yet.
        AlarmAlertWakeLock.acquireCpuWakeLock(mContext);
        
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION");
        // Registered here and unregistered in onDestroy; another alert can broadcast the kill
        // action to close this screen.
        registerReceiver(receiver, mIntentFilter);
        
        key = getIntent().getIntExtra("key", 1);
		
        // Loads the schedule row and, if the row asks for it, sends its text message.
        call_schedule_values(key);

        //set advertisement information 
        setAdMob();
        initAds();
        //광고 모듈 설정을 다 했으면 어디에 광고가 뜰지를 위해
        //뷰그룹의 id 값을 명시한다.
        setAdsContainer(R.id.ads);
        
		// Loads again only if the first call left schedule unset.
		if(schedule == null){
			call_schedule_values(key);
		}
		
		  try{
	    	  // The snooze and off-time values are parsed before init, which uses them as array
	    	  // indexes.
	    	  String snooze_duration = schedule.getS_snooze_duration();
	    	  if(snooze_duration != null && !snooze_duration.equals("")){
	    		  snooze_duration_value = Integer.parseInt(snooze_duration);
	    	  }else{
	    		  snooze_duration_value = 0;
	    	  }
	      }catch(Exception e){ 
	    	  Log.d(TAG, "snooze_duration_value e : " + e);
	    	  snooze_duration_value = 0;
	      }
		  
		  String off_time_value = schedule.getS_finish_time();
		  Log.d(TAG, "off_time_value : " + off_time_value);
		  try{
			  if(off_time_value != null && !off_time_value.equals("")){
			    alarm_off_time = Integer.parseInt(off_time_value);
			  }else{
				  alarm_off_time = 0;
			  }
		  }catch(Exception e){
			  alarm_off_time = 0; 
		  }
		  
		// Must follow the parsing above, because init reads snooze_duration_value and
		// alarm_off_time.
		init();
		
		startTimer();		
	}

	private void init() {
		// Example: a stored snooze value of "2" gives 10 minutes, and an alarm_off_time of 3 puts
		// end_time 30000 ms after now.
		snooze_duration_time = snooze_duration_entries_array[snooze_duration_value];
		if(alarm_off_time != 0){
		    end_time = SystemClock.elapsedRealtime() + alarm_off_time_value_array[alarm_off_time];
		}

		schedule_title_sub = (TextView)findViewById(R.id.schedule_title_sub);
		schedule_day_sub = (TextView)findViewById(R.id.schedule_day_sub);
		schedule_time_sub = (TextView)findViewById(R.id.schedule_time_sub);
		schedule_explanation_sub = (TextView)findViewById(R.id.schedule_explanation_sub);
        ok_btn = (Button)findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        snoozeBtn = (Button)findViewById(R.id.sw_snooze_btn);
        snoozeBtn.setOnClickListener(this);
        
        if(snooze_duration_time == SNOOZE_CHECK){
        	snoozeBtn.setVisibility(View.GONE);
        }
        
        // Starts ScheduleService with the same key; activityFinish stops it again.
        try{
        	   Intent playAlarm = new Intent(this,ScheduleService.class);
        	   playAlarm.putExtra("key", key);
        	   startService(playAlarm);
		}catch(NullPointerException e){
			   e.printStackTrace();
		}

		schedule_title_sub.setText(schedule.getS_title());
		schedule_day_sub.setText(schedule.getS_dot_solar_date());
		schedule_time_sub.setText(schedule.getS_time());
		schedule_explanation_sub.setText(schedule.getS_explanation());
	}

	//Get schedule data
    void call_schedule_values(int s_Id){
    	// DBUtil fills #_id# in the query from the map entry with the same name.
    	HashMap<String, String> word = new HashMap<String, String>();
    	word.put("_id", String.valueOf(s_Id));
    	HashMap<String, String> data = DBUtil.getInstance(ScheduleAlert.this).qeuryForObject("SELECT * FROM SCHEDULE WHERE _id = #_id#", word);
    	
		schedule = new Schedule(Integer.parseInt(data.get("_id")), data.get("s_title"), 
				data.get("s_time"), data.get("s_solar_date"), data.get("s_dot_solar_date"),
				data.get("s_explanation"), data.get("s_finish_time"), data.get("s_etc1"),
				data.get("s_etc2"), data.get("s_etc3"), data.get("s_etc4"));
		
		// Boolean.valueOf yields true only for "true" in any letter case, so any other text leaves
		// the SMS unsent; when it is set, the message goes out each time this method runs.
		if(schedule.getSms_check() != null && !schedule.getSms_check().equals("")){
			//If the sending sms is set
			if(Boolean.valueOf(schedule.getSms_check())){
				try{
	    		     SmsManager sms = SmsManager.getDefault();
	    		     // Both the phone number and the text must be non-empty; any failure while
	    		     // sending is logged and the alert goes on.
	    		     if(!schedule.getSms_phone_no().equals("") && !schedule.getSms_contents().equals("")){
	    		    	 sms.sendTextMessage(schedule.getSms_phone_no(), null, schedule.getSms_contents(), null, null);
	    		     }
	    	   	}catch(Exception e){
	    	   		Log.e(TAG, "e : " + e);
	    	   	}
			}
		}
    }
	
	
    /**
     * Writes "false" to s_turn_on_off so the row is stored as switched off once the alert closes.
     */
    public void updateAlarmOff(int key) {
    	
    	HashMap<String, String> dbValues = new HashMap<String, String>();
   	 	dbValues.put("_id", String.valueOf(key));
   	 	dbValues.put("s_turn_on_off", String.valueOf(false));
      	
    	DBUtil.getInstance(ScheduleAlert.this).update("UPDATE SCHEDULE SET s_turn_on_off = #s_turn_on_off# WHERE _id = #_id#", dbValues);
    }
    
    private void startTimer(){
    	
    	mTimer = new Timer();
    	// The task runs on the Timer's own thread, not the UI thread, first at once and then every
    	// 1000 ms.
    	mTimer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				// With no deadline the task cancels its own timer on the first run; otherwise it
				// checks each second until elapsedRealtime reaches end_time, then closes or
				// snoozes depending on whether snooze is enabled.
				if(end_time == 0){
					if(mTimer != null){
						mTimer.cancel();
					}
				}else if(end_time <= SystemClock.elapsedRealtime()){
					//snooze_duration_time = 0 value means 'off'
					if(snooze_duration_time == SNOOZE_CHECK){
					    activityFinish();
					}else{
						snooze(key);
					}
				}
			}
    	}, 0, 1000);
    }
    
    //Activity end Code
    private void activityFinish(){
    	Log.d(TAG, "activityFinish");
    	// Stops the alert service that init started before the row is marked off.
    	stopService(new Intent(this, ScheduleService.class));
    	try{
    		stopService(new Intent(this, ScheduleService.class));
    	}catch(Exception e){
    		Log.d(TAG, "e : " + e);
    	}
   	 	updateAlarmOff(key);
   	    
    	// Releases the CPU wake lock acquired in onCreate.
    	AlarmAlertWakeLock.releaseCpuLock();
    	
		if(mTimer != null){
    		mTimer.cancel();
		}
    	finish();
    }
    
    // 다른 알림이 뜨면 이 화면을 닫는다
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION")) {
                activityFinish();
            }
        }
    };

    @Override
    protected void onDestroy() {
    	// Pairs with registerReceiver in onCreate.
    	unregisterReceiver(receiver);
    	// A screen rebuilt without finishing (e.g. rotated) starts its own timer in onCreate.
    	if(mTimer != null){
    		mTimer.cancel();
    	}
    	super.onDestroy();
    }
   
    
    void snooze(int key){

    	Log.d(TAG, "snooze_duration_time : " + snooze_duration_time);
    	
    	if(snooze_duration_time == SNOOZE_CHECK){
    		activityFinish();
    	}else{
            // Wall-clock target for AlarmManager; e.g. snooze_duration_time 10 gives now plus
            // 600000 ms.
            snoozeTime = System.currentTimeMillis() + (1000 * 60)*snooze_duration_time;
            Intent intentS = new Intent("com.norvelio.calendar.SCHEDULE_ALERT");
            intentS.putExtra("key", key);
            // The request code REQUEST_CODE + key keeps each schedule's snooze alarm separate, and
            // the broadcast carries the key again.
            PendingIntent sender = PendingIntent.getBroadcast(mContext,
            		REQUEST_CODE + key, intentS, 0);
            AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            
            // Uses the most precise wake-up call the API level offers: setExactAndAllowWhileIdle
            // from M, setExact from KITKAT, plain set before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	// Wakeup device if it goes to Doze mode
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
            } else {
            	am.set(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
            }
            // The toast and finish go through mHandler because snooze can be called from the timer
            // thread.
            mHandler.sendMessage(mHandler.obtainMessage(SNOOZE));
    	}
    }
    
    /**
     * Wall-clock time of the next snooze alarm, written by snooze and read by mHandler.
     */
    long snoozeTime = 0;
    
    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on the main thread's looper.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case SNOOZE:{
                	Log.d(TAG, "snoozeTime : " + snoozeTime);
                	// The extra second covers the milliseconds passed since snoozeTime was set, so
                	// formatToast's integer division still shows a 10-minute snooze as 10 minutes,
                	// not 9.
                	popAlarmSetToast(mContext, snoozeTime + 1000);
                    activityFinish();
                    }
                    break;
            }
        }
    };
    
    private void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        ToastMaster.setToast(toast);
        toast.show();
    }
    
    /**
     * Format the duration as "d days, h hours, m minutes"
     */
    static String formatToast(Context context, long timeInMillis) {
        // Example: a time 90 minutes ahead gives hours 1, minutes 30 and days 0.
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        String daySeq = (days == 0) ? "" :
                (days == 1) ? context.getString(R.string.day) :
                        context.getString(R.string.days, Long.toString(days));

        String minSeq = (minutes == 0) ? "" :
            (minutes == 1) ? context.getString(R.string.minute1) :
        context.getString(R.string.minutes, Long.toString(minutes));

        String hourSeq = (hours == 0) ? "" :
                (hours == 1) ? context.getString(R.string.hour1) :
                        context.getString(R.string.hours, Long.toString(hours));

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bit flags pick the format, days 1, hours 2, minutes 4; 1 hour 30 minutes gives index 6,
        // so the array needs 8 entries to cover every combination.
        int index = (dispDays ? 1 : 0) |
                (dispHour ? 2 : 0) |
                (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        // Each format receives all three pieces, and the parts that are zero arrive as empty
        // strings.
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sw_snooze_btn:
			// The button is hidden when snooze is off, but this check still closes the alert
			// instead of setting a zero-minute alarm.
			if(snooze_duration_time == SNOOZE_CHECK){
	    		activityFinish();
	    	}else{
	    		snooze(key);
	    	}		
			break;
		case R.id.ok_btn:
			// Shows the interstitial only if it has finished loading, then closes.
			displayInterstitial(); //AdMob
			activityFinish();
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		Log.e(TAG, "===KEYCODE_BACKKEY===");
		// Any key, not only back, closes the alert before default key handling runs.
		activityFinish(); //Exit on any key press
		return super.onKeyDown(keyCode,event);
	}
}
