/*
 * Binds a list of Schedule entries to rows of the timer_row layout, showing each entry's title in
 * t_label and its time string in t_time. getView reuses a recycled row when given one and inflates
 * only otherwise, and tags each row with its Schedule so a click handler can read the entry back
 * with getTag. Count and items come straight from the constructor's list.
 */
package com.norvelio.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.List;

public class ScheduleAdapterTime extends ArrayAdapter<Schedule> {
	private Context mContext;
	private List<Schedule> mItems;
	private LayoutInflater mInflater;

	private final String TAG = "AlarmAdapter";

	public ScheduleAdapterTime(Context context, int textViewResourceId,
							   List<Schedule> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.timer_row, null);

		Schedule scheduleItem = mItems.get(position);
		convertView.setTag(scheduleItem);

		TextView s_title = ((TextView) convertView
				.findViewById(R.id.t_label));
		TextView s_time = ((TextView) convertView
				.findViewById(R.id.t_time));
		s_title.setText(scheduleItem.getS_title());
		s_time.setText(scheduleItem.getS_time());
		return convertView;
	}
	@Override
	public int getCount() {
		return mItems.size();
	}
	@Override
	public Schedule getItem(int position) {
		return mItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id shifts when entries ahead of it are
		// added or removed.
		return position;
	}
}
