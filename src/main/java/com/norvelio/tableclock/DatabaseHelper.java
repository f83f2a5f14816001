/*
 * Opens a SQLite database whose file name the caller supplies. When the file named clock1.db is
 * created for the first time, it makes the CLOCK table with one setting column and six spare text
 * columns, then seeds one row with use_plug_zoom_clock set to "true".
 */
package com.norvelio.tableclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "clock1.db";
	public static final String DATABASE_COLUMN_ID = "_id";

	public static final String DATABASE_TABLE_NAME = "CLOCK";
	public static final String DATABASE_COLUMN_USE_PLUG_ZOOM_CLOCK = "use_plug_zoom_clock";
	public static final String DATABASE_COLUMN_USE_ETC1 = "database_column_use_etc1";
	public static final String DATABASE_COLUMN_USE_ETC2 = "database_column_use_etc2";
	public static final String DATABASE_COLUMN_USE_ETC3 = "database_column_use_etc3";
	public static final String DATABASE_COLUMN_USE_ETC4 = "database_column_use_etc4";
	public static final String DATABASE_COLUMN_USE_ETC5 = "database_column_use_etc5";
	public static final String DATABASE_COLUMN_USE_ETC6 = "database_column_use_etc6";

	  private final String TAG = "DatabaseHelper"; 
	  
	private static final int DTATBASE_VERSION = 1; 
   private SQLiteDatabase database;
	private static final int DTATBASE_NEW_VERSION = 2; 
private String dbName = null;
	private Context mContext;

	public DatabaseHelper(Context context, String name) {
		// Passes schema version 1 for every name; SQLiteOpenHelper calls onCreate only when the
		// file does not exist yet.
		super(context, name, null, DTATBASE_VERSION);
		mContext = context;
		dbName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;

		// Only the clock1.db name gets the CLOCK table, but the seed insert below runs for every
		// name.
		if (dbName.equals(DATABASE_NAME)) {
			Log.e(TAG, "DatabaseHelper-DATABASE_NAME");
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_NAME + " (" + DATABASE_COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DATABASE_COLUMN_USE_PLUG_ZOOM_CLOCK + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC1 + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC2 + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC3 + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC4 + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC5 + " TEXT , "
					+ DATABASE_COLUMN_USE_ETC6 + " TEXT" + ");");
		}

		ContentValues values = new ContentValues();
		values.put(DATABASE_COLUMN_USE_PLUG_ZOOM_CLOCK, "true");
		// insert returns the new row id (1 for the first row of a fresh AUTOINCREMENT table), or
		// -1 on failure.
		long aid = database.insert(DATABASE_TABLE_NAME, null, values);
		Log.e("TableClockSettings", "aid : " + aid);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
	}

}
