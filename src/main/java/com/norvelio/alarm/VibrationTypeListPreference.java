package com.norvelio.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

/**
 * ListPreference whose dialog previews each vibration pattern on selection. It also stores the
 * chosen index under "vibrate_type" in its own "alarm_vibrate_type" preferences file.
 */
public class VibrationTypeListPreference extends ListPreference implements VibrateType {
	private static final String TAG = "VibrationTypeListPreference";
	private static final String VIBRATION = "alarm_vibrate_type";
	private static final String VIBRATE_TYPE = "vibrate_type";
	public static String getTag() {
		return VibrationTypeListPreference.TAG;
	}
	private int mClickedDialogEntryIndex;
	private CharSequence[] mEntryValues;
	private Vibrator mVib = null;
	@SuppressWarnings("unused")
	private Context mContext;
	private int imsiVibrate = 0;
	/**
	 * Static, and set by either constructor. The static save and load methods
	 * therefore need such an instance created first, and each later instance replaces these
	 * fields.
	 */
	private static SharedPreferences mSharedPreferences;
	private static Editor mEditor;
	public VibrationTypeListPreference(Context context) {
		this(context, null);
	}
	
	public VibrationTypeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEntryValues = getEntryValues();
        //진동을 위해 Vibrator 클래스의 객체를 얻음
		mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mSharedPreferences = context.getSharedPreferences(VIBRATION, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
    }
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Each opening starts from the saved type, the row shown checked, so OK without a tap
		// keeps it and a choice from a cancelled opening is not carried over.
		mClickedDialogEntryIndex = imsiVibrate = loadVibrateTypePreferences();
		// 취소버튼을 눌렀을때 동작에 대한 리스너
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mVib.cancel();
			}
		});
		
		// OK버튼을 눌렀을때 동작에 대한 리스너
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/** Vibrator 객체 Off */
				mVib.cancel();
				/** 진동 값 저장 */
				saveVibratePreferences(imsiVibrate);
				// ListPreference 해당 부분
				if(mClickedDialogEntryIndex >= 0 && mEntryValues != null) {
					// ListPreference에 저장할 값을 얻음
					String value = mEntryValues[mClickedDialogEntryIndex].toString();
	                // The vibrate type is saved before this check. If the listener refuses the
	                // value, the ListPreference value stays unchanged while the new type remains
	                // stored.
	                if(callChangeListener(value))
	                    setValue(value); // ListPrefrerence에 저장
				}
			}
		});
		// 항목을 선택했을때 발생하는 이벤트 리스너
		builder.setSingleChoiceItems(getEntries(), loadVibrateTypePreferences(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the entry index. Indices 0 to 4 play vib_patten0 to vib_patten4 with
				// repeat index 0, so the pattern loops until cancel(). Any other index plays
				// nothing. The dialog opens with the saved vibrate type checked, not the
				// ListPreference value.
				mClickedDialogEntryIndex = which;
				imsiVibrate = which;
				if(which == 0) {
					 Log.i(TAG,"vib_patten0");
					 mVib.vibrate(vib_patten0, 0);
				}
				
				if (which == 1) {
					 Log.i(TAG,"vib_patten1");
					 mVib.vibrate(vib_patten1, 0);
				} else if (which == 2) {
					 Log.i(TAG,"vib_patten2");
					 mVib.vibrate(vib_patten2, 0);
				}
				else if (which == 3) {
					 Log.i(TAG,"vib_patten3");
					 mVib.vibrate(vib_patten3, 0);
				} else if (which == 4) {
					 Log.i(TAG,"vib_patten4");
					 mVib.vibrate(vib_patten4, 0);
				}
			}
		});
	}
	@Override
	protected Parcelable onSaveInstanceState() {
		// Stops the looping preview when state is saved, so it does not outlive the dialog.
		mVib.cancel();
		return super.onSaveInstanceState();
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		mVib.cancel();
		super.onDialogClosed(positiveResult);
	}
	
	/**
	 * commit() writes synchronously before returning.
	 */
	public static void saveVibratePreferences(int vibrate_type) {
		mEditor.putInt(VIBRATE_TYPE, vibrate_type);
		mEditor.commit();
	}
	
	/**
	 * Returns 0 when nothing has been saved, the same as VIBRATE_DEFAULT.
	 */
	public static int loadVibrateTypePreferences() {
		return mSharedPreferences.getInt(VIBRATE_TYPE, 0);
	}
}
