/*
 * Feeds a list view one timer_row per Timer_T, showing its label and time. It reads the list given
 * to the constructor directly for the count, the items and the rows.
 */
package com.norvelio.timer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.List;

public class TimerAdapter extends ArrayAdapter<Timer_T>
{
	private final String TAG = "AlarmAdapter";

	private Context mContext;

	private List<Timer_T> mItems;
	private LayoutInflater mInflater;

	public TimerAdapter(Context context, int resource,List<Timer_T> objects)
	{
		super(context, resource, objects);
		mContext = context;
		mItems = objects;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when there is none to recycle; a recycled row is refilled below.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.timer_row, null);
		}

		Timer_T timer = mItems.get(position);
		// The row carries its Timer_T as its tag, so code holding the view can read the item back.
		convertView.setTag(timer);

		Log.d(TAG, "timer.getId : " + timer.getT_id());

		TextView t_label = (TextView) convertView.findViewById(R.id.t_label);
		TextView t_time = (TextView) convertView.findViewById(R.id.t_time);

		t_label.setText(timer.getT_label());
		t_time.setText(timer.getT_time());

		return convertView;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Timer_T getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are list positions, so they shift when items are added or removed ahead of a row.
		return position;
	}
}
