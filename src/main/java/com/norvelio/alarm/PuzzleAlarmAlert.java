/*
 * Shows a full-screen alarm that appears over the lock screen and closes when a shuffled 3x3
 * sliding-tile puzzle is solved, or on snooze, on a key press or on a kill broadcast. onCreate and
 * onNewIntent both load the alarm row for the intent's key from the local SQLite table into the
 * shared alarm field. They also reschedule repeating alarms and start AlarmService to play the
 * alert. Tile clicks go through PanelController objects that share the mPanels array and test for
 * completion after each move. Every path that closes the screen ends in activityFinish, which
 * stops the service, turns off one-shot alarms, announces the next alarm, releases the CPU wake
 * lock taken in onCreate and finishes.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import com.norvelio.stopwatch.R;

public class PuzzleAlarmAlert extends Activity implements View.OnClickListener, StaticVariable{
	
	private final String TAG = "PuzzleAlarmAlert";
	private TextView time_view;
	private TextView message_view;
	private Button snooze_btn;
	/**
	 * Alarm row _id taken from the intent extra "key"; 1 is used when the extra is absent. It also
	 * forms the request codes of this alarm's PendingIntents.
	 */
	private int key = 1;
	private Context mContext = null;
	/**
	 * Repeat-day set handed to Alarm.calculateAlarm; it stays null unless alarm_time passes the
	 * range check, and setSelectRepeatAlarm is only called after it is set.
	 */
	private Alarm.DaysOfWeek dof = null;
	
	private final String DEFAULT_SNOOZE = "5";
	private final String DEFAULT_VOLUME_BEHAVIOR = "2";
	
	/**
	 * Parsed from the "volume_button_setting" preference in onCreate; dispatchKeyEvent treats 1 as
	 * snooze, 2 as dismiss and anything else as ignore.
	 */
	private int mVolumeBehavior;
	
	/**
	 * Shared by every handler; call_alarm_values loads it before any button or key code reads it.
	 */
	private Alarm alarm = null;
	private String time = ""; 
	/**
	 * Offset added to key for the snooze PendingIntent, so key 3 gives request code 10003 while
	 * the repeat alarm uses 3; extras alone do not make PendingIntents distinct, so equal codes
	 * would make one replace the other.
	 */
	private final int REQUEST_CODE = 10000;

	/**
	 * Row-major grid: index 0 is top-left and index 8 is bottom-right.
	 */
	static final int[] mImageButtons = {
        R.id.image_button1,	R.id.image_button2,	R.id.image_button3,
        R.id.image_button4,	R.id.image_button5,	R.id.image_button6,
        R.id.image_button7,	R.id.image_button8,	R.id.image_button9 
    };
    
    /**
     * The solved order: image i belongs on button i, with the blank last; isCompleted compares
     * against this array.
     */
    static final int[] mInitialImages = {
    	R.drawable.image1, R.drawable.image2, R.drawable.image3,
        R.drawable.image4, R.drawable.image5, R.drawable.image6,
        R.drawable.image7, R.drawable.image8, R.drawable.blank_image
    };
    
    /**
     * Orthogonal neighbours of each cell in the 3x3 grid; for example, the centre cell 4 touches
     * 1, 3, 5 and 7, and a tile can only move into one of these.
     */
    static final int[][] mNextPanelIndex = {
    	{1, 3},    {0, 4, 2}, {1, 5}, 
    	{0, 4, 6}, {1, 3, 5, 7}, {2, 4, 8}, 
    	{3, 7},    {4, 6, 8}, {7, 5}
    };
    
    PanelController[] mPanels = new PanelController[mImageButtons.length];
	private IntentFilter mIntentFilter = null;
        
    /**
     * One tile button that tracks its current drawable id itself, so completion can be checked
     * without reading the view.
     */
    class PanelController implements View.OnClickListener {
    	ImageButton mButton;
        final int[] mNext;
        int mCurrentImage = 0;
        
        public PanelController(ImageButton button, int resid, int[] next) {
            mButton = button;
            mNext   = next;
            setImageResource(resid);
            mButton.setOnClickListener(this);
        }
        
        /**
         * Returns the previous id so that swapImage can exchange two tiles in two calls without a
         * temporary.
         */
        public int setImageResource(int resid) {
    		int old = mCurrentImage;
            mCurrentImage = resid;
            mButton.setImageResource(resid);
            return old;
        }
        
        public int getImageResource() {
        	return mCurrentImage;	
        }
        
        public boolean isBlank() {
        	return mCurrentImage == R.drawable.blank_image;
        }
        
        /**
         * Exchanges drawables only; each PanelController stays bound to its own button.
         */
        public void swapImage(PanelController other) {
        	int previous_image = other.setImageResource(mCurrentImage);
        	setImageResource(previous_image);
        }
        
        /**
         * Moves this tile into the first blank neighbour; there is only one blank image, so a tile
         * without a blank neighbour does nothing. Reaching the solved layout afterwards dismisses
         * the alarm.
         */
        public void onClick(View v) {
        	for (int i = 0; i < mNext.length; i++) {
        		if (mPanels[mNext[i]].isBlank()){
        			swapImage(mPanels[mNext[i]]);
        			break;
        		}
        	}
        	if (isCompleted()) {
        		activityFinish();
        	}
        }
    }
    
    @Override
    protected void onNewIntent (Intent intent){
    	// Runs when a new alarm reaches this already-open screen. The old alarm's service is
    	// stopped and, if it is one-shot, turned off while key still holds the old id; only then
    	// are key and alarm replaced.
    	super.onNewIntent(intent);
    	
		// 새로운 Alarm 발생시간이 도래할 경우 먼저 울리던 Alarm 끄기 
        NewIntentActivityFinish();

    	key = intent.getIntExtra("key", 1);
		Log.d(TAG, "key2 : " + key);
		
    	//해당 _ID 값의 알람정보들을 불러옴
    	call_alarm_values(key);
    	
    	// Hour and minutes are joined as stored, so "7" and "5" give "7 : 5".
    	time = alarm.getHour() + " : " + alarm.getMinutes(); 
    	// Only alarm_time values strictly between 0 and 127 get a repeat schedule, and for those
    	// the next occurrence is booked again from here.
    	if(alarm.getAlarm_time() < 127 && alarm.getAlarm_time() > 0 ) {
    		dof = new Alarm.DaysOfWeek(alarm.getAlarm_time());
    		setSelectRepeatAlarm(key);
    	}
    	
        // Reuses the views found by init and leaves the puzzle as it is.
        init2();
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mContext = this;
        // requestFeature has to be called before setContentView, or Android throws.
        final Window win = getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        // Lets the alert appear over the lock screen and wake the display.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        
        setContentView(R.layout.puzzle_alarm_alert);
        
  		//Alarm이 울릴때는 CPU INTENT LOCK을 걸어줌.
        AlarmAlertWakeLock.acquireCpuWakeLock(mContext);


        // Listen for Alarm Kill intents.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.norvelio.alarm.ALARM_ALERT_KILL");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mKillReceiver, mIntentFilter);
        
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        String vol = prefs.getString("volume_button_setting",
    			DEFAULT_VOLUME_BEHAVIOR);
        // parseInt throws if the stored preference is not a number.
        mVolumeBehavior = Integer.parseInt(vol);

    	key = getIntent().getIntExtra("key", 1);
		Log.d(TAG, "key 1 : " + key);
		
    	//해당 _ID 값의 알람정보들을 불러옴
    	call_alarm_values(key);
    	
    	time = alarm.getHour() + " : " + alarm.getMinutes(); 
    	if(alarm.getAlarm_time() < 127 && alarm.getAlarm_time() > 0 ) {
    		dof = new Alarm.DaysOfWeek(alarm.getAlarm_time());
    		setSelectRepeatAlarm(key);
    	}
    	
        // Builds and shuffles the puzzle, wires the snooze button and starts playback.
        init();
    }
    
    private void createPanelController() {
    	// Binds button i to its solved image and its neighbour list; shuffling later moves only
    	// images.
    	for (int i = 0; i < mImageButtons.length; i++) {
    		ImageButton b = (ImageButton)findViewById(mImageButtons[i]);
            mPanels[i] = new PanelController(b, mInitialImages[i], mNextPanelIndex[i]);
        }
    }
    
    /**
     * Solved when every button shows the image at the same index of mInitialImages; the first
     * mismatch returns false.
     */
    private boolean isCompleted() {
        for (int i = 0; i < mInitialImages.length; i++) {
        	if (mInitialImages[i] != mPanels[i].getImageResource()) {
        		Log.d(TAG, "isCompleted : false");
        		return false;
        	}
        }
        return true;
    }
    
    private void shuffle() {
        final int size = mInitialImages.length;
        int swaps = 0;
        for (int i = 0; i < size - 1; i++) {
        	// swap lies in 0..size-i-1, so panel i trades with itself or a later panel, a
        	// Fisher-Yates pass over the nine images; only non-zero picks count toward the parity.
        	int swap = (int)(Math.random() * (size - i));
        	mPanels[i].swapImage(mPanels[i + swap]);
        	if (swap != 0) swaps++;
        }
        // Sliding can solve only a layout whose swap count has the parity of the blank's row plus
        // column distance from the bottom-right cell; otherwise the two cells after the blank
        // (row-major, wrapping) swap once more, which flips that parity.
        int blank = 0;
        while (!mPanels[blank].isBlank()) blank++;
        // Worked values: with the blank at 8, 4-2-2 = 0, so an odd swap count triggers the extra
        // swap; at 4, 4-1-1 = 2, same rule; at 1, 4-0-1 = 3, so an even count triggers it.
        if ((swaps + 4 - blank / 3 - blank % 3) % 2 != 0) {
        	// With the blank at 8 this trades panels 0 and 1; with it at 7, panels 8 and 0.
        	// Neither is the blank, so this adds exactly one transposition.
        	mPanels[(blank + 1) % size].swapImage(mPanels[(blank + 2) % size]);
        }
    }
    
    private void init()
    {
    	createPanelController();
    	shuffle();
    	
    	time_view = (TextView) findViewById(R.id.time_view);
    	time_view.setText(time);
    	
    	message_view = (TextView) findViewById(R.id.message_view);
    	message_view.setText(alarm.getMessage());
    	
    	snooze_btn = (Button) findViewById(R.id.snooze_btn);
    	snooze_btn.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				// A one-shot alarm is one whose days_of_week equals the never_date string; it is
				// switched off before snooze books its single repeat.
				if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
					updateAlarmOff(key);
				}
					
				snooze(key);

				finish();
			}
		});
    	
    	try {
        	// Passes key so that the service receives the same row id as this screen.
        	Intent playAlarm = new Intent(this, AlarmService.class);
        	playAlarm.putExtra("key", key);
            startService(playAlarm);
	    } catch (NullPointerException e) { 
	    	Log.d(TAG, "play : " + e );
	    }
    }
    
    
  //알람이 실행되고 있을떄, 새로운 알람 실행시 알람 새로고침 용
    private void init2()
    {
    	time_view.setText(time);
    	
    	message_view.setText(alarm.getMessage());

		
    	try {
        	Intent playAlarm = new Intent(this, AlarmService.class);
        	playAlarm.putExtra("key", key);
            startService(playAlarm);
	    } catch (NullPointerException e) { 
	    	Log.d(TAG, "play : " + e );
	    }
    }
    
    /**
     * Books a one-off ALARM_ALERT broadcast snoozeMinutes from now, shows a toast with the time
     * left, then ends the alert through activityFinish.
     */
    void snooze(int key)
    {
    	SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
    	String snooze = prefs.getString("snooze_duration", DEFAULT_SNOOZE);

        // Calculate the snooze time in mSecs.
    	int snoozeMinutes = Integer.parseInt(snooze);
    	// The default "5" gives 1000*60*5 = 300000 ms; the product is computed in int before it is
    	// added to the long clock.
    	long snoozeTime = System.currentTimeMillis()
        		+ (1000 * 60 * snoozeMinutes);
    	
		Intent intentS =  new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(
				mContext, key + REQUEST_CODE, intentS, 0);
		
		AlarmManager am = ( AlarmManager )mContext.getSystemService(Context.ALARM_SERVICE);

		Log.d(TAG, "Alarm.ALARM_ALERT_ACTION3 2 : " +  "com.norvelio.alarm.ALARM_ALERT");

		// Chooses the most exact API available: setExactAndAllowWhileIdle from API 23 so it fires
		// in Doze, setExact from API 19 where plain set may be batched, and set below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, snoozeTime, sender);
		}
		 
        // Get the display time for the snooze.
        // We add 1000 to the ms to make the displayed snooze go to the next minute.
        // Otherwise, we will only count down the seconds.
        long displayTime = snoozeTime + 1000;
        
        // Display the snooze minutes in a toast.
        popAlarmSetToast(this, displayTime);
        
        activityFinish();
    	
    }
       
    
    /**
     * Opens alarm.db, selects the row whose _id equals the id and builds alarm from its 17 columns
     * in query order. If several rows match, the last one wins; if none match, alarm keeps its
     * previous value. Cursor and database are closed in finally, even when the query throws.
     */
    void call_alarm_values(int alaramID)
    {
    	SQLiteDatabase databse = null;
		
        if ( databse == null ) {
        	databse = this.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        }

        String stringWhere = " WHERE _id = "+alaramID;
        Cursor cursor = null;
        
        try {
	        String rawQuery = "SELECT " +
	        		" _id, hour, minutes, days_of_week, alarm_time, enabled, " +
	        		"message, vibrate, alert, volume, snooze, vib_type, sms_check, " +
	        		"sms_phone_no, sms_contents, snooze_real, vib_real " +
	        		" FROM ALARM " + stringWhere;
	        
			cursor = databse.rawQuery(rawQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Columns 0 and 4 (_id and alarm_time) are read as ints and the rest as
						// strings, in the Alarm constructor's argument order.
						alarm = new Alarm(
								cursor.getInt(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getInt(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16)
								);		
					} while(cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (databse != null) {
				databse.close();
			}
		}
    }
    

    /**
     * Stores the text "false" in the enabled column of the row with this _id, then closes the
     * database.
     */
    public void updateAlarmOff(int key){
    	SQLiteDatabase databse = null;
		
        if ( databse == null ) {
        	databse = this.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        }
        
        String _id = "" + key;

    	ContentValues values = new ContentValues();
    	values.put("enabled", "false");

        if (databse.update("ALARM", values , "_id=?", new String[] { _id }) == -1) {
        	Log.e(getLocalClassName(), "db update - error occurred" );
        } 
  
		if (databse != null) {
			databse.close();
		}
    }
    
    private static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        ToastMaster.setToast(toast);
        toast.show();
    }
    
    /**
     * Splits the time left into days, hours and minutes and turns each into a phrase: empty when
     * zero, the singular string when one. A format from the alarm_set array is then chosen by
     * which parts are non-zero.
     */
    static String formatToast(Context context, long timeInMillis) {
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
    
        // Bits are 1 for days, 2 for hours and 4 for minutes. With 25 h 30 min left, days is 1,
        // hours 1 and minutes 30, giving index 7. The default 5-minute snooze (about 301000 ms)
        // gives index 4, so the array needs at least eight entries.
        int index = (dispDays ? 1 : 0) |
                (dispHour ? 2 : 0) |
                (dispMinute ? 4 : 0);
    
        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
    
    /**
     * Reads dof, so callers must set it first; the request code is the bare key, the same one that
     * snooze offsets by REQUEST_CODE.
     */
    void setSelectRepeatAlarm(int key)
    {
    	Intent intentS =  new Intent("com.norvelio.alarm.ALARM_ALERT");
		intentS.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(
				mContext, key, intentS, 0);
		
		AlarmManager am = ( AlarmManager )mContext.getSystemService(Context.ALARM_SERVICE);
    		
		long time;
    	// Hour and minutes are stored as strings and parsed here; non-numeric values throw.
    	Calendar c = Alarm.calculateAlarm(Integer.parseInt(alarm.getHour()), Integer.parseInt(alarm.getMinutes()), dof);
    	time = c.getTimeInMillis();
    	
		// As in snooze: from API 19 plain set() may be delayed, from API 23 the exact alarm also
		// fires in Doze.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, sender);
		}
    }
    
    // Any key press ends the alarm.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		Log.e(TAG, "===KEYCODE_BACKKEY===");
		activityFinish();
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Stops playback, turns off a one-shot alarm, broadcasts NEXT_ALARM_RECEIVE, releases the wake
	 * lock taken in onCreate and finishes, in that order.
	 */
	private void activityFinish() {
		
		Log.d(TAG, "activityFinish");

		stopService(new Intent(this, AlarmService.class));
		
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}
		
		//Activity와 Service모두 끝나면 다음 알람을 설정할 수 있도록 상단바 아이콘이나 Preference Activity내용을 변경할 수 있도록 Broadcast를 SEND함.
		Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
		sendBroadcast(next_alarm);
		
		//발생된 알람으로 인하여 CPU가 깨어있었다면 sleep로 전환.
		AlarmAlertWakeLock.releaseCpuLock();
		finish();
	}
	
	/**
	 * Repeats the first two steps of activityFinish, but keeps the screen, the wake lock and the
	 * receiver for the incoming alarm.
	 */
	private void NewIntentActivityFinish() {
		
		Log.d(TAG, "NewIntentActivityFinish");

		stopService(new Intent(this, AlarmService.class));
		
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Volume, camera and focus keys are consumed on both down and up, so they never reach
	    // onKeyDown; only the up event acts, once per press.
	    boolean up = event.getAction() == KeyEvent.ACTION_UP;
	    boolean handled = true;
	    
	    switch (event.getKeyCode()) {
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    case KeyEvent.KEYCODE_CAMERA:
	    case KeyEvent.KEYCODE_FOCUS:
	    	if (up) {
		    	switch (mVolumeBehavior) {
		            case 1:
		            	if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
		        			updateAlarmOff(key);
		        		}
		    			
		    			// Follows the same steps as the snooze button.
		    			snooze(key);

		    			finish();
		                break;

		            case 2:
		        		activityFinish();
		                break;

		            default:
		                break;
		        }
	    	}
	        break ;
	    default:
	        // All other keys take the normal dispatch path, which can reach onKeyDown and dismiss
	        // the alarm.
	        handled = super.dispatchKeyEvent(event);
	        break;
	    }
	    return handled;
	}

	//***** Button Listener *****//

	public void onClick(View v) {
		
		// Runs the same snooze steps as the snooze button's own listener.
		if(alarm.getDays_of_week().equals(getText(R.string.never_date).toString())) {
			updateAlarmOff(key);
		}
		
		snooze(key);

		finish();
	}
	
	// A newer alarm (or a timer or schedule alert) closes this one with the kill action.
	private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses fully, including the next-alarm broadcast and the wake-lock release.
			activityFinish();
		}
	};

	@Override
	protected void onDestroy() {
		
        super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mKillReceiver);
		
	}
	
}
