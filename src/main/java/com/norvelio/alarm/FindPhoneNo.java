/*
 * Activity that lets the user pick a phone number from a contact list passed in through the
 * "contact_list" extra and returns it to the caller. Tapping a row stores that row's number with
 * dashes removed. OK puts the number into the launching intent as "phone_no" with RESULT_OK, and
 * Cancel just finishes. Typing in the search box replaces the list with a fresh Contacts provider
 * query for names that contain the trimmed text, and clearing the box restores the passed-in list.
 * The search bar appears only when the initial list has more than ten entries.
 */
package com.norvelio.alarm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

import java.util.ArrayList;
import java.util.List;

public class FindPhoneNo extends Activity implements View.OnClickListener {

    private final String TAG = "FindPhoneNo";
    private List<Contact> contact_list;
    private ContactAdapter contactAdapter;
    private ListView find_phone_list;
    private LinearLayout find_phone_title;
    private EditText find_phone_title_search;

    private Button okBtn;
    private Button cancelBtn;

    /**
     * Stays empty until a row with a non-empty number is tapped, so pressing OK first returns an
     * empty string.
     */
    private String phone_no = "";

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Contact contact = (Contact) parent.getItemAtPosition(position);
            Log.d(TAG, "contact : " + contact.getName() + " / " + contact.getPhone_no());
            if(contact != null && !contact.getPhone_no().equals("")) {
                // Only dashes are stripped: "555-0100" becomes "5550100", while spaces or
                // parentheses stay.
                phone_no = contact.getPhone_no().replace("-", "");
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text restores the list from the intent without querying the
            // provider.
            if(s.toString().trim().equals("")) {
                find_phone_list = null;
                find_phone_list = (ListView)findViewById(R.id.find_phone_list);
                contactAdapter = null;
                contactAdapter = new ContactAdapter(FindPhoneNo.this, contact_list);
                find_phone_list.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            } else {
                find_phone_list = null;
                find_phone_list = (ListView)findViewById(R.id.find_phone_list);
                contactAdapter = null;
                // Each change builds a new adapter from a new query on the trimmed text and
                // attaches it to the same ListView.
                contactAdapter = new ContactAdapter(FindPhoneNo.this, getContact(s.toString().trim()));
                find_phone_list.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_phone_no_list);

        find_phone_title = (LinearLayout)findViewById(R.id.find_phone_title);
        find_phone_title_search = (EditText)findViewById(R.id.find_phone_title_search);
        find_phone_title_search.addTextChangedListener(textWatcher);

        find_phone_list = (ListView)findViewById(R.id.find_phone_list);

        okBtn = (Button)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);

        cancelBtn = (Button)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        // The caller must supply this extra as a serializable ArrayList of Contact; it is also the
        // list restored when the search box is cleared.
        contact_list = (ArrayList<Contact>)getIntent().getSerializableExtra("contact_list");

        contactAdapter = new ContactAdapter(FindPhoneNo.this, contact_list);
        find_phone_list.setAdapter(contactAdapter);
        find_phone_list.setOnItemClickListener(onItemClickListener);
        contactAdapter.notifyDataSetChanged();

        // The count is read after the adapter is attached, so it reflects the passed-in list.
        if(find_phone_list.getCount() > 10) {
            find_phone_title.setVisibility(View.VISIBLE);
        } else {
            find_phone_title.setVisibility(View.GONE);
        }
    }

    /**
     * Walks every contact and, for those flagged as having numbers, runs a second query for that
     * contact's phone rows, adding one Contact per number; a contact with two numbers yields two
     * entries. Reading ContactsContract requires the READ_CONTACTS permission.
     */
    private List<Contact> getContact() {

        List<Contact> contact_list_imsi = new ArrayList<>();
        String name;
        String phone_no;

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String HAS_PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
        String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String _ID = ContactsContract.Contacts._ID;

        while(cursor.moveToNext()) {

            int name_column = cursor.getColumnIndex(DISPLAY_NAME);
            int id_column = cursor.getColumnIndex(_ID);
            int chk_column = cursor.getColumnIndex(HAS_PHONE_NUMBER);

            name = cursor.getString(name_column);
            int contact_id = cursor.getInt(id_column);

            // Contacts without a phone number are skipped, so they never appear in the result.
            if(cursor.getInt(chk_column) == 1) {
                Cursor phoneCursor = contentResolver.query(contactsUri, null, CONTACT_ID+"=?", new String[]{contact_id +""}, null);
                while(phoneCursor.moveToNext()) {
                    int phoneNumberIdx = phoneCursor.getColumnIndex(PHONE_NUMBER);
                    phone_no =  phoneCursor.getString(phoneNumberIdx);
                    Contact contact = new Contact(name, phone_no);
                    contact_list_imsi.add(contact);
                }
                if(phoneCursor != null) {
                    phoneCursor.close();
                    phoneCursor = null;
                }
            }
        }

        if(cursor != null) {
            cursor.close();
            cursor = null;
        }

        return contact_list_imsi;

    }

    /**
     * Same two-level walk as getContact(), but the outer query asks only for the three columns the
     * loop reads and keeps contacts whose display name contains title.
     */
    private List<Contact> getContact(String title) {

        List<Contact> contact_list_imsi = new ArrayList<>();
        String name;
        String phone_no;

        ContentResolver contentResolver = getContentResolver();
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String _ID = ContactsContract.Contacts._ID;
        String HAS_PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;

        String[] projection = new String[] {DISPLAY_NAME, _ID, HAS_PHONE_NUMBER};
        // the search text is bound as an argument instead of being put into the SQL
        String where = ContactsContract.Contacts.DISPLAY_NAME +
                " like ?";
        // Because the pattern is used with LIKE, a % or _ typed in the search box acts as a
        // wildcard rather than a literal character.
        String[] whereArgs = new String[] {"%" + title + "%"};

        Cursor cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, projection, where, whereArgs, null);

        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        while(cursor.moveToNext()) {

            int name_column = cursor.getColumnIndex(DISPLAY_NAME);
            int id_column = cursor.getColumnIndex(_ID);
            int chk_column = cursor.getColumnIndex(HAS_PHONE_NUMBER);

            name = cursor.getString(name_column);
            int contact_id = cursor.getInt(id_column);

            if(cursor.getInt(chk_column) == 1) {
                // The contact id is bound as a selection argument, so each query returns only that
                // contact's phone rows.
                Cursor phoneCursor = contentResolver.query(contactsUri, null, CONTACT_ID+"=?", new String[]{contact_id +""}, null);
                while(phoneCursor.moveToNext()) {
                    int phoneNumberIdx = phoneCursor.getColumnIndex(PHONE_NUMBER);
                    phone_no =  phoneCursor.getString(phoneNumberIdx);
                    Contact contact = new Contact(name, phone_no);
                    contact_list_imsi.add(contact);
                }
                if(phoneCursor != null) {
                    phoneCursor.close();
                    phoneCursor = null;
                }
            }
        }

        if(cursor != null) {
            cursor.close();
            cursor = null;
        }
        return contact_list_imsi;
    }

	/**
	 * Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED and no
	 * phone number.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.okBtn:
				// The launching intent is reused as the result, so its contact_list extra goes
				// back to the caller along with phone_no.
				Intent intent = getIntent();
		        intent.putExtra("phone_no", phone_no);
		        setResult(RESULT_OK, intent); 
		        finish();
				break;
			case R.id.cancelBtn:
				finish();
				break;
		}
	}

}
