/*
 * Static typed access to the private "shared_db" preferences file. Each call looks the file up
 * through the given context, and the setValue overloads choose the put method by the value's type,
 * committing one key per call.
 */
package com.norvelio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the hourly chime and the table clock, in one preferences file.
 */
public class SharedDB {

	private static final String PREF_NAME = "shared_db";

	/**
	 * Looked up on each call, so no context is kept; the platform returns the same instance for
	 * the same file name.
	 */
	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return pref(context).getBoolean(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return pref(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return pref(context).getInt(key, defValue);
	}

	/**
	 * A key must be read with the getter of the type it was written as; a getter of another type
	 * throws ClassCastException.
	 */
	public static void setValue(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}

	public static void setValue(Context context, String key, String value) {
		pref(context).edit().putString(key, value).commit();
	}

	public static void setValue(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).commit();
	}
}
