/*
 * Settings screen that keeps calendar display options in Shared: three text sizes picked from 5 to
 * 34, a show/hide switch for the text-size rows, and a work cycle made of a base date, a WORK_DAY
 * count and a CLOSE_DAY count. init reads every stored value into its row and greys out or enables
 * the cycle rows to match the stored switch. onClick sends each row tap to a single-choice dialog
 * or to the date picker. Each dialog preselects the stored entry through a check_ index field, and
 * its OK listener reads the checked position back, saves it at once and refreshes the row's
 * subtitle. Text sizes are stored with a ".0" suffix and shown without it, and the base date is
 * stored as "year.month.day" with a 1-based month.
 */
package com.norvelio.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

public class CalendarSettings extends Activity implements View.OnClickListener {

	private final String TAG="CalendarSettings";
	
	/**
	 * Keys into Shared. The three text-size keys hold values such as "14.0", BASE_WORK_DAY holds
	 * "year.month.day", WORK_DAY and CLOSE_DAY hold a bare digit, and SET_WORK_DAY_CHECK holds a
	 * boolean.
	 */
	private final String DAY_TEXT_SIZE = "day_text_size";
	private final String LUNAR_TEXT_SIZE = "lunar_text_size";
	private final String ANNIVERSARY_TEXT_SIZE = "anniversary_text_size";
	private final String BASE_WORK_DAY = "base_work_day";
	private final String SET_WORK_DAY_CHECK = "set_work_day_check";
	private final String WORK_DAY = "work_day";
	private final String CLOSE_DAY = "close_day";
	
	/**
	 * Position of the preselected item in each choice dialog. The get methods set it from the
	 * stored value before showing a dialog, and the OK listeners overwrite it. If the stored value
	 * matches no entry, it keeps its last value, which is 0 (the first item) on a fresh screen.
	 */
	private int check_day_text_size = 0;
	private int check_lunar_text_size = 0;
	private int check_anniversary_text_size = 0;
	private int check_work_day = 0;
	private int check_close_day = 0;
	
	private Shared mShared;

	private LinearLayout text_size_groub;
	private LinearLayout text_size_view;
	private LinearLayout day_text_groub;
	private LinearLayout lunar_text_groub;
	private LinearLayout anniversary_text_groub;

	private CheckedTextView text_size_checkbox;
	private TextView day_text_sub;
	private TextView lunar_text_sub;
	private TextView anniversary_text_sub;
	
	private CheckedTextView work_day_check;
	private LinearLayout work_day_groub;
	private LinearLayout work_base_date_group;
	private LinearLayout work_day_cnt_group;
	private LinearLayout close_day_cnt_group;
	private TextView work_base_date_main;
	private TextView work_base_date_sub;
	private TextView work_day_cnt_main;
	private TextView work_day_cnt_sub;
	private TextView close_day_cnt_main;
	private TextView close_day_cnt_sub;
	
	/**
	 * Position i stands for size i + 5, so index 9 is "14", which is stored as "14.0".
	 */
	private String[] text_size_array={ "5","6","7","8","9",
									   "10","11","12","13","14",
									   "15","16","17","18","19",
									   "20","21","22","23","24",
									   "25","26","27","28","29",
									   "30","31","32","33","34" };
	private String[] work_day_array={ "1","2","3","4","5","6","7" };
	private String[] close_day_array={ "1","2","3","4","5","6","7" };
	
	private Button ok_btn;

