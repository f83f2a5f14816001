/*
 * Wraps the default SharedPreferences in typed get and set pairs. Each setter opens an editor,
 * writes one key and commits synchronously, so the value can be read back as soon as the call
 * returns.
 */
package com.norvelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default preferences file, which the preference screens share.
 * Every write is committed at once.
 */
public class Shared {

	private SharedPreferences pref;

	public Shared(Context context) {
		// Each instance reads the same default file, so values written through one Shared are seen
		// by the others.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return pref.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		pref.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public void setString(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}
}
