/*
 * Shows one stored schedule, chosen by the "key" extra, and lets the user edit or delete it.
 * onCreate sets up ads, then init wires the buttons, reads the row through call_schedule_values
 * and fills the text views. Modify passes the key to SetSchedule in mode 1 and closes this screen.
 * Delete opens a confirmation dialog whose OK removes the row, cancels that schedule's pending
 * alarm broadcast and closes.
 */
package com.norvelio.calendar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.stopwatch.R;

import java.util.HashMap;

public class ScheduleDetail extends AdlibActivity{
	
	private Schedule schedule;
	
	/**
	 * Row id of the shown schedule; 1 when the intent carries no "key" extra.
	 */
	private int key = 1;

	private TextView schedule_title_sub, schedule_day_sub, schedule_time_sub, schedule_explanation_sub;
	
	private Button modify_btn, delete_btn;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DELETEITEM = 100;
	
	/**
	 * Set when delete is pressed and read by the dialog's OK handler.
	 */
	private int delete_id = 0;
    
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_detail);

        //set advertisement information 
        initAds();
        //광고 모듈 설정을 다 했으면 어디에 광고가 뜰지를 위해
        //뷰그룹의 id 값을 명시한다.
        setAdsContainer(R.id.ads);
        
		key = getIntent().getIntExtra("key", 1);

		init();
	}

	private void init() {
		schedule_title_sub = (TextView)findViewById(R.id.schedule_title_sub);
		schedule_day_sub = (TextView)findViewById(R.id.schedule_day_sub);
		schedule_time_sub = (TextView)findViewById(R.id.schedule_time_sub);
		schedule_explanation_sub = (TextView)findViewById(R.id.schedule_explanation_sub);
		
		modify_btn = (Button)findViewById(R.id.modify_btn);
		
		
		modify_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(ScheduleDetail.this, SetSchedule.class);
                intent.putExtra("key", key);
                // mode 1: modify an existing schedule
                intent.putExtra("mode", 1);
                startActivity(intent);
                // Closing here means that going back from SetSchedule does not return to this
                // screen with the old values.
                finish();
			}
		});
		
		delete_btn = (Button)findViewById(R.id.delete_btn);
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                delete_id = key;
                showDialog(DELETEITEM);
			}
		});
		
		call_schedule_values(key);

		schedule_title_sub.setText(schedule.getS_title());
		schedule_day_sub.setText(schedule.getS_dot_solar_date());
		schedule_time_sub.setText(schedule.getS_time());
		schedule_explanation_sub.setText(schedule.getS_explanation());
	}
	
    void call_schedule_values(int s_Id){
    	HashMap<String, String> word = new HashMap<String, String>();
		word.put("_id", String.valueOf(s_Id));
    	// DBUtil fills #_id# from the map; only the fields shown on screen go into the
    	// six-argument Schedule constructor.
    	HashMap<String, String> data = DBUtil.getInstance(ScheduleDetail.this).qeuryForObject("SELECT * FROM SCHEDULE WHERE _id = #_id#", word);
    	
		schedule = new Schedule(Integer.parseInt(data.get("_id")), data.get("s_title"), data.get("s_time"), data.get("s_solar_date"), data.get("s_dot_solar_date"),
				data.get("s_explanation"));
    }
    
    
    @Override
    protected Dialog onCreateDialog(int i) {
            // showDialog keeps the dialog built here and reuses it, so this runs once per id; ids
            // other than DELETEITEM get null.
            switch (i) {
                    case DELETEITEM:
                            return new AlertDialog.Builder(this)
                            .setTitle(getText(R.string.delete_title).toString())
                            .setMessage(getText(R.string.delete_message).toString())
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	HashMap<String, String> word = new HashMap<String, String>();
                                		// Deletes by the id saved when the button was pressed,
                                		// cancels its alarm, then closes, since the row no longer exists.
                                		word.put("_id", String.valueOf(delete_id));
                                		DBUtil.getInstance(ScheduleDetail.this).delete("DELETE FROM SCHEDULE WHERE _id = #_id#", word);
                                		cancelScheduleAlarm(delete_id);
                                        finish();
                                    }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
            }
            return null;
    }

	// 알람을 취소함 (ScheduleListDialog와 같은 ACTION과 _id)
	private void cancelScheduleAlarm (int key) {
		// PendingIntent matching ignores extras, so the action and the request code identify the
		// alarm; with flags 0 getBroadcast returns any matching PendingIntent, and cancel removes
		// an alarm set with it.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.norvelio.calendar.SCHEDULE_ALERT");
		intent.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(this, key, intent, 0);
		if (am != null) {
			am.cancel(sender);
		}
	}
}