	/**
	 * The dialog's list was given a null item listener, so nothing is saved when the user taps an
	 * item. The choice is read from the ListView only when OK is pressed, and Cancel leaves both
	 * the stored value and the field unchanged.
	 */
	private DialogInterface.OnClickListener day_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked ok so do some stuff */
        	check_day_text_size = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        	mShared.setString(DAY_TEXT_SIZE, text_size_array[check_day_text_size]+".0");
        	// The subtitle is read back from Shared and cut at the dot, so it shows exactly what
        	// was saved. The "8.0" fallback only matters if nothing is stored, and the line above
        	// has just stored a value.
        	day_text_sub.setText(mShared.getString(DAY_TEXT_SIZE, "8.0").split("\\.")[0]);
            
        }
    };
	/**
	 * Same flow as day_listener, for LUNAR_TEXT_SIZE.
	 */
	private DialogInterface.OnClickListener lunar_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked ok so do some stuff */
        	check_lunar_text_size = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        	mShared.setString(LUNAR_TEXT_SIZE, text_size_array[check_lunar_text_size]+".0");
        	lunar_text_sub.setText(mShared.getString(LUNAR_TEXT_SIZE, "8.0").split("\\.")[0]);
            
        }
    };
	/**
	 * Same flow as day_listener, for ANNIVERSARY_TEXT_SIZE.
	 */
	private DialogInterface.OnClickListener anniversary_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked ok so do some stuff */
        	check_anniversary_text_size = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        	mShared.setString(ANNIVERSARY_TEXT_SIZE, text_size_array[check_anniversary_text_size]+".0");
        	anniversary_text_sub.setText(mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0").split("\\.")[0]);
            
        }
    };
    /**
     * Unlike the text sizes, the count is stored as the bare digit with no ".0" suffix, which is
     * the form getWorkDay compares against.
     */
    private DialogInterface.OnClickListener work_day_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked ok so do some stuff */
        	check_work_day = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        	mShared.setString(WORK_DAY, work_day_array[check_work_day]);
        	work_day_cnt_sub.setText(work_day_array[check_work_day]);
            
        }
    };
    /**
     * Same flow as work_day_listener, storing the chosen CLOSE_DAY count as a bare digit.
     */
    private DialogInterface.OnClickListener close_day_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked ok so do some stuff */
        	check_close_day = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        	mShared.setString(CLOSE_DAY, close_day_array[check_close_day]);
        	close_day_cnt_sub.setText(close_day_array[check_close_day]);
            
        }
    };
    
    /**
     * Passed to showDialog, and onCreateDialog maps it to the date picker.
     */
    public static final int DATE_DIALOG_ID = 1;
    /**
     * Base date of the work cycle, with MONTH kept 1-based. init fills it in, and onCreateDialog
     * uses it to seed the picker.
     */
    private int YEAR;
	private int MONTH;
	private int DATE;
    /**
     * DatePicker reports a 0-based month, so 1 is added before saving. Picking the third month on
     * day 5 of year Y stores and shows "Y.3.5".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	        	YEAR = year;
	        	MONTH = monthOfYear+1;
	        	mShared.setString(BASE_WORK_DAY, YEAR+"."+MONTH+"."+dayOfMonth);
	        	work_base_date_sub.setText(YEAR+"."+MONTH+"."+dayOfMonth);
	        }
	    };
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before init, because every findViewById call there depends
		// on it.
		setContentView(R.layout.calendar_menu);

		init();

	}

	private void init() {
		
		// Created first, because every later step in init reads from it.
		mShared = new Shared(this);
		
		text_size_groub = (LinearLayout) findViewById(R.id.text_size_groub);
		text_size_groub.setOnClickListener(this);
		text_size_view = (LinearLayout) findViewById(R.id.text_size_view);
		day_text_groub = (LinearLayout) findViewById(R.id.day_text_groub);
		day_text_groub.setOnClickListener(this);
		lunar_text_groub = (LinearLayout) findViewById(R.id.lunar_text_groub);
		lunar_text_groub.setOnClickListener(this);
		anniversary_text_groub = (LinearLayout) findViewById(R.id.anniversary_text_groub);
		anniversary_text_groub.setOnClickListener(this);
		
		text_size_checkbox = (CheckedTextView) findViewById(R.id.text_size_checkbox);
		day_text_sub = (TextView) findViewById(R.id.day_text_sub);
		lunar_text_sub = (TextView) findViewById(R.id.lunar_text_sub);
		anniversary_text_sub = (TextView) findViewById(R.id.anniversary_text_sub);
		
		work_day_check = (CheckedTextView) findViewById(R.id.work_day_check);
		work_day_groub = (LinearLayout) findViewById(R.id.work_day_groub);
		work_day_groub.setOnClickListener(this);
		work_base_date_group = (LinearLayout) findViewById(R.id.work_base_date_group);
		work_base_date_group.setOnClickListener(this);
		work_day_cnt_group = (LinearLayout) findViewById(R.id.work_day_cnt_group);
		work_day_cnt_group.setOnClickListener(this);
		close_day_cnt_group = (LinearLayout) findViewById(R.id.close_day_cnt_group);
		close_day_cnt_group.setOnClickListener(this);
		
		work_base_date_main = (TextView) findViewById(R.id.work_base_date_main);
		work_base_date_sub = (TextView) findViewById(R.id.work_base_date_sub);
		work_day_cnt_main = (TextView) findViewById(R.id.work_day_cnt_main);
		work_day_cnt_sub = (TextView) findViewById(R.id.work_day_cnt_sub);
		close_day_cnt_main = (TextView) findViewById(R.id.close_day_cnt_main);
		close_day_cnt_sub = (TextView) findViewById(R.id.close_day_cnt_sub);
		
		
		// Only the part before the dot is shown, so the default "14.0" displays as "14".
		day_text_sub.setText(mShared.getString(DAY_TEXT_SIZE, "14.0").split("\\.")[0]);
		// If nothing is stored, the lunar and anniversary sizes fall back to 8, whereas the day
		// size falls back to 14.
		lunar_text_sub.setText(mShared.getString(LUNAR_TEXT_SIZE, "8.0").split("\\.")[0]);
		anniversary_text_sub.setText(mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0").split("\\.")[0]);
		// An empty string means no base date has been saved yet. In that case today's date is
		// used, and CalendarUtil already returns a 1-based month. Otherwise the text is split at
		// the dots, so "Y.3.5" gives MONTH 3 and DATE 5. Integer.parseInt throws if a part is not
		// a number.
		String date = mShared.getString(BASE_WORK_DAY, "");
		if(date.equals("")){
			YEAR = CalendarUtil.getCurrentYear();
			MONTH = CalendarUtil.getCurrentMonth();
			DATE = CalendarUtil.getCurrentDate();
		}else{
			String[] day = date.split("\\.");
			YEAR = Integer.parseInt(day[0]);
			MONTH = Integer.parseInt(day[1]);
			DATE = Integer.parseInt(day[2]);
		}
		work_base_date_sub.setText(YEAR+"."+MONTH+"."+DATE);
		
		// With nothing stored, both counts show "1", which is the first entry of their arrays.
		work_day_cnt_sub.setText(mShared.getString(WORK_DAY, "1"));
		close_day_cnt_sub.setText(mShared.getString(CLOSE_DAY, "1"));
		
		Log.d(TAG, "work_day_check.isChecked() : "+work_day_check.isChecked());
		// The stored switch is applied before the branch below reads it back. The branch repeats
		// the enable and colour logic in onClick, so the two copies must be changed together.
		work_day_check.setChecked((mShared.getBoolean(SET_WORK_DAY_CHECK, false)));
		if(work_day_check.isChecked()){
			work_base_date_group.setEnabled(true);
			work_day_cnt_group.setEnabled(true);
			close_day_cnt_group.setEnabled(true);
			work_base_date_main.setTextColor(Color.WHITE);
			work_base_date_sub.setTextColor(Color.parseColor("#3DFF92"));
			work_day_cnt_main.setTextColor(Color.WHITE);
			work_day_cnt_sub.setTextColor(Color.parseColor("#3DFF92"));
			close_day_cnt_main.setTextColor(Color.WHITE);
			close_day_cnt_sub.setTextColor(Color.parseColor("#3DFF92"));
		}else{
			work_base_date_group.setEnabled(false);
			work_day_cnt_group.setEnabled(false);
			close_day_cnt_group.setEnabled(false);
			work_base_date_main.setTextColor(Color.GRAY);
			work_base_date_sub.setTextColor(Color.GRAY);
			work_day_cnt_main.setTextColor(Color.GRAY);
			work_day_cnt_sub.setTextColor(Color.GRAY);
			close_day_cnt_main.setTextColor(Color.GRAY);
			close_day_cnt_sub.setTextColor(Color.GRAY);
		}
		
		
		ok_btn = (Button) findViewById(R.id.ok_btn);
		// Nothing is saved here, because each choice was already written to Shared when it was
		// confirmed.
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_size_groub:
			// This switch only shows or hides text_size_view and is not saved, so every new screen
			// starts from the layout's initial state.
			if(text_size_checkbox.isChecked()){
				text_size_checkbox.setChecked(false);
				text_size_view.setVisibility(View.GONE);
			}else{
				text_size_checkbox.setChecked(true);
				text_size_view.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.day_text_groub:
			getDaySize();
			break;
		case R.id.lunar_text_groub:
			getLunarSize();
			break;
		case R.id.anniversary_text_groub:
			getAnniversary();
			break;
		case R.id.work_day_groub:
			// The switch state is saved first, then the three cycle rows are disabled, so taps on
			// them no longer reach onClick. The greyed text marks them as inactive. The other
			// branch reverses all of this and restores the white and highlight colours.
			if(work_day_check.isChecked()){
				mShared.setBoolean(SET_WORK_DAY_CHECK, false);
				work_day_check.setChecked(false);
				work_base_date_group.setEnabled(false);
				work_day_cnt_group.setEnabled(false);
				close_day_cnt_group.setEnabled(false);
				work_base_date_main.setTextColor(Color.GRAY);
				work_base_date_sub.setTextColor(Color.GRAY);
				work_day_cnt_main.setTextColor(Color.GRAY);
				work_day_cnt_sub.setTextColor(Color.GRAY);
				close_day_cnt_main.setTextColor(Color.GRAY);
				close_day_cnt_sub.setTextColor(Color.GRAY);
			}else{
				work_day_check.setChecked(true);
				mShared.setBoolean(SET_WORK_DAY_CHECK, true);
				work_base_date_group.setEnabled(true);
				work_day_cnt_group.setEnabled(true);
				close_day_cnt_group.setEnabled(true);
				work_base_date_main.setTextColor(Color.WHITE);
				work_base_date_sub.setTextColor(Color.parseColor("#3DFF92"));
				work_day_cnt_main.setTextColor(Color.WHITE);
				work_day_cnt_sub.setTextColor(Color.parseColor("#3DFF92"));
				close_day_cnt_main.setTextColor(Color.WHITE);
				close_day_cnt_sub.setTextColor(Color.parseColor("#3DFF92"));
			}
			
			break;
		case R.id.work_base_date_group:
			// This is a managed dialog, so onCreateDialog builds it only on the first call and
			// later taps reuse the same picker.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.work_day_cnt_group:
			getWorkDay();
			break;
		case R.id.close_day_cnt_group:
			getCloseDay();
			break;
		}
	}
	
	/**
	 * Finds the stored size by adding ".0" to each entry and comparing. The default "14.0" matches
	 * index 9. The dialog then opens with that item checked, and its OK result goes to
	 * day_listener.
	 */
	private void getDaySize(){
		String day = mShared.getString(DAY_TEXT_SIZE, "14.0");
		for(int i=0; i<text_size_array.length; i++){
			if((text_size_array[i]+".0").equals(day)){
				check_day_text_size = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.day_text));
        
        builder.setSingleChoiceItems(text_size_array, check_day_text_size, null);
        builder.setPositiveButton(android.R.string.ok, day_listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        builder.show();
	}
	
	
	/**
	 * Same lookup for the lunar size. Its default "8.0" matches index 3.
	 */
	private void getLunarSize(){
		String lunar = mShared.getString(LUNAR_TEXT_SIZE, "8.0");
		for(int i=0; i<text_size_array.length; i++){
			if((text_size_array[i]+".0").equals(lunar)){
				check_lunar_text_size = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.lunar_text));
        
        builder.setSingleChoiceItems(text_size_array, check_lunar_text_size, null);
        builder.setPositiveButton(android.R.string.ok, lunar_listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        builder.show();
	}
	
	/**
	 * Same lookup for the anniversary size. Its default "8.0" matches index 3, and OK goes to
	 * anniversary_listener.
	 */
	private void getAnniversary(){
		String anniversary = mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0");
		for(int i=0; i<text_size_array.length; i++){
			if((text_size_array[i]+".0").equals(anniversary)){
				check_anniversary_text_size = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.anniversary_text));
        
        builder.setSingleChoiceItems(text_size_array, check_anniversary_text_size, null);
        builder.setPositiveButton(android.R.string.ok, anniversary_listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        builder.show();
	}
	
	/**
	 * Stored counts are bare digits, so the entries are compared directly. The default "1" selects
	 * index 0.
	 */
	private void getWorkDay(){
		String work_day = mShared.getString(WORK_DAY, "1");
		for(int i=0; i<work_day_array.length; i++){
			if(work_day_array[i].equals(work_day)){
				check_work_day = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.set_work_day_cnt));
        
        builder.setSingleChoiceItems(work_day_array, check_work_day, null);
        builder.setPositiveButton(android.R.string.ok, work_day_listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        builder.show();
	}
	/**
	 * Finds the index of the stored CLOSE_DAY count, with "1" giving index 0, and opens the dialog
	 * whose OK is handled by close_day_listener.
	 */
	private void getCloseDay(){
		String close_day = mShared.getString(CLOSE_DAY, "1");
		for(int i=0; i<close_day_array.length; i++){
			if(work_day_array[i].equals(close_day)){
				check_close_day = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.set_close_day_cnt));
        
        builder.setSingleChoiceItems(close_day_array, check_close_day, null);
        builder.setPositiveButton(android.R.string.ok, close_day_listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        builder.show();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
	                    mDateSetListener,
	                    YEAR, MONTH-1, DATE);
	    }
	    return null;
	}
}
