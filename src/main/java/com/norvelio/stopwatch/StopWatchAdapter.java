/*
 * Fills one list row per StopWatch item from the stopwatch_row layout. getView reuses a recycled
 * row when one is passed, otherwise inflates a new one, then writes the item's five strings into
 * its text views, prefixing the count with the localized lap label.
 */
package com.norvelio.stopwatch;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StopWatchAdapter extends ArrayAdapter<StopWatch> {

	private List<StopWatch> mItems;
	private LayoutInflater mInflater;
	/**
	 * Field initializers run after the super constructor, so getContext already returns the
	 * adapter's context here.
	 */
	private Resources res = getContext().getResources();
	private String lap = res.getString(R.string.lap);

	public StopWatchAdapter(Context context, int resId, List<StopWatch> item) {
		super(context, resId, item);
		this.mItems = item;
		this.mInflater = LayoutInflater.from(context);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.stopwatch_row, null);
		}
		
		// list click is possible
		convertView.setClickable(true);
		
		StopWatch item = mItems.get(position);

		// Ids are offset from the fields: lap_1 shows the count, lap_2 and lap_3 the two times.
		TextView lap_count = (TextView) convertView.findViewById(R.id.lap_1);
		TextView lap_1 = (TextView) convertView.findViewById(R.id.lap_2);
		TextView lap_2 = (TextView) convertView.findViewById(R.id.lap_3);
		TextView lap_gap_1 = (TextView) convertView.findViewById(R.id.lap_gap2);
		TextView lap_gap_2 = (TextView) convertView.findViewById(R.id.lap_gap3);

		lap_count.setText(lap + " " + item.getLap_count());
		lap_1.setText(item.getLap_time1() + " ");
		lap_2.setText(item.getLap_time2() + " ");
		lap_gap_1.setText(item.getLap_gap_time1() + " ");
		lap_gap_2.setText(item.getLap_gap_time2() + " ");

		return convertView;
	}
}
