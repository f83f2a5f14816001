/*
 * Builds one month-grid cell for each entry of dates. An empty string is a padding cell; any other
 * entry is a day number in ScheduleMain.YEAR and ScheduleMain.MONTH. The constructor reads the
 * text sizes and the work/off cycle from Shared, and builds lookup maps for solar terms,
 * anniversaries and foundation days in 2016 and 2017. getView colours the cell, sets a lunar label
 * that depends on the language, and overlays any map entry for that date. It then calls
 * getSchaduleList, which queries the SCHEDULE table and writes titles into the holder that getView
 * has just bound through the shared viewHolder field.
 */
package com.norvelio.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;
import com.norvelio.util.Shared;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter{

	private final String TAG = "CalendarAdapter";

	/**
	 * Keys into Shared; the same keys are read again in getView, so renaming one splits the stored
	 * value.
	 */
	private final String DAY_TEXT_SIZE = "day_text_size",
			LUNAR_TEXT_SIZE = "lunar_text_size",
			ANNIVERSARY_TEXT_SIZE = "anniversary_text_size",
			BASE_WORK_DAY = "base_work_day",
			SET_WORK_DAY_CHECK = "set_work_day_check",
			WORK_DAY = "work_day",
			CLOSE_DAY = "close_day";
	
	private Context mContext;
	private LayoutInflater mInflater;
	public String[] dates;
	/**
	 * position % 7 gives the grid column: column 0 is drawn red and column 6 blue.
	 */
	private int countColumn = 7;
	private final int COLOR_5A = Color.parseColor("#5a5a5a");
	private final int COLOR_BLACK = Color.parseColor("#000000");

	/**
	 * Holds the holder of the cell getView is currently binding. getSchaduleList writes into it,
	 * so it is only meaningful during a getView call.
	 */
	private ViewHolder viewHolder = null;
	private Shared mShared;

	/**
	 * First day of the work/off cycle that isWorkDay counts from.
	 */
	Calendar base_cal;
	private Locale current_locale = Locale.getDefault();
	/**
	 * Lengths in days of the work phase and the off phase of the cycle; both default to 1.
	 */
	int work_day, close_day;

	private String language = "";
	private String[] solar_term1_2016 = new String[]{},
			solar_term1_2017 = new String[]{},
			solar_term_value_1 = new String[]{},
			anniversary_key_2016 = new String[]{},
			anniversary_key_2017 = new String[]{},
			anniversary_value_2016 = new String[]{},
			anniversary_value_2017 = new String[]{},
			foundation_key_2016 = new String[]{},
			foundation_key_2017 = new String[]{},
			foundation_value_2016 = new String[]{},
			foundation_value_2017 = new String[]{};

	/**
	 * Keys must be "yyyy.MM.dd" strings, zero-padded, because getView looks them up with a key
	 * built that way.
	 */
	Map mSolar_term1_2016, mAnniversary_key_2016, mSolar_term1_2017, mAnniversary_key_2017, mFoundation_key_2016, mFoundation_key_2017;

	public CalendarAdapter(Context context, int textResource, String[] dates) {
		work_day = 1;
		close_day = 1;
		mContext = context;
		this.dates = dates;

		mInflater = LayoutInflater.from(context);
		mShared = new Shared(context);

		// Each size is read with its default and written back, so the key exists in Shared from
		// the first run on.
		mShared.setString(DAY_TEXT_SIZE, mShared.getString(DAY_TEXT_SIZE, "14.0"));
		mShared.setString(LUNAR_TEXT_SIZE, mShared.getString(LUNAR_TEXT_SIZE, "8.0"));
		mShared.setString(ANNIVERSARY_TEXT_SIZE, mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0"));
		
		base_cal = Calendar.getInstance();
		
		// The stored value is "year.month.day" with a 1-based month, e.g. "2016.3.5" sets YEAR
		// 2016, MONTH 2, DATE 5. An empty value starts the cycle today. The time of day stays
		// whatever getInstance returned.
		String base_date_date = mShared.getString(BASE_WORK_DAY, "");

		if(base_date_date.equals("")) {
			base_cal.set(Calendar.YEAR, CalendarUtil.getCurrentYear());
			base_cal.set(Calendar.MONTH, CalendarUtil.getCurrentMonth()-1);
			base_cal.set(Calendar.DATE, CalendarUtil.getCurrentDate());
		}else {
			base_cal.set(Calendar.YEAR, Integer.parseInt(base_date_date.split("\\.")[0]));
			base_cal.set(Calendar.MONTH, Integer.parseInt(base_date_date.split("\\.")[1])-1);
			base_cal.set(Calendar.DATE, Integer.parseInt(base_date_date.split("\\.")[2]));
		}

		language = current_locale.getLanguage();
		// The stored cycle lengths must be integer strings, or parseInt throws here.
		work_day = Integer.parseInt(mShared.getString(WORK_DAY, "1"));
		close_day = Integer.parseInt(mShared.getString(CLOSE_DAY, "1"));

		solar_term1_2016 = mContext.getResources().getStringArray(R.array.solar_term1_2016);
		solar_term1_2017 = mContext.getResources().getStringArray(R.array.solar_term1_2017);
		solar_term_value_1 = mContext.getResources().getStringArray(R.array.solar_term_value_1);
		
		anniversary_key_2016 = mContext.getResources().getStringArray(R.array.anniversary_key_2016);
		anniversary_key_2017 = mContext.getResources().getStringArray(R.array.anniversary_key_2017);
		anniversary_value_2016 = mContext.getResources().getStringArray(R.array.anniversary_value_2016);
		anniversary_value_2017 = mContext.getResources().getStringArray(R.array.anniversary_value_2017);
		
		foundation_key_2016 = mContext.getResources().getStringArray(R.array.foundation_2016);
		foundation_key_2017 = mContext.getResources().getStringArray(R.array.foundation_2017);
		foundation_value_2016 = mContext.getResources().getStringArray(R.array.foundation_value1_2016);
		foundation_value_2017 = mContext.getResources().getStringArray(R.array.foundation_value1_2017);
		
		mSolar_term1_2016 = new HashMap();
		mAnniversary_key_2016 = new HashMap();
		mSolar_term1_2017 = new HashMap();
		mAnniversary_key_2017 = new HashMap();
		mFoundation_key_2016 = new HashMap();
		mFoundation_key_2017 = new HashMap();


		// The same index reads solar_term1_2017 and solar_term_value_1, so both must be at least
		// as long as solar_term1_2016. Both years share one list of names.
		for(int i=0;i<solar_term1_2016.length;i++) {
			mSolar_term1_2016.put(solar_term1_2016[i], solar_term_value_1[i]);
			mSolar_term1_2017.put(solar_term1_2017[i], solar_term_value_1[i]);
		}
		
		// The loop runs over the longer key array and adds entries from the shorter one only while
		// i is in range. Each value array must be as long as its key array. A repeated key keeps
		// the value put last.
		if(anniversary_key_2016.length >= anniversary_key_2017.length) {
			for(int i=0;i<anniversary_key_2016.length;i++) {
				mAnniversary_key_2016.put(anniversary_key_2016[i], anniversary_value_2016[i]);
				
				if(anniversary_key_2017.length > i) {
					mAnniversary_key_2017.put(anniversary_key_2017[i], anniversary_value_2017[i]);
				}
			}
		} else {
			for(int i=0;i<anniversary_key_2017.length;i++) {
				mAnniversary_key_2017.put(anniversary_key_2017[i], anniversary_value_2017[i]);
				
				if(anniversary_key_2016.length > i) {
					mAnniversary_key_2016.put(anniversary_key_2016[i], anniversary_value_2016[i]);
				}
			}
		}

		// Same pairing as for anniversaries, applied to the foundation arrays.
		if(foundation_key_2016.length >= foundation_key_2017.length) {
			for(int i=0;i<foundation_key_2016.length;i++) {
				mFoundation_key_2016.put(foundation_key_2016[i], foundation_value_2016[i]);
				
				if(foundation_key_2017.length > i) {
					mFoundation_key_2017.put(foundation_key_2017[i], foundation_value_2017[i]);
				}
			}
		} else {
			for(int i=0;i<foundation_key_2017.length;i++) {
				mFoundation_key_2017.put(foundation_key_2017[i], foundation_value_2017[i]);
				
				if(foundation_key_2016.length > i) {
					mFoundation_key_2016.put(foundation_key_2016[i], foundation_value_2016[i]);
				}
			}
		}

	}

	public int getCount() {
		return dates.length;
	}

	public Object getItem(int position) {
		return dates[position];
	}

	public long getItemId(int position) {
		return position;

	}
	
	class ViewHolder {

		public TextView day;
		public TextView lunar_day;
		public TextView item1;
		public TextView item2;
		public TextView item3;
		public TextView etc;
		public AbsListView.LayoutParams params;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Text sizes and row height are applied only when a cell is inflated. A recycled cell
		// keeps the sizes it was built with.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.schedule_item, null);

			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.lunar_day = (TextView) convertView.findViewById(R.id.lunar_day);
			viewHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
			viewHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
			viewHolder.item3 = (TextView) convertView.findViewById(R.id.item3);
			viewHolder.etc = (TextView) convertView.findViewById(R.id.etc);

			viewHolder.day.setTextSize(Float.parseFloat(mShared.getString(DAY_TEXT_SIZE, "14.0")));
			viewHolder.lunar_day.setTextSize(Float.parseFloat(mShared.getString(LUNAR_TEXT_SIZE, "8.0")));
			viewHolder.item1.setTextSize(Float.parseFloat(mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0")));
			viewHolder.item2.setTextSize(Float.parseFloat(mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0")));
			viewHolder.item3.setTextSize(Float.parseFloat(mShared.getString(ANNIVERSARY_TEXT_SIZE, "8.0")));

			// The row height is chosen from the screen height: 2560 or more gives 315, above 1280
			// gives 210, above 1184 gives 140, and anything lower keeps the layout's own height.
			// For example, a height of 1920 gives 210.
			if(ScheduleMain.height >= 2560) {
				viewHolder.params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 315);
				convertView.setLayoutParams(viewHolder.params);
			} else if(ScheduleMain.height > 1280){
				viewHolder.params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 210);
				convertView.setLayoutParams(viewHolder.params);
			} else if(ScheduleMain.height > 1184){
				viewHolder.params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140);
				convertView.setLayoutParams(viewHolder.params);
			}

			convertView.setPadding(2, 2, 2, 2);

			convertView.setTag(viewHolder);

		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The background and all texts are reset first, because a recycled cell still shows the
		// previous date's colour and items.
		convertView.setBackgroundColor(Color.WHITE);
		
		int columnIndex = position % countColumn;
		viewHolder.day.setText(dates[position]);

		viewHolder.lunar_day.setText("");
		viewHolder.item1.setText("");
		viewHolder.item2.setText("");
		viewHolder.item3.setText("");
		viewHolder.etc.setText("");

		// Padding cells stop here, showing only the blank day text.
		if(!dates[position].equals("")) {
			
			int year = ScheduleMain.YEAR;
			int month = ScheduleMain.MONTH;
			int current_date = Integer.parseInt(dates[position]);

			// Each later setBackgroundColor call replaces the earlier one, so the selected date
			// beats today and today beats a work day.
			if(mShared.getBoolean(SET_WORK_DAY_CHECK, false) && isWorkDay(year, month, current_date)) {
				convertView.setBackgroundColor(Color.parseColor("#A2F5E6"));
			}
			
			if(CalendarUtil.getCurrentYear() == year	// 현재 날짜 색상
					&& CalendarUtil.getCurrentMonth() == month
					&& CalendarUtil.getCurrentDate() == current_date) 
			{
				convertView.setBackgroundColor(Color.parseColor("#BEEFFF"));
			}

			if(year == ScheduleMain.CLICK_YEAR	// 선택 날짜 색상
					&& month == ScheduleMain.CLICK_MONTH
					&& ScheduleMain.CLICK_DATE == current_date) 
			{
				convertView.setBackgroundColor(Color.parseColor("#FFFF96"));
			}

			// Padding cells skip this, so their day colour is whatever the recycled view last had.
			switch(columnIndex) {
			case 0:
				viewHolder.day.setTextColor(Color.RED);
				break;
			case 6:
				viewHolder.day.setTextColor(Color.parseColor("#32B8FF"));
				break;
			default:
				viewHolder.day.setTextColor(Color.BLACK);
				break;
			}

			// 음력 ------------------------------------------
			
			if(language.toString().equals("ko")) {	// 한국버전
				// For ko, years from 2016 on are converted with LunarCn and earlier years with
				// LunarKr. Languages other than ko and zh get no lunar label.
				String l_str_kr = "";
				
				if(year >= 2016) {
					Calendar cal1 = Calendar.getInstance();
					cal1.set(Calendar.YEAR, year);
					cal1.set(Calendar.MONTH, month - 1);
					cal1.set(Calendar.DATE, current_date);

					LunarCn lunar = new LunarCn(cal1, false);
					l_str_kr = lunar.toString();
				} else {
					l_str_kr = LunarKr.getLunal(year, month, current_date, false);
				}
				
				viewHolder.lunar_day.setText(l_str_kr);
				viewHolder.lunar_day.setTextColor(Color.parseColor("#64CD3C"));
			} else if(language.toString().equals("zh")) {	// 중국버전

				Calendar cal1 = Calendar.getInstance();
				cal1.set(Calendar.YEAR, year);
				cal1.set(Calendar.MONTH, month - 1);
				cal1.set(Calendar.DATE, current_date);

				LunarCn lunar = new LunarCn(cal1, false);
				String l_str_cn = lunar.toString();

				viewHolder.lunar_day.setText(l_str_cn);
				viewHolder.lunar_day.setTextColor(Color.parseColor("#64CD3C"));
			} else {
				viewHolder.lunar_day.setText("");
			}
			
			// These build the map key, zero-padded. For example, 2017, 11 and 7 give "2017.11.07".
			String s_year = "" + year;
			String s_month = "";
			String s_day = "";

			if(month > 9) {
				s_month = month + "";
			} else {
				s_month = "0" + month;
			}

			if(current_date > 9) {
				s_day = current_date + "";
			} else {
				s_day = "0" + current_date;
			}

			String hap = s_year + "." + s_month + "." + s_day;

			viewHolder.item1.setTextColor(COLOR_5A);

			// Foundation text goes into item1 in grey. Only 2016 and 2017 have maps, so other
			// years show nothing here.
			if(s_year.equals("2016")) {	// 2016년
				String str_value = (String) mFoundation_key_2016.get(hap);
				
				if(str_value != null) {
					viewHolder.item1.setText(str_value);
				}
			} else if(s_year.equals("2017")) {	// 2017년
				String str_value = (String) mFoundation_key_2017.get(hap);
				
				if(str_value != null) {
					viewHolder.item1.setText(str_value);
				}
			}

			// An anniversary written below replaces any foundation text in item1, and a solar term
			// replaces the lunar label. This flag records whether item1 now holds an anniversary.
			boolean anniversary = false;

			if(s_year.equals("2016")) {	// 2016년
				String str_value = (String) mSolar_term1_2016.get(hap);
				
				if(str_value != null) {
					viewHolder.lunar_day.setText(str_value);
					viewHolder.lunar_day.setTextColor(Color.parseColor("#F88EF4"));
				}
				
				String str_value1 = (String) mAnniversary_key_2016.get(hap);
				
				if(str_value1 != null) {
					viewHolder.item1.setText(str_value1);
					
					if(language.toString().equals("ko")) {
						viewHolder.item1.setTextColor(Color.RED);
					} else if(language.toString().equals("zh")) {
						viewHolder.item1.setTextColor(Color.parseColor("#828282"));
					}
					
					anniversary = true;
				}

			} else if(s_year.equals("2017")) {	// 2017년
				String str_value = (String) mSolar_term1_2017.get(hap);
				
				if(str_value != null) {
					viewHolder.lunar_day.setText(str_value);
					viewHolder.lunar_day.setTextColor(Color.parseColor("#F88EF4"));
				}
				
				String str_value1 = (String) mAnniversary_key_2017.get(hap);
				
				if(str_value1 != null) {
					viewHolder.item1.setText(str_value1);
					
					if(language.toString().equals("ko")) {
						viewHolder.item1.setTextColor(Color.RED);
					} else if(language.toString().equals("zh")) {
						viewHolder.item1.setTextColor(Color.parseColor("#828282"));
					}
					
					anniversary = true;
				}

				
			}

			// For ko, an anniversary turns the day number red, overriding the column colour chosen
			// above.
			if(anniversary == true && language.toString().equals("ko")) {
				viewHolder.day.setTextColor(Color.RED);
			}
			
			// This key is zero-padded, e.g. 2016, 3, 5 gives "20160305". It must match
			// s_solar_date as stored.
			getSchaduleList(s_year+s_month+s_day);
		}

		return convertView;
	}

	/**
	 * The day count since base_cal is taken modulo the cycle length, plus one, which gives a
	 * position from 1 up to the cycle length. Positions up to work_day count as work days. For
	 * example, with work_day 2, close_day 1 and base 2016.03.01, the 4th gives 3 % 3 + 1 = 1, a
	 * work day, while the 3rd gives 2 % 3 + 1 = 3, an off day. If work_day plus close_day is zero,
	 * the modulo throws ArithmeticException.
	 */
	public boolean isWorkDay(int t_year, int t_month, int t_date) {	// 근무일/휴무일 주기로 근무일 계산
		boolean result = false;
		
		Calendar today_cal = Calendar.getInstance();

		today_cal.set(Calendar.YEAR, t_year);
		today_cal.set(Calendar.MONTH, t_month - 1);
		today_cal.set(Calendar.DATE, t_date);

		// Both calendars carry a time of day, and dividing the millisecond difference truncates it
		// to whole seconds and then whole days.
		long gap = (today_cal.getTimeInMillis() - base_cal.getTimeInMillis()) / 1000;
		if(gap < 0) {	// 기준 날짜 보다 앞날일 경우 근무일 아님
			return result;
		}

		long daytime = gap / (60 * 60 *24);

		long remainder = daytime % (work_day + close_day) + 1;	// 설정한 근무일, 휴무일 계산

		if(remainder <= work_day && remainder > 0) {
			result = true;
		}

		return result;
	}
	
	/**
	 * date is passed under the key "date", which matches the #date# placeholder in the query.
	 */
	public void getSchaduleList(String date) {
		
		HashMap<String, String> hap = new HashMap<String, String>();
		hap.put("date", date);
		
		String sql = "SELECT * FROM SCHEDULE WHERE s_solar_date = #date# ORDER BY s_solar_date ASC";

		List<HashMap<String, String>> list = DBUtil.getInstance(mContext).qeuryForList(sql, hap);

		try {
			List<HashMap<String, String>> list1 = list;
			// If item1 already holds foundation or anniversary text, schedule titles start at
			// item2 instead of item1.
			boolean item_kong = viewHolder.item1.getText().equals("") ? true : false;	// item1 빈칸여부 확인
			
			if(list1 != null && list1.size() > 0) {

				// At most the first three rows are examined, and each row is placed only if its
				// s_solar_date equals the requested key.
				for(int i=0;i<list1.size() && i <= 2;i++) {
					HashMap<String, String> result = list1.get(i);

					if(date.equals(result.get("s_solar_date"))) {

						// On screens exactly 480 wide, titles use item1 and item2 and item3 holds
						// the overflow count. Other screens use item1 to item3 for titles and etc
						// for the count. Because of that, a third row never shows a title on a
						// 480-wide screen.
						if(ScheduleMain.width == 480) {
							if(item_kong) {	//item1 빈칸이 있는지
								if(i == 0) {
									viewHolder.item1.setText(result.get("s_title"));
									viewHolder.item1.setTextColor(COLOR_BLACK);	// 기본 일정 색상
								} else if(i == 1) {
									viewHolder.item2.setText(result.get("s_title"));
									viewHolder.item2.setTextColor(COLOR_BLACK);
								}
							} else {
								if(i == 0) {
									viewHolder.item2.setText(result.get("s_title"));
									viewHolder.item2.setTextColor(COLOR_BLACK);
								}
							}

						} else {
							if(item_kong) {	//item1 빈칸이 있는지
								if(i == 0) {
									viewHolder.item1.setText(result.get("s_title"));
									viewHolder.item1.setTextColor(COLOR_BLACK);	// 기본 일정 색상
								} else if(i == 1) {
									viewHolder.item2.setText(result.get("s_title"));
									viewHolder.item2.setTextColor(COLOR_BLACK);
								} else if(i == 2) {
									viewHolder.item3.setText(result.get("s_title"));
									viewHolder.item3.setTextColor(COLOR_BLACK);
								}
							} else {
								if(i == 0) {
									viewHolder.item2.setText(result.get("s_title"));
									viewHolder.item2.setTextColor(COLOR_BLACK);
								} else if(i == 1) {
									viewHolder.item3.setText(result.get("s_title"));
									viewHolder.item3.setTextColor(COLOR_BLACK);
								}
							}
						}
					}
				}

				try {
					// 표시 칸보다 많을경우 ++처리
					int count = list1.size();

					// The count is the total number of rows minus the slots that show titles. For
					// example, a wide screen with item1 taken and 4 schedules shows two titles and
					// "2++" in etc.
					if(ScheduleMain.width == 480) {
						if(item_kong) {	//item1 빈칸이 있는지
							if(count > 2) {
								viewHolder.item3.setText((count-2) + "++");
								viewHolder.item3.setTextColor(COLOR_BLACK);
							} else {
								viewHolder.item3.setText("");
							}
						} else {
							if(count > 1) {
								viewHolder.item3.setText((count-1) + "++");
								viewHolder.item3.setTextColor(COLOR_BLACK);
							} else {
								viewHolder.item3.setText("");
							}
						}
					} else {
						if(item_kong) {	//item1 빈칸이 있는지
							if(count > 3) {
								viewHolder.etc.setText((count-3) + "++");
								viewHolder.etc.setTextColor(COLOR_BLACK);
							} else {
								viewHolder.etc.setText("");
							}
						} else {
							if(count > 2) {
								viewHolder.etc.setText((count-2) + "++");
								viewHolder.etc.setTextColor(COLOR_BLACK);
							} else {
								viewHolder.etc.setText("");
							}
						}
					}


				} catch(Exception e2) {
					// Errors are only logged, so getView still returns the cell with whatever was
					// filled before the failure.
					Log.e(TAG, "e2 " + e2);
				}
			} 
		} catch(Exception e) {
			// This catch also covers failures in reading the list or the holder, again without
			// stopping the caller.
			Log.e(TAG, "e " + e);
		}

	}
	
}
