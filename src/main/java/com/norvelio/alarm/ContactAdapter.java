/*
 * Binds Contact items into contact_row views, showing each contact's name and phone number.
 * getView reuses a recycled row when the list passes one and inflates a new row otherwise.
 */
package com.norvelio.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import java.util.List;

/**
 * Rows of contact name and phone number for FindPhoneNo. getItem returns the Contact.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {

	private LayoutInflater mInflater;

	public ContactAdapter(Context context, List<Contact> objects) {
		super(context, R.layout.contact_row, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false, the ListView adds the row itself.
			convertView = mInflater.inflate(R.layout.contact_row, parent, false);
		}
		// Both text fields are rewritten each time, so a recycled row keeps no stale text.
		Contact contact = getItem(position);

		TextView name = (TextView) convertView.findViewById(R.id.contact_name);
		TextView phone_no = (TextView) convertView.findViewById(R.id.contact_phone_no);
		name.setText(contact.getName());
		phone_no.setText(contact.getPhone_no());

		return convertView;
	}
}
