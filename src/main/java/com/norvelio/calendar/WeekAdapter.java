/*
 * Draws each weekday header cell. getView inflates the constructor's layout only when no recycled
 * view is given, then sets week_name to the item's name and parses the item's color string.
 * Color.parseColor throws IllegalArgumentException on a string it cannot read.
 */
package com.norvelio.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.ArrayList;

//요일 머리칸: 요일 이름을 그 색으로 보여준다
public class WeekAdapter extends ArrayAdapter<Week> {
	private int mResource;
	private LayoutInflater mInflater;

	public WeekAdapter(Context context, int resource, ArrayList<Week> items) {
		super(context, resource, items);
		mResource = resource;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(mResource, parent, false);

		Week week = getItem(position);
		TextView week_name = (TextView) convertView.findViewById(R.id.week_name);
		week_name.setText(week.getName());
		week_name.setTextColor(Color.parseColor(week.getColor()));
		return convertView;
	}
}
