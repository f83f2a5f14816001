/*
 * Opens a SQLite database and, only for the name timer.db, creates the TIMER table, whose columns
 * are all TEXT apart from the autoincrement _id. On upgrade, setTimer copies the rows with a
 * non-null label into memory, the table is dropped, and onCreate rebuilds it. onCreate then
 * reinserts the copies through save_values, using the handle it stored. The tableEXIST flag
 * carries that request from onUpgrade to onCreate and is cleared afterwards.
 */
package com.norvelio.timer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper{
	private final String TAG = "DatabaseHelper"; 
	
	public static final String DATABASE_NAME = "timer.db";
	private static final int DTATBASE_VERSION = 1;
	private static final int DTATBASE_NEW_VERSION = 2;
	
	public static final String DATABASE_TABLE_NAME = "TIMER";
	
	public static final String DATABASE_COLUMN_ID = "_id";
	public static final String DATABASE_COLUMN_TIME = "t_time";
	public static final String DATABASE_COLUMN_RINGTONE_TITLE = "t_ringtone_title";
	public static final String DATABASE_COLUMN_RINGTONE_URL = "t_ringtone_url";
	public static final String DATABASE_COLUMN_VOLUME = "t_volume";
	public static final String DATABASE_COLUMN_VIB = "t_vib";
	public static final String DATABASE_COLUMN_VIB_TYPE = "t_vib_type";
	public static final String DATABASE_COLUMN_REPEAT = "t_repeat";
	public static final String DATABASE_COLUMN_FINISH_TIME = "t_finish_time";
	public static final String DATABASE_COLUMN_LABLE = "t_label";
	
	private HashMap<Integer, Timer_T> map;
	private Timer_T timer;
	private Collection<Timer_T> col;
	
	private SQLiteDatabase database;
	
	private boolean tableEXIST = false;
	private String dbName = null;
		
	public DatabaseHelper(Context context, String name) {
		// The version passed here is what SQLiteOpenHelper compares against the stored one to
		// choose between onCreate and onUpgrade.
		super(context, name, null, DTATBASE_VERSION);
		dbName = name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// save_values inserts through this handle, so it must not be called before onCreate has
		// run.
		database = db;
		
		/** checking for database name
		 * */
		
		if(dbName.equals(DATABASE_NAME)) {
			Log.e(TAG, "DatabaseHelper-DATABASE_NAME");
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_NAME + " (" + DATABASE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
				DATABASE_COLUMN_TIME + " TEXT " + ", " +
				DATABASE_COLUMN_RINGTONE_TITLE + " TEXT " + ", " +
				DATABASE_COLUMN_RINGTONE_URL + " TEXT " + ", " +
				DATABASE_COLUMN_VOLUME + " TEXT "+ ", " + 
				DATABASE_COLUMN_VIB + " TEXT "+ ", " + 
				DATABASE_COLUMN_VIB_TYPE + " TEXT "+ ", " + 
				DATABASE_COLUMN_REPEAT + " TEXT "+ ", " + 
				DATABASE_COLUMN_FINISH_TIME + " TEXT "+ ", " + 
				DATABASE_COLUMN_LABLE + " TEXT" + 
				");"
			);
		}
				
		if(tableEXIST) {
			if(col != null){
				// save_values leaves _id out, so reinserted rows get new autoincrement ids rather
				// than their old ones.
				for(Iterator iter = col.iterator(); iter.hasNext();) {
					save_values((Timer_T)iter.next());
				}
			}
			// Reset so that a later ordinary onCreate does not insert the same copies again.
			tableEXIST = false;
		}		
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		tableEXIST = true;
		// The copy has to be read before the DROP below, or there would be nothing left to
		// restore.
		setTimer(db);	// DB content copy
		
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
		onCreate(db);
		
	}
	
	public void setTimer(SQLiteDatabase databse){
		map = new HashMap<Integer, Timer_T>();
		// Rows whose label is null are not copied and are lost when the table is dropped.
		String stringWhere = " WHERE t_label IS NOT NULL";
		// Map keys run 0, 1, 2 in cursor order; col is set only when at least one row was read, so
		// an empty result leaves col as it was.
		int key = 0;
		Cursor cursor = null;
		try {
			 cursor = databse.rawQuery(
		    		    "SELECT _id, t_time, t_ringtone_title, t_ringtone_url, t_volume, t_vib, t_vib_type, t_repeat, t_finish_time, t_label " +
		    		    " FROM " + DATABASE_TABLE_NAME +
		    		    stringWhere, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					timer = new Timer_T(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
					map.put(key++, timer);
					
					Log.e(TAG, "add timer ");
					
				} while(cursor.moveToNext());
				col = map.values();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			Log.e(TAG, "e2 " + e2);       
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	void save_values(Timer_T timer) {
		String t_time = timer.getT_time();
		String t_ringtone_title = timer.getT_ringtone_title();
		String t_ringtone_url = timer.getT_ringtone_url();
		String t_volume = timer.getT_volume();
		String t_vib = timer.getT_vib();
		String t_vib_type = timer.getT_vib_type();
		String t_repeat = timer.getT_repeat();
		String t_finish_time = timer.getT_finish_time();
		String t_label = timer.getT_label();
		
		ContentValues values = new ContentValues();
		
		values.put(DATABASE_COLUMN_TIME, t_time);
		values.put(DATABASE_COLUMN_RINGTONE_TITLE, t_ringtone_title);
		values.put(DATABASE_COLUMN_RINGTONE_URL, t_ringtone_url);
		values.put(DATABASE_COLUMN_VOLUME, t_volume);
		values.put(DATABASE_COLUMN_VIB, t_vib);
		values.put(DATABASE_COLUMN_VIB_TYPE, t_vib_type);
		values.put(DATABASE_COLUMN_REPEAT, t_repeat);
		values.put(DATABASE_COLUMN_FINISH_TIME, t_finish_time);
		values.put(DATABASE_COLUMN_LABLE, t_label);
		
		// insert returns -1 on failure, which is only logged; the remaining rows are still
		// attempted.
		long insertId = database.insert(DATABASE_TABLE_NAME, null, values);
		
		if ( insertId == -1) {
			Log.e(TAG, "db insert - error occurred");
		}
	}

}
