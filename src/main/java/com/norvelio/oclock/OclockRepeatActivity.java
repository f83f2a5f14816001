/*
 * Lets the user switch each of 24 rows on or off and returns the choices as a boolean array to the
 * activity that started it. onCreate shows the layout, replaces the default array with the
 * "o_clock" boolean array extra from the launching intent, then calls init, which wires the views
 * and copies the array into the check views. After that, each row click flips one check view and
 * the matching array slot together, so the array and the screen stay equal. The save button puts
 * the array back into the same intent under "o_clock", sets it as the result with RESULT_OK and
 * closes the activity; this code sets no result on any other path.
 */
package com.norvelio.oclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.norvelio.stopwatch.R;

public class OclockRepeatActivity extends Activity implements
		View.OnClickListener {
	
	private final String TAG = OclockRepeatActivity.class.getSimpleName();
	private Button save_btn;
	
	/**
	 * Default of 24 false slots, one per row, with index N-1 for row N. onCreate overwrites this
	 * reference before any view reads it. Whatever array comes in must be non-null and have at
	 * least 24 entries, because init and onClick index slots 0 through 23 directly.
	 */
	private boolean[] o_clock = {false, false, false, false, 
								 false, false, false, false, 
								 false, false, false, false, 
								 false, false, false, false, 
								 false, false, false, false, 
								 false, false, false, false};
	
	/**
	 * Clickable row containers. Each one registers this activity as its click listener in init,
	 * and onClick tells the rows apart by the id of the clicked view. Row N maps to array slot
	 * N-1, so o_clock1_group toggles slot 0 and o_clock24_group toggles slot 23.
	 */
	private LinearLayout o_clock1_group;
	private LinearLayout o_clock2_group;
	private LinearLayout o_clock3_group;
	private LinearLayout o_clock4_group;
	private LinearLayout o_clock5_group;
	private LinearLayout o_clock6_group;
	private LinearLayout o_clock7_group;
	private LinearLayout o_clock8_group;
	private LinearLayout o_clock9_group;
	private LinearLayout o_clock10_group;
	private LinearLayout o_clock11_group;
	private LinearLayout o_clock12_group;
	private LinearLayout o_clock13_group;
	private LinearLayout o_clock14_group;
	private LinearLayout o_clock15_group;
	private LinearLayout o_clock16_group;
	private LinearLayout o_clock17_group;
	private LinearLayout o_clock18_group;
	private LinearLayout o_clock19_group;
	private LinearLayout o_clock20_group;
	private LinearLayout o_clock21_group;
	private LinearLayout o_clock22_group;
	private LinearLayout o_clock23_group;
	private LinearLayout o_clock24_group;
	/**
	 * Check marks that show each row's state. onClick reads the current mark before flipping it,
	 * so these views, not the array, decide which way a toggle goes. The two stay equal because
	 * every branch writes both. Row N maps to array slot N-1.
	 */
	private CheckedTextView o_clock1_Checkbox;
	private CheckedTextView o_clock2_Checkbox;
	private CheckedTextView o_clock3_Checkbox;
	private CheckedTextView o_clock4_Checkbox;
	private CheckedTextView o_clock5_Checkbox;
	private CheckedTextView o_clock6_Checkbox;
	private CheckedTextView o_clock7_Checkbox;
	private CheckedTextView o_clock8_Checkbox;
	private CheckedTextView o_clock9_Checkbox;
	private CheckedTextView o_clock10_Checkbox;
	private CheckedTextView o_clock11_Checkbox;
	private CheckedTextView o_clock12_Checkbox;
	private CheckedTextView o_clock13_Checkbox;
	private CheckedTextView o_clock14_Checkbox;
	private CheckedTextView o_clock15_Checkbox;
	private CheckedTextView o_clock16_Checkbox;
	private CheckedTextView o_clock17_Checkbox;
	private CheckedTextView o_clock18_Checkbox;
	private CheckedTextView o_clock19_Checkbox;
	private CheckedTextView o_clock20_Checkbox;
	private CheckedTextView o_clock21_Checkbox;
	private CheckedTextView o_clock22_Checkbox;
	private CheckedTextView o_clock23_Checkbox;
	private CheckedTextView o_clock24_Checkbox;
	
	/**
	 * setContentView has to run before init, because every findViewById in init looks in this
	 * layout. The extra has to be loaded before init too, because init copies the array into the
	 * check marks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oclock_repeat);

		// This replaces the default field, so the 24 falses never reach the screen. Whatever the
		// caller passed, including its length, is used as given, and init reads slots 0–23 from it
		// right away.
		o_clock = getIntent().getBooleanArrayExtra("o_clock");

		init();
	}
	
	/**
	 * Works in three passes that must stay in this order for the check marks: first the row groups
	 * and the save button get their click listeners, then the check views are looked up, then each
	 * check mark is set from its array slot. Setting a mark before its lookup would use a null
	 * field.
	 */
	private void init(){

		// Each row group is cast to LinearLayout and given this activity as its listener. A group
		// left out here would never reach onClick, so its slot could not change.
		o_clock1_group = (LinearLayout)this.findViewById(R.id.o_clock1_group);
		o_clock1_group.setOnClickListener(this);

		o_clock2_group = (LinearLayout)this.findViewById(R.id.o_clock2_group);
		o_clock2_group.setOnClickListener(this);
		
		o_clock3_group = (LinearLayout)this.findViewById(R.id.o_clock3_group);
		o_clock3_group.setOnClickListener(this);
		
		o_clock4_group = (LinearLayout)this.findViewById(R.id.o_clock4_group);
		o_clock4_group.setOnClickListener(this);
		
		o_clock5_group = (LinearLayout)this.findViewById(R.id.o_clock5_group);
		o_clock5_group.setOnClickListener(this);
		
		o_clock6_group = (LinearLayout)this.findViewById(R.id.o_clock6_group);
		o_clock6_group.setOnClickListener(this);
		
		o_clock7_group = (LinearLayout)this.findViewById(R.id.o_clock7_group);
		o_clock7_group.setOnClickListener(this);
		
		o_clock8_group = (LinearLayout)this.findViewById(R.id.o_clock8_group);
		o_clock8_group.setOnClickListener(this);
		
		o_clock9_group = (LinearLayout)this.findViewById(R.id.o_clock9_group);
		o_clock9_group.setOnClickListener(this);
		
		o_clock10_group = (LinearLayout)this.findViewById(R.id.o_clock10_group);
		o_clock10_group.setOnClickListener(this);
		
		o_clock11_group = (LinearLayout)this.findViewById(R.id.o_clock11_group);
		o_clock11_group.setOnClickListener(this);
		
		o_clock12_group = (LinearLayout)this.findViewById(R.id.o_clock12_group);
		o_clock12_group.setOnClickListener(this);
		
		o_clock13_group = (LinearLayout)this.findViewById(R.id.o_clock13_group);
		o_clock13_group.setOnClickListener(this);

		o_clock14_group = (LinearLayout)this.findViewById(R.id.o_clock14_group);
		o_clock14_group.setOnClickListener(this);
		
		o_clock15_group = (LinearLayout)this.findViewById(R.id.o_clock15_group);
		o_clock15_group.setOnClickListener(this);
		
		o_clock16_group = (LinearLayout)this.findViewById(R.id.o_clock16_group);
		o_clock16_group.setOnClickListener(this);
		
		o_clock17_group = (LinearLayout)this.findViewById(R.id.o_clock17_group);
		o_clock17_group.setOnClickListener(this);
		
		o_clock18_group = (LinearLayout)this.findViewById(R.id.o_clock18_group);
		o_clock18_group.setOnClickListener(this);
		
		o_clock19_group = (LinearLayout)this.findViewById(R.id.o_clock19_group);
		o_clock19_group.setOnClickListener(this);
		
		o_clock20_group = (LinearLayout)this.findViewById(R.id.o_clock20_group);
		o_clock20_group.setOnClickListener(this);
		
		o_clock21_group = (LinearLayout)this.findViewById(R.id.o_clock21_group);
		o_clock21_group.setOnClickListener(this);
		
		o_clock22_group = (LinearLayout)this.findViewById(R.id.o_clock22_group);
		o_clock22_group.setOnClickListener(this);
		
		o_clock23_group = (LinearLayout)this.findViewById(R.id.o_clock23_group);
		o_clock23_group.setOnClickListener(this);
		
		o_clock24_group = (LinearLayout)this.findViewById(R.id.o_clock24_group);
		o_clock24_group.setOnClickListener(this);

		// The save button shares the same listener as the rows. onClick tells it apart by its id
		// and treats it as the only exit that returns the array.
		save_btn = (Button)this.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		// Looks up the 24 check views one after another. Each one must be found before its
		// setChecked call below.
		o_clock1_Checkbox = (CheckedTextView) findViewById(R.id.o_clock1_Checkbox);
		o_clock2_Checkbox = (CheckedTextView) findViewById(R.id.o_clock2_Checkbox);
		o_clock3_Checkbox = (CheckedTextView) findViewById(R.id.o_clock3_Checkbox);
		o_clock4_Checkbox = (CheckedTextView) findViewById(R.id.o_clock4_Checkbox);
		o_clock5_Checkbox = (CheckedTextView) findViewById(R.id.o_clock5_Checkbox);
		o_clock6_Checkbox = (CheckedTextView) findViewById(R.id.o_clock6_Checkbox);
		o_clock7_Checkbox = (CheckedTextView) findViewById(R.id.o_clock7_Checkbox);
		o_clock8_Checkbox = (CheckedTextView) findViewById(R.id.o_clock8_Checkbox);
		o_clock9_Checkbox = (CheckedTextView) findViewById(R.id.o_clock9_Checkbox);
		o_clock10_Checkbox = (CheckedTextView) findViewById(R.id.o_clock10_Checkbox);
		o_clock11_Checkbox = (CheckedTextView) findViewById(R.id.o_clock11_Checkbox);
		o_clock12_Checkbox = (CheckedTextView) findViewById(R.id.o_clock12_Checkbox);
		o_clock13_Checkbox = (CheckedTextView) findViewById(R.id.o_clock13_Checkbox);
		o_clock14_Checkbox = (CheckedTextView) findViewById(R.id.o_clock14_Checkbox);
		o_clock15_Checkbox = (CheckedTextView) findViewById(R.id.o_clock15_Checkbox);
		o_clock16_Checkbox = (CheckedTextView) findViewById(R.id.o_clock16_Checkbox);
		o_clock17_Checkbox = (CheckedTextView) findViewById(R.id.o_clock17_Checkbox);
		o_clock18_Checkbox = (CheckedTextView) findViewById(R.id.o_clock18_Checkbox);
		o_clock19_Checkbox = (CheckedTextView) findViewById(R.id.o_clock19_Checkbox);
		o_clock20_Checkbox = (CheckedTextView) findViewById(R.id.o_clock20_Checkbox);
		o_clock21_Checkbox = (CheckedTextView) findViewById(R.id.o_clock21_Checkbox);
		o_clock22_Checkbox = (CheckedTextView) findViewById(R.id.o_clock22_Checkbox);
		o_clock23_Checkbox = (CheckedTextView) findViewById(R.id.o_clock23_Checkbox);
		o_clock24_Checkbox = (CheckedTextView) findViewById(R.id.o_clock24_Checkbox);
		
		// Copies the incoming state onto the screen slot by slot, with slot N-1 going to row N.
		// For example, if o_clock[4] arrived true, o_clock5_Checkbox starts checked, and the first
		// tap on o_clock5_group clears it.
		o_clock1_Checkbox.setChecked(o_clock[0]);
		o_clock2_Checkbox.setChecked(o_clock[1]);
		o_clock3_Checkbox.setChecked(o_clock[2]);
		o_clock4_Checkbox.setChecked(o_clock[3]);
		o_clock5_Checkbox.setChecked(o_clock[4]);
		o_clock6_Checkbox.setChecked(o_clock[5]);
		o_clock7_Checkbox.setChecked(o_clock[6]);
		o_clock8_Checkbox.setChecked(o_clock[7]);
		o_clock9_Checkbox.setChecked(o_clock[8]);
		o_clock10_Checkbox.setChecked(o_clock[9]);
		o_clock11_Checkbox.setChecked(o_clock[10]);
		o_clock12_Checkbox.setChecked(o_clock[11]);
		o_clock13_Checkbox.setChecked(o_clock[12]);
		o_clock14_Checkbox.setChecked(o_clock[13]);
		o_clock15_Checkbox.setChecked(o_clock[14]);
		o_clock16_Checkbox.setChecked(o_clock[15]);
		o_clock17_Checkbox.setChecked(o_clock[16]);
		o_clock18_Checkbox.setChecked(o_clock[17]);
		o_clock19_Checkbox.setChecked(o_clock[18]);
		o_clock20_Checkbox.setChecked(o_clock[19]);
		o_clock21_Checkbox.setChecked(o_clock[20]);
		o_clock22_Checkbox.setChecked(o_clock[21]);
		o_clock23_Checkbox.setChecked(o_clock[22]);
		o_clock24_Checkbox.setChecked(o_clock[23]);

	}
	
	/**
	 * Picks the branch by the clicked view's id. A row branch flips one check mark and its slot,
	 * and the save branch returns the whole array. Ids that match no case fall through to default
	 * and change nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o_clock1_group:
			// The toggle keys off the check mark's current state and then writes the opposite
			// value to both the view and the slot. Starting from checked, one tap gives unchecked
			// and o_clock[0] = false, and a second tap gives checked and true again.
			if (o_clock1_Checkbox.isChecked()) {
				o_clock1_Checkbox.setChecked(false);
				o_clock[0] = false;
			} else {
				o_clock1_Checkbox.setChecked(true);
				o_clock[0] = true;
			}
			break;
			// Same toggle for row 2, against slot 1. Every row case below follows this pattern,
			// with slot = row number − 1, so a new row needs its group id, its check view and its
			// slot to line up.
			case R.id.o_clock2_group:
				if (o_clock2_Checkbox.isChecked()) {
					o_clock2_Checkbox.setChecked(false);
					o_clock[1] = false;
				} else {
					o_clock2_Checkbox.setChecked(true);
					o_clock[1] = true;
				}
				break;
			case R.id.o_clock3_group:
				if (o_clock3_Checkbox.isChecked()) {
					o_clock3_Checkbox.setChecked(false);
					o_clock[2] = false;
				} else {
					o_clock3_Checkbox.setChecked(true);
					o_clock[2] = true;
				}
				break;
			case R.id.o_clock4_group:
				if (o_clock4_Checkbox.isChecked()) {
					o_clock4_Checkbox.setChecked(false);
					o_clock[3] = false;
				} else {
					o_clock4_Checkbox.setChecked(true);
					o_clock[3] = true;
				}
				break;
			case R.id.o_clock5_group:
				if (o_clock5_Checkbox.isChecked()) {
					o_clock5_Checkbox.setChecked(false);
					o_clock[4] = false;
				} else {
					o_clock5_Checkbox.setChecked(true);
					o_clock[4] = true;
				}
				break;
			// Row 6 toggles slot 5. The view and the slot are written in the same branch, so
			// neither can lag behind the other.
			case R.id.o_clock6_group:
				if (o_clock6_Checkbox.isChecked()) {
					o_clock6_Checkbox.setChecked(false);
					o_clock[5] = false;
				} else {
					o_clock6_Checkbox.setChecked(true);
					o_clock[5] = true;
				}
				break;
			case R.id.o_clock7_group:
				if (o_clock7_Checkbox.isChecked()) {
					o_clock7_Checkbox.setChecked(false);
					o_clock[6] = false;
				} else {
					o_clock7_Checkbox.setChecked(true);
					o_clock[6] = true;
				}
				break;
			case R.id.o_clock8_group:
				if (o_clock8_Checkbox.isChecked()) {
					o_clock8_Checkbox.setChecked(false);
					o_clock[7] = false;
				} else {
					o_clock8_Checkbox.setChecked(true);
					o_clock[7] = true;
				}
				break;
			case R.id.o_clock9_group:
				if (o_clock9_Checkbox.isChecked()) {
					o_clock9_Checkbox.setChecked(false);
					o_clock[8] = false;
				} else {
					o_clock9_Checkbox.setChecked(true);
					o_clock[8] = true;
				}
				break;
			case R.id.o_clock10_group:
				if (o_clock10_Checkbox.isChecked()) {
					o_clock10_Checkbox.setChecked(false);
					o_clock[9] = false;
				} else {
					o_clock10_Checkbox.setChecked(true);
					o_clock[9] = true;
				}
				break;
			case R.id.o_clock11_group:
				if (o_clock11_Checkbox.isChecked()) {
					o_clock11_Checkbox.setChecked(false);
					o_clock[10] = false;
				} else {
					o_clock11_Checkbox.setChecked(true);
					o_clock[10] = true;
				}
				break;
			case R.id.o_clock12_group:
				if (o_clock12_Checkbox.isChecked()) {
					o_clock12_Checkbox.setChecked(false);
					o_clock[11] = false;
				} else {
					o_clock12_Checkbox.setChecked(true);
					o_clock[11] = true;
				}
				break;
			case R.id.o_clock13_group:
				if (o_clock13_Checkbox.isChecked()) {
					o_clock13_Checkbox.setChecked(false);
					o_clock[12] = false;
				} else {
					o_clock13_Checkbox.setChecked(true);
					o_clock[12] = true;
				}
				break;
			// Row 14 toggles slot 13. An index off by one here would save a different row's state
			// than the one shown on screen.
			case R.id.o_clock14_group:
				if (o_clock14_Checkbox.isChecked()) {
					o_clock14_Checkbox.setChecked(false);
					o_clock[13] = false;
				} else {
					o_clock14_Checkbox.setChecked(true);
					o_clock[13] = true;
				}
				break;
			case R.id.o_clock15_group:
				if (o_clock15_Checkbox.isChecked()) {
					o_clock15_Checkbox.setChecked(false);
					o_clock[14] = false;
				} else {
					o_clock15_Checkbox.setChecked(true);
					o_clock[14] = true;
				}
				break;
			case R.id.o_clock16_group:
				if (o_clock16_Checkbox.isChecked()) {
					o_clock16_Checkbox.setChecked(false);
					o_clock[15] = false;
				} else {
					o_clock16_Checkbox.setChecked(true);
					o_clock[15] = true;
				}
				break;
			case R.id.o_clock17_group:
				if (o_clock17_Checkbox.isChecked()) {
					o_clock17_Checkbox.setChecked(false);
					o_clock[16] = false;
				} else {
					o_clock17_Checkbox.setChecked(true);
					o_clock[16] = true;
				}
				break;
			case R.id.o_clock18_group:
				if (o_clock18_Checkbox.isChecked()) {
					o_clock18_Checkbox.setChecked(false);
					o_clock[17] = false;
				} else {
					o_clock18_Checkbox.setChecked(true);
					o_clock[17] = true;
				}
				break;
			case R.id.o_clock19_group:
				if (o_clock19_Checkbox.isChecked()) {
					o_clock19_Checkbox.setChecked(false);
					o_clock[18] = false;
				} else {
					o_clock19_Checkbox.setChecked(true);
					o_clock[18] = true;
				}
				break;
			case R.id.o_clock20_group:
				if (o_clock20_Checkbox.isChecked()) {
					o_clock20_Checkbox.setChecked(false);
					o_clock[19] = false;
				} else {
					o_clock20_Checkbox.setChecked(true);
					o_clock[19] = true;
				}
				break;
			case R.id.o_clock21_group:
				if (o_clock21_Checkbox.isChecked()) {
					o_clock21_Checkbox.setChecked(false);
					o_clock[20] = false;
				} else {
					o_clock21_Checkbox.setChecked(true);
					o_clock[20] = true;
				}
				break;
			case R.id.o_clock22_group:
				if (o_clock22_Checkbox.isChecked()) {
					o_clock22_Checkbox.setChecked(false);
					o_clock[21] = false;
				} else {
					o_clock22_Checkbox.setChecked(true);
					o_clock[21] = true;
				}
				break;
			case R.id.o_clock23_group:
				if (o_clock23_Checkbox.isChecked()) {
					o_clock23_Checkbox.setChecked(false);
					o_clock[22] = false;
				} else {
					o_clock23_Checkbox.setChecked(true);
					o_clock[22] = true;
				}
				break;
			// The last row, 24, toggles slot 23, the highest index. This is why the array must
			// hold at least 24 entries.
			case R.id.o_clock24_group:
				if (o_clock24_Checkbox.isChecked()) {
					o_clock24_Checkbox.setChecked(false);
					o_clock[23] = false;
				} else {
					o_clock24_Checkbox.setChecked(true);
					o_clock[23] = true;
				}
				break;
			// Save returns the array as it stands after all toggles, including rows the user never
			// touched, which keep their incoming values.
			case R.id.save_btn:
				// Reuses the launching intent, so any other extras it carried go back to the
				// caller unchanged. putExtra replaces the earlier "o_clock" value with the current
				// array.
				Intent intent = getIntent();
				intent.putExtra("o_clock", o_clock);
				// The result is set before finish, so the caller sees RESULT_OK with this intent.
				// Closing any other way leaves no result set by this code.
				setResult(RESULT_OK, intent);
				finish();
				break;
		// Clicks from views with other ids are ignored here.
		default:
			break;
		}
		
	}

}
