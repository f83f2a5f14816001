/*
 * Lets the user choose the days of the week an alarm repeats on, then hands the choice back to the
 * caller. onCreate reads a boolean array from the "day_of_week" extra, and init shows it on seven
 * CheckedTextView rows. Each row tap in onClick flips one array entry and its checkmark together,
 * then all_check updates the select-all CheckBox. The save button puts the array back into the
 * launching intent and finishes with RESULT_OK. The array must be read before init runs, because
 * init and all_check read indexes 0 to 6.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.norvelio.stopwatch.R;

public class RepeatActivity extends Activity implements OnClickListener {
	private final String TAG = "RepeatActivity";
	private Button save_btn;
	private LinearLayout monday_group, tuesday_group, wednesday_group, thursday_group, friday_group, saturday_group, sunday_group;
	private CheckedTextView monday_Checkbox, tuesday_Checkbox, wednesday_Checkbox, thursday_Checkbox, friday_Checkbox, saturday_Checkbox, sunday_Checkbox;
	/** day_of_week[0] = 월요일, day_of_week[1] = 화요일, day_of_week[2] = 수요일, day_of_week[3] = 목요일, day_of_week[4] = 금요일, day_of_week[5] = 토요일, day_of_week[6] = 일요일*/
	private boolean day_of_week[] = {false,false,false,false,false,false,false};
	/**
	 * Select-all box. all_check sets it to match the array; onClick applies a user tap on it to
	 * all seven days.
	 */
	private CheckBox check_all;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 타이틀바 없애는 옵션 */
		final Window win = getWindow();
		// requestFeature must come before setContentView, or the framework throws once content has
		// been added.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		// Lets this screen appear over the lock screen and turn the display on.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED   |  
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		setContentView(R.layout.repeat);
		/** 등록된 요일 받기 */
		day_of_week = getIntent().getBooleanArrayExtra("day_of_week");
		for (int i = 0; i < day_of_week.length;i ++) {
			Log.i(TAG," day_of_week [" + i + "] : " + day_of_week[i]);
		}
		// Runs after setContentView, because findViewById only finds views once the layout is
		// inflated.
		init();
	}
	/** init() : 뷰 초기화 */
	private void init() {
		monday_group = (LinearLayout)findViewById(R.id.monday_group);
		// Clicks go on the whole row, not the checkmark view, because a CheckedTextView does not
		// toggle itself when tapped.
		monday_group.setOnClickListener(this);
		tuesday_group = (LinearLayout)findViewById(R.id.tuesday_group);
		tuesday_group.setOnClickListener(this);
		wednesday_group = (LinearLayout)findViewById(R.id.wednesday_group);
		wednesday_group.setOnClickListener(this);
		thursday_group = (LinearLayout)findViewById(R.id.thursday_group);
		thursday_group.setOnClickListener(this);
		friday_group = (LinearLayout)findViewById(R.id.friday_group);
		friday_group.setOnClickListener(this);
		saturday_group = (LinearLayout)findViewById(R.id.saturday_group);
		saturday_group.setOnClickListener(this);
		sunday_group = (LinearLayout)findViewById(R.id.sunday_group);
		sunday_group.setOnClickListener(this);
		
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		check_all = (CheckBox)findViewById(R.id.check_all);
		// A click listener fires only on user taps, so the setChecked calls in all_check never
		// start a bulk select or clear.
		check_all.setOnClickListener(this);
		
		monday_Checkbox = (CheckedTextView)findViewById(R.id.monday_Checkbox);
		tuesday_Checkbox = (CheckedTextView)findViewById(R.id.tuesday_Checkbox);
		wednesday_Checkbox = (CheckedTextView)findViewById(R.id.wednesday_Checkbox);
		thursday_Checkbox = (CheckedTextView)findViewById(R.id.thursday_Checkbox);
		friday_Checkbox = (CheckedTextView)findViewById(R.id.friday_Checkbox);
		saturday_Checkbox = (CheckedTextView)findViewById(R.id.saturday_Checkbox);
		sunday_Checkbox = (CheckedTextView)findViewById(R.id.sunday_Checkbox);
		/** 받은 데이터 셋팅 */
		monday_Checkbox.setChecked(day_of_week[0]);
		tuesday_Checkbox.setChecked(day_of_week[1]);
		wednesday_Checkbox.setChecked(day_of_week[2]);
		thursday_Checkbox.setChecked(day_of_week[3]);
		friday_Checkbox.setChecked(day_of_week[4]);
		saturday_Checkbox.setChecked(day_of_week[5]);
		sunday_Checkbox.setChecked(day_of_week[6]);
		/** 일주일이 다 선택되었는지 체크 */
		all_check();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// 월요일 선택/해제
		case R.id.monday_group :
			// Flips the day from its current checkmark. For example, with Monday to Saturday set,
			// tapping Sunday makes day_of_week[6] true, and all_check then checks the select-all
			// box.
			if(monday_Checkbox.isChecked()) {
				monday_Checkbox.setChecked(false);
				day_of_week[0] = false;
			}
			else {
				monday_Checkbox.setChecked(true);
				day_of_week[0] = true;
			}
			all_check();
			break;
		// 화요일 선택/해제
		case R.id.tuesday_group :
			if(tuesday_Checkbox.isChecked()) {
				tuesday_Checkbox.setChecked(false);
				day_of_week[1] = false;
			}
			else {
				tuesday_Checkbox.setChecked(true);
				day_of_week[1] = true;
			}
			all_check();
			break;
		// 수요일 선택/해제
		case R.id.wednesday_group :
			if(wednesday_Checkbox.isChecked()) {
				wednesday_Checkbox.setChecked(false);
				day_of_week[2] = false;
			}
			else {
				wednesday_Checkbox.setChecked(true);
				day_of_week[2] = true;
			}
			all_check();
			break;
		// 목요일 선택/해제
		case R.id.thursday_group :
			if(thursday_Checkbox.isChecked()) {
				thursday_Checkbox.setChecked(false);
				day_of_week[3] = false;
			}
			else {
				thursday_Checkbox.setChecked(true);
				day_of_week[3] = true;
			}
			all_check();
			break;
		// 금요일 선택/해제
		case R.id.friday_group :
			if(friday_Checkbox.isChecked()) {
				friday_Checkbox.setChecked(false);
				day_of_week[4] = false;
			}
			else {
				friday_Checkbox.setChecked(true);
				day_of_week[4] = true;
			}
			all_check();
			break;
		// 토요일 선택/해제
		case R.id.saturday_group :
			if(saturday_Checkbox.isChecked()) {
				saturday_Checkbox.setChecked(false);
				day_of_week[5] = false;
			}
			else {
				saturday_Checkbox.setChecked(true);
				day_of_week[5] = true;
			}
			all_check();
			break;
		// 일요일 선택/해제
		case R.id.sunday_group :
			if(sunday_Checkbox.isChecked()) {
				sunday_Checkbox.setChecked(false);
				day_of_week[6] = false;
			}
			else {
				sunday_Checkbox.setChecked(true);
				day_of_week[6] = true;
			}
			all_check();
			break;
		// 선택된 요일 저장
		case R.id.save_btn :
			// Reuses the launching intent, so the result keeps the caller's extras, and
			// "day_of_week" is overwritten with the edited array.
			Intent intent = getIntent();
			intent.putExtra("day_of_week", day_of_week);
			// The result must be set before finish so the caller receives it in onActivityResult.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.check_all :
			Log.d(TAG,"check_all.isChecked() : " + check_all.isChecked());
			// By the time the listener runs, the CheckBox has already toggled, so isChecked gives
			// the state after the tap.
			if(check_all.isChecked()) {
				monday_Checkbox.setChecked(true);
				tuesday_Checkbox.setChecked(true);
				wednesday_Checkbox.setChecked(true);
				thursday_Checkbox.setChecked(true);
				friday_Checkbox.setChecked(true);
				saturday_Checkbox.setChecked(true);
				sunday_Checkbox.setChecked(true);
				day_of_week[0] = true;
				day_of_week[1] = true;
				day_of_week[2] = true;
				day_of_week[3] = true;
				day_of_week[4] = true;
				day_of_week[5] = true;
				day_of_week[6] = true;
			}
			else {
				// Clearing the select-all box clears every day; the earlier partial choice is not
				// restored.
				monday_Checkbox.setChecked(false);
				tuesday_Checkbox.setChecked(false);
				wednesday_Checkbox.setChecked(false);
				thursday_Checkbox.setChecked(false);
				friday_Checkbox.setChecked(false);
				saturday_Checkbox.setChecked(false);
				sunday_Checkbox.setChecked(false);
				day_of_week[0] = false;
				day_of_week[1] = false;
				day_of_week[2] = false;
				day_of_week[3] = false;
				day_of_week[4] = false;
				day_of_week[5] = false;
				day_of_week[6] = false;
			}
			break;
			
		}
	}
	/** all_check() : 일주일 전체 선택 여부 체크 */
	private void all_check() {
		// The box is checked only when every one of the seven days is set, and one unset day
		// unchecks it. This does not fire onClick.
		if(day_of_week[0] == true && day_of_week[1] == true && day_of_week[2] == true && 
				day_of_week[3] == true && day_of_week[4] == true && day_of_week[5] == true
				&& day_of_week[6] == true)
			check_all.setChecked(true);
		else
			check_all.setChecked(false);
	}
}
