/*
 * Shows the schedules stored in the SCHEDULE table, either for one day or for a whole month, and
 * lets the user add, open or delete them. onCreate reads the intent extras into fields and calls
 * init. init picks the mode from this_month_schedule, queries through getSchaduleList and installs
 * a fresh adapter. A long press stores the row's id in delete_id and opens a confirmation dialog,
 * whose OK handler deletes the row, cancels its alarm and calls init again. init also runs
 * whenever SetSchedule or ScheduleDetail returns, so the list is reloaded from the database after
 * each change.
 */
package com.norvelio.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleListDialog extends Activity implements StaticVariable{

	private final String TAG = "ScheduleListDialog";
	
	private Button cancel = null;
	private LinearLayout select_add_schedule;
	private ListView schedule_list;
	
	
	private ArrayList<Schedule> arrayList;
	private ScheduleAdapterDate scheduleadapterdate;
	private ScheduleAdapterTime scheduleadaptertime;
	
	private Context mContext;
	
	private String day = "",date = "";

	/**
	 * Written by the long-press listener and read by the delete dialog's OK handler at the moment
	 * OK is clicked.
	 */
	private int delete_id = 1;

	private final int SETSCHEDULE = 100;
	private final int DELETEITEM = 200;
	private final int DETAILITEM = 300;
	private String title = "";
	
	/**
	 * Zero, which is also the value when the extra is absent, selects the single-day mode keyed by
	 * date; any other value selects the month mode keyed by curYear_Month.
	 */
	private int this_month_schedule = 0;
	private String curYear_Month = "";
	
	/**
	 * Each call reruns the query, replaces the adapter and reattaches the listeners, which is how
	 * the list refreshes after an add, edit or delete.
	 */
	private void init()
	{
		select_add_schedule = (LinearLayout)findViewById(R.id.select_add_schedule);
		schedule_list = (ListView)findViewById(R.id.schedule_list);
		
		if(this_month_schedule == 0){
			setTitle(getBaseContext().getText(R.string.schedule_list).toString()+" ("+day+")");
			arrayList = getSchaduleList(date,true);
			
			scheduleadaptertime = new ScheduleAdapterTime(this, R.layout.timer_row, arrayList);
			schedule_list.setAdapter(scheduleadaptertime);
		}else{
			setTitle(getBaseContext().getText(R.string.this_month_schedule).toString()+" ("+curYear_Month+")");
			// The month key is matched as a prefix of s_dot_solar_date, so every schedule whose
			// dotted date starts with the key is listed; the add row is hidden in this mode.
			arrayList = getSchaduleList(curYear_Month,false);
			
			scheduleadapterdate = new ScheduleAdapterDate(this, R.layout.timer_row, arrayList);
			schedule_list.setAdapter(scheduleadapterdate);
			select_add_schedule.setVisibility(View.GONE);
		}

		
		select_add_schedule.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// The new schedule is opened with the same day title and date key this list was
				// given.
				Intent intent = new Intent(ScheduleListDialog.this,SetSchedule.class);
				intent.putExtra("day", day);
				intent.putExtra("date", date);
				startActivityForResult(intent,SETSCHEDULE  );
			}
		});

		//제목을 길게 누를시 
		schedule_list.setOnItemLongClickListener(scheduleOnItemLongClickListener);
		//스케쥴 디테일
		schedule_list.setOnItemClickListener(scheduleHistoryOnItemClickListener);
		
		
		cancel = (Button)findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_dial_list);
		mContext = this;
		
		this_month_schedule = getIntent().getIntExtra("this_month_schedule", 0);
		curYear_Month = getIntent().getStringExtra("curYear_Month");
		day = getIntent().getStringExtra("day");
		date = getIntent().getStringExtra("date");
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 날자에 해당하는 스케줄을 가져오는 함수
	public ArrayList<Schedule> getSchaduleList(String date,boolean exactDate){

		// Returns an empty list, not null, when the query finds nothing. exactDate chooses
		// equality on s_solar_date or a prefix match on s_dot_solar_date, and both queries sort by
		// s_solar_date; DBUtil fills #date# from params.
		Log.d(TAG, "date : " + date);
		
		ArrayList<Schedule> schaduleArrayList = new ArrayList<Schedule>();

		List<HashMap<String,String>> list ;
		
		HashMap<String, String>	params = new HashMap<String, String>();
		params.put("date", date);

		if(exactDate)
			list = DBUtil.getInstance(this).qeuryForList("SELECT * FROM SCHEDULE WHERE s_solar_date = #date# ORDER BY s_solar_date ASC", params);
		else
			list = DBUtil.getInstance(this).qeuryForList("SELECT * FROM SCHEDULE WHERE s_dot_solar_date like #date# || '%' ORDER BY s_solar_date ASC", params);
		
		if(list!=null && list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> result = list.get(i);

				// _id must parse as an int; a non-numeric value throws NumberFormatException and
				// aborts the whole load.
				Schedule schadule = new Schedule(Integer.parseInt(result.get("_id")),result.get("s_title"),result.get("s_time"),result.get("s_solar_date"),result.get("s_dot_solar_date"));

				schaduleArrayList.add(schadule);
			}
		}
		return schaduleArrayList;
	}

	/**
	 * showDialog builds this dialog once and reuses it, which still deletes the right row because
	 * the OK handler reads delete_id when clicked rather than capturing it at creation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case DELETEITEM:
			//---------------- 일정 삭제 알림 
			dialog = new AlertDialog.Builder(ScheduleListDialog.this)
			.setTitle(getText(R.string.delete_title).toString())
			.setMessage(getText(R.string.delete_message).toString())
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("_id", String.valueOf(delete_id));
					
					DBUtil.getInstance(ScheduleListDialog.this).delete("DELETE FROM SCHEDULE WHERE _id = #_id#", params);
					// 알람을삭제함
					cancelScheduleAlarm(delete_id);
					init();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			break;
			
		default:
			dialog = null;
		}
		return dialog;
	}
	/**
	 * AlarmManager.cancel removes alarms whose PendingIntent matches this one by action and
	 * request code; extras are ignored in that match, so passing key as the request code is what
	 * selects the schedule's alarm.
	 */
	private void cancelScheduleAlarm (int key) {
		/* cancel 할때에는 ACTION과 _id만 맞추면 취소 된다 */
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.norvelio.calendar.SCHEDULE_ALERT");
		intent.putExtra("key", key);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intent, 0);
		// getSystemService may return null, in which case nothing is cancelled.
		if (am != null) {
			am.cancel(sender);
		}
	}
	// 일정 길게 누르기
	AdapterView.OnItemLongClickListener scheduleOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// Each row view must carry its Schedule as its tag; the id argument is only logged.
			Schedule schedule = (Schedule) view.getTag();
			Log.d(TAG, "onClick id : " + id
					+ ", view id = " + schedule.getS_id());
			// 선택길게누른 아이템 id 
			delete_id = schedule.getS_id();
			
			showDialog(DELETEITEM);
			// Returning true consumes the long press, so the item click that opens the detail
			// screen does not also fire.
			return true;
		}
	};

	// 스케쥴 자세히 보기
	AdapterView.OnItemClickListener scheduleHistoryOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			// The detail screen receives only the schedule's id under "key".
			Schedule schedule = (Schedule) view.getTag();
			
			Intent intent = new Intent(ScheduleListDialog.this,ScheduleDetail.class);
			intent.putExtra("key", schedule.getS_id());
			startActivityForResult(intent, DETAILITEM);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both child screens lead to a reload regardless of resultCode, since either may have
		// changed the table.
		switch(requestCode)
		{
			case SETSCHEDULE:
				init();
			break;
			case DETAILITEM:
				init();
			break;
		}
	}
}
