/*
 * Draws a month calendar grid, moves between months, and opens the schedule list for a tapped day
 * or for the shown month. The shown month lives in the static YEAR and MONTH, with MONTH
 * one-based. The month buttons, swipes, the today button and the date picker update these two
 * fields and then call drawCalendar, which refreshes the title and gives the adapter new dates.
 * Tapping a day fills the CLICK fields and starts ScheduleListDialog with a title and a
 * zero-padded date key. onCreate sets the content view before initCalendar looks up views, and
 * sets mContext before getDisplay_2 reads display metrics.
 */
package com.norvelio.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.norvelio.stopwatch.R;
import com.norvelio.tab.TabManager;
import com.norvelio.util.BackPressCloseHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleMain extends AdlibActivity implements View.OnClickListener {

	public final static int MENU_SETTINGS = 3;

	private final String TAG = "ScheduleMain";

	private Button monthPrevious, monthNext, to_day, this_month_schedule;
	private ImageButton menu_btn;

	private Context mContext;

	private TextView monthText;

	private GridView gridWeek, gridDate;

	private WeekAdapter weekAdapter;
	private CalendarAdapter dateAdopter;

	/**
	 * Static, so the shown month is held by the class rather than by one activity instance.
	 */
	public static int YEAR;
	public static int MONTH;
	public static int DATE;

	public final static int DATE_DIALOG_ID = 2;
	public final static int REQUEST_CODE_SCHEDULE_INPUT = 1001;

	public static int CLICK_YEAR;
	public static int CLICK_MONTH;
	public static int CLICK_DATE;

	public final static int SCHEDULELISTDIALOG = 1;

	private BackPressCloseHandler backPressCloseHandler;



	/** 화면에서 사용할 가로길이 */
	public static int width = 480;

	/** 화면에서 사용할 높이길이 */
	public static int height = 480;

	/**
	 * x of the last ACTION_DOWN on the grid, compared with the ACTION_UP x to detect a horizontal
	 * swipe.
	 */
	float xpos = 0;

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				xpos = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// A finger that moves left by more than 120 pixels shows the next month; for
				// example, down at 400 and up at 250 is a 150-pixel left swipe. The mirrored test
				// shows the previous month.
				if (xpos > event.getX() && xpos - event.getX() > 120){
					monthNext();
				}
				if (xpos < event.getX() && event.getX() - xpos > 120){
					monthPrevious();
				}
				break;
			}
			// Returning false leaves the event to the GridView, so taps still reach
			// mOnItemClickListener.
			return false;
		}
	};

	public void getDisplay_2(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		width = dm.widthPixels ;
		height = dm.heightPixels ;

		Log.d(TAG,"width : "+width);
		Log.d(TAG,"height : "+height);
	}


	/**
	 * Binds each Adlib platform name to the view class used for it, then sets the Adlib key.
	 */
	protected void initAds() {
		
		
		AdlibConfig.getInstance().bindPlatform("INMOBI", "com.norvelio.ads.SubAdlibAdViewInmobi");

		AdlibConfig.getInstance().bindPlatform("CAULY", "com.norvelio.ads.SubAdlibAdViewCauly");

		AdlibConfig.getInstance().bindPlatform("TAD", "com.norvelio.ads.SubAdlibAdViewTAD");
		
		AdlibConfig.getInstance().bindPlatform("ADMOB", "com.norvelio.ads.SubAdlibAdViewAdmob");

		setAdlibKey("YOUR_ADLIB_KEY");
		
		
	}
	private InterstitialAd interstitial;

	// Invoke displayInterstitial() when you are ready to display an interstitial.
	private void setAdMob(){
		// Loading starts at creation; displayInterstitial shows the ad only once isLoaded is true
		// and does nothing otherwise.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}
	
	public void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_main);
		
		initAds();
		setAdsContainer(R.id.ads);
		backPressCloseHandler = new BackPressCloseHandler(this);
		setAdMob();
		
		mContext = this;
		initCalendar();
		getDisplay_2();
	}

	/**
	 * Calendar를 1개월 전으로 설정
	 */
	public void monthPrevious() {
		// Both values are computed from the old YEAR and MONTH before either is assigned, so
		// getMonth never sees a year that has already changed.
		int y = CalendarUtil.getYear(YEAR, MONTH, 1, Calendar.MONTH, -1);
		int m = CalendarUtil.getMonth(YEAR, MONTH, 1, Calendar.MONTH, -1);

		YEAR = y;
		MONTH = m;
		drawCalendar();
	}

	/**
	 * Calendar를 1개월 이후로 설정
	 */
	public void monthNext() {
		// Same pattern as monthPrevious, with an offset of +1.
		int y = CalendarUtil.getYear(YEAR, MONTH, 1, Calendar.MONTH, 1);
		int m = CalendarUtil.getMonth(YEAR, MONTH, 1, Calendar.MONTH, 1);

		YEAR = y;
		MONTH = m;
		drawCalendar();
	}

	/**
	 * Calendar를 다시 그린다.
	 */
	public void drawCalendar() {
		// Pads one-digit months: 3 becomes "03", 12 stays "12".
		String s_month = ( MONTH > 9)?(""+MONTH):("0"+MONTH);
		monthText.setText(YEAR+getBaseContext().getText(R.string.year).toString()+" "+s_month+getBaseContext().getText(R.string.month).toString());

		String[] dates = CalendarUtil.getDates(YEAR, MONTH);

		// The adapter's dates array is replaced directly, so notifyDataSetChanged is what makes
		// the grid read it again.
		dateAdopter.dates = dates;
		dateAdopter.notifyDataSetChanged();
	}

	/**
	 * Calendar를 현재 날짜로 초기화 한다.
	 */
	public void initCalendar() {

		// Looks up all views, builds the adapters and listeners, and resets to the current month;
		// it runs at creation and again after CalendarSettings returns, which drops the month that
		// was shown.
		String[] dates = CalendarUtil.getDates();

		YEAR = CalendarUtil.getCurrentYear();
		MONTH = CalendarUtil.getCurrentMonth();
		
		String s_month = ( MONTH > 9)?(""+MONTH):("0"+MONTH);

		monthText = (TextView) findViewById(R.id.monthText);
		
		monthPrevious = (Button) findViewById(R.id.monthPrevious);
		to_day = (Button) findViewById(R.id.to_day);
		
		monthNext = (Button) findViewById(R.id.monthNext);

		this_month_schedule = (Button)findViewById(R.id.this_month_schedule);
		menu_btn = (ImageButton) findViewById(R.id.menu_btn);

		monthText.setText(YEAR+getBaseContext().getText(R.string.year).toString()+" "+s_month+getBaseContext().getText(R.string.month).toString());
		

		dateAdopter = new CalendarAdapter(this, R.layout.calendar_main, dates);

		ArrayList<Week> weekArray = new ArrayList<Week>();
		Week week;

		// Index 0 is Sunday, in red; the rest are grey, and add(i, week) keeps them in loop order.
		for (int i = 0; i < 7; i++) {
			switch (i) {
			case 0:
				week = new Week(getText(R.string.sun).toString(), "#FF0000");
				weekArray.add(i, week);
				break;
			case 1:
				week = new Week(getText(R.string.mon).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			case 2:
				week = new Week(getText(R.string.tue).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			case 3:
				week = new Week(getText(R.string.wed).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			case 4:
				week = new Week(getText(R.string.thu).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			case 5:
				week = new Week(getText(R.string.fri).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			case 6:
				week = new Week(getText(R.string.sat).toString(), "#5a5a5a");
				weekArray.add(i, week);
				break;
			}
		}

		weekAdapter = new WeekAdapter(this, R.layout.item_week, weekArray);

		gridWeek = (GridView) findViewById(R.id.weekView);
		gridWeek.setAdapter(weekAdapter);

		gridDate = (GridView) findViewById(R.id.monthView);

		gridDate.setAdapter(dateAdopter);
		// The date grid gets both a touch listener for swipes and a click listener for day taps.
		gridDate.setOnTouchListener(mOnTouchListener);
		gridDate.setOnItemClickListener(mOnItemClickListener);

		monthText.setOnClickListener(this);
		to_day.setOnClickListener(this);
		monthPrevious.setOnClickListener(this);
		monthNext.setOnClickListener(this);
		this_month_schedule.setOnClickListener(this);
		menu_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.to_day:
			YEAR = CalendarUtil.getCurrentYear();
			MONTH = CalendarUtil.getCurrentMonth();

			drawCalendar();
			break;
		case R.id.monthPrevious:
			monthPrevious();
			break;
		case R.id.monthText:
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.monthNext:
			monthNext();
			break;
		case R.id.menu_btn:
			Intent menu_intent = new Intent(this,CalendarSettings.class);
			startActivityForResult(menu_intent, MENU_SETTINGS);
			break;
		case R.id.this_month_schedule:
			Intent intent = new Intent(this,ScheduleListDialog.class);
			intent.putExtra("this_month_schedule", 1);
			// The key is the year, ". ", then the two-digit month, for example month 3 gives the
			// year followed by ". 03"; ScheduleListDialog matches it as a prefix of
			// s_dot_solar_date.
			String s_month = ( MONTH > 9)?(""+MONTH):("0"+MONTH);
			intent.putExtra("curYear_Month", YEAR+". "+s_month);
			startActivityForResult(intent, SCHEDULELISTDIALOG  );
			break;
		}
	}
	/**
	 * DatePickerDialog months are zero-based, so MONTH-1 is passed; the day starts at today's day
	 * of the month.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,YEAR, MONTH-1, CalendarUtil.getCurrentDate());
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	/**
	 * showDialog reuses the dialog it built once, so this resets it on every showing to the month
	 * now displayed.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(YEAR, MONTH-1, CalendarUtil.getCurrentDate());
			break;
		}
	}
	/**
	 * day is the dotted title text and date is the zero-padded key that ScheduleListDialog
	 * compares with s_solar_date.
	 */
	private void getDialog(String day,String date){

		Intent intent = new Intent(this,ScheduleListDialog.class);
		intent.putExtra("day", day);
		intent.putExtra("date", date);
		startActivityForResult(intent, SCHEDULELISTDIALOG  );
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = 
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int y, int m, int d) {
			YEAR = y;
			// Turns the picker's zero-based month back into the one-based MONTH, so a picked 0
			// becomes 1.
			MONTH = m+1;

			CLICK_YEAR = YEAR;
			CLICK_MONTH = MONTH;
			CLICK_DATE = d;

			drawCalendar();
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,long id) {
			// Blank grid cells give an empty string and are skipped, so only cells holding a day
			// number open the list.
			String grid_position_date = parent.getItemAtPosition(position)+"";

			CLICK_YEAR = YEAR;
			CLICK_MONTH = MONTH;

			if(!grid_position_date.equals("")){
				CLICK_DATE = Integer.parseInt(parent.getItemAtPosition(position)+"");
				// The date key is zero-padded, as s_solar_date is stored. Month 3 and day 7 give the
				// year followed by "0307". The title uses dots, giving the year followed by ".3.7".
				getDialog(CLICK_YEAR+"."+MONTH+"."+CLICK_DATE,CLICK_YEAR+((CLICK_MONTH > 9)?"":"0")+CLICK_MONTH+((CLICK_DATE > 9)?"":"0")+CLICK_DATE);
				drawCalendar();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the schedule list closes, only the grid is refreshed and the shown month is kept;
		// after settings, the whole calendar is rebuilt at the current month.
		switch(requestCode){
			case SCHEDULELISTDIALOG :
				dateAdopter.notifyDataSetChanged();
			break;
			case MENU_SETTINGS :
				Log.d(TAG,"======MENU_SETTINGS=====");
				initCalendar();
			break;
		}
	}
	/**
	 * TabManager's back-key value is read after setCheckBackKey(1), and whenever it is a multiple
	 * of 50 a prompt offers to open the app_comment URI instead of leaving. Otherwise a loaded
	 * interstitial is shown and BackPressCloseHandler handles the press.
	 */
	@Override
	public void onBackPressed() {
		TabManager.setCheckBackKey(1);
		int check_value = TabManager.getCheckBackKey();
	
		if(check_value%50 == 0){
			 AlertDialog.Builder user_comment = new AlertDialog.Builder(this);

			 user_comment.setTitle(getText(R.string.user_comment_title).toString());
			 user_comment.setMessage(getText(R.string.user_comment).toString());
			 user_comment.setCancelable(false);
			 user_comment.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {                        
			   public void onClick(DialogInterface dialog, int whichButton) {
					Uri uri = Uri.parse(getText(R.string.app_comment).toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			   }
			 });
			 user_comment.setNegativeButton(android.R.string.cancel, null);
			 user_comment.show();
		}else{
			displayInterstitial();
			backPressCloseHandler.onBackPressed(); 
		}

	}
	@Override
	protected void onDestroy() {
		_amanager.onDestroy(this);
	    super.onDestroy();
	}
	
	
}
