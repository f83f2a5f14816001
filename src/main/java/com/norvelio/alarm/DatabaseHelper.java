/*
 * Creates the ALARM table and carries alarms over when the schema version rises. Passing version 5
 * to SQLiteOpenHelper makes a new database run onCreate and an older one run onUpgrade. onUpgrade
 * first has setAlarm read the old rows into Alarm objects held in col, then drops the table and
 * calls onCreate. onCreate rebuilds the table and, because tableEXIST was set, writes each saved
 * alarm back through save_values, using the database handle it stored itself.
 */
package com.norvelio.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_TABLE_NAME = "ALARM";
	public static final String DATABASE_NAME = "alarm.db";
	public static final String DATABASE_COLUMN_ID = "_id";
	public static final String DATABASE_COLUMN_HOUR = "hour";
	public static final String DATABASE_COLUMN_MINUTES = "minutes";
	public static final String DATABASE_COLUMN_DAYS_OF_WEEK = "days_of_week";
	public static final String DATABASE_COLUMN_ALARM_TIME = "alarm_time";
	public static final String DATABASE_COLUMN_ENABLED = "enabled";
	public static final String DATABASE_COLUMN_MESSAGE = "message";
	public static final String DATABASE_COLUMN_VIBRATE = "vibrate";
	public static final String DATABASE_COLUMN_ALERT = "alert";
	public static final String DATABASE_COLUMN_VOLUME = "volume";
	public static final String DATABASE_COLUMN_SNOOZE = "snooze";
	public static final String DATABASE_COLUMN_VIBRATE_TYPE = "vib_type";
	public static final String DATABASE_COLUMN_SNOOZE_REAL = "snooze_real";
	public static final String DATABASE_COLUMN_VIB_REAL = "vib_real";
	// SMS EXT
	public static final String DATABASE_COLUMN_SMS_CHECK = "sms_check";
	public static final String DATABASE_COLUMN_SMS_PHONE_NO = "sms_phone_no";
	public static final String DATABASE_COLUMN_SMS_CONTENTS = "sms_contents";
	public static final String DATABASE_COLUMN_SMS_START_SEND = "sms_start_send";

	/**
	 * Handle captured in onCreate; save_values inserts through it, so inserts work only after
	 * onCreate has run.
	 */
	private SQLiteDatabase database;
    private static final int DTATBASE_VERSION = 1;
    private static final int DTATBASE_NEW_VERSION = 2;
    private static final int DTATBASE_NEW_NEW_VERSION = 4;
    private static final int DTATBASE_NEW_NEW_NEW_VERSION = 5;
    private Collection<Alarm> col;
    private final String TAG = "DatabaseHelper";

    /**
     * Set by onUpgrade and cleared after the reinsert, so a first-time onCreate inserts nothing.
     */
    private boolean tableEXIST = false;
    
    private String dbName = null;


	public DatabaseHelper(Context context,String databacename) {
		// Only this version reaches the helper; a stored database with a lower version goes
		// through onUpgrade when first opened.
		super(context, databacename, null, DTATBASE_NEW_NEW_NEW_VERSION);
		mContext = context;
		dbName = databacename;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		// The table is created only when the helper was built for "alarm.db"; with any other name
		// onCreate makes no table.
		if(dbName.equals(DATABASE_NAME)){
			Log.e("DatabaseHelper", "DatabaseHelper-DATABASE_NAME");
			db.execSQL(
				"CREATE TABLE "
					+ DATABASE_TABLE_NAME
					+ " ("
					+ DATABASE_COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DATABASE_COLUMN_HOUR
					+ " TEXT , "
					+ DATABASE_COLUMN_MINUTES
					+ " TEXT , "
					+ DATABASE_COLUMN_DAYS_OF_WEEK
					+ " TEXT , "
					+ DATABASE_COLUMN_ALARM_TIME
					+ " INTEGER , "
					+ DATABASE_COLUMN_ENABLED
					+ " TEXT , "
					+ DATABASE_COLUMN_MESSAGE
					+ " TEXT , "
					+ DATABASE_COLUMN_VIBRATE
					+ " TEXT , "
					+ DATABASE_COLUMN_ALERT
					+ " TEXT , "
					+ DATABASE_COLUMN_VOLUME
					+ " TEXT , "
					+ DATABASE_COLUMN_SNOOZE
					+ " TEXT , "
					+ DATABASE_COLUMN_VIBRATE_TYPE
					+ " TEXT , "
					+ DATABASE_COLUMN_SMS_CHECK
					+ " TEXT , "					
					+ DATABASE_COLUMN_SMS_PHONE_NO
					+ " TEXT , "					
					+ DATABASE_COLUMN_SMS_CONTENTS
					+ " TEXT , "										
					+ DATABASE_COLUMN_SMS_START_SEND
					+ " TEXT , "		
					+ DATABASE_COLUMN_SNOOZE_REAL
					+ " TEXT , "
					+ DATABASE_COLUMN_VIB_REAL
					+ " TEXT"
					+ ");"
					);
		}
		// after an upgrade, re-insert the alarms read from the old table
		if(tableEXIST){
			// col is null when setAlarm read no rows or failed, which leaves the new table empty.
			if(col != null){
				Iterator<Alarm> it = col.iterator();
					while(it.hasNext()){
					Alarm alarm = it.next();
					save_values(alarm);
				}
			}
			tableEXIST = false;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.e("DatabaseHelper", "DatabaseHelper Drop Alarm Table");		
		tableEXIST = true;
		
		
		// Rows are read before the drop; reversing these two steps would lose every alarm.
		setAlarm(db);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
        onCreate(db);
	}

	private HashMap<Integer,Alarm> map;
	private Alarm alarm;
	private Context mContext = null;
	
	public void setAlarm(SQLiteDatabase databse) {
		map = new HashMap<Integer,Alarm>();
		Cursor cursor = null;
		// Map keys count 0, 1, 2 in cursor order and are unrelated to _id.
		int key = 0;
		// Rows with a null hour are skipped and so are not carried over.
		String where = " WHERE " + DATABASE_COLUMN_HOUR + " IS NOT NULL";
		try {
			// Only the first twelve columns are selected, so the SMS and *_real values of an old
			// row are not read.
			cursor = databse.rawQuery(			
				"SELECT "
					+ DATABASE_COLUMN_ID + ", "
					+ DATABASE_COLUMN_HOUR + ", "
					+ DATABASE_COLUMN_MINUTES + ", "
					+ DATABASE_COLUMN_DAYS_OF_WEEK + ", "
					+ DATABASE_COLUMN_ALARM_TIME + ", "
					+ DATABASE_COLUMN_ENABLED + ", "
					+ DATABASE_COLUMN_MESSAGE + ", "
					+ DATABASE_COLUMN_VIBRATE + ", "
					+ DATABASE_COLUMN_ALERT + ", "
					+ DATABASE_COLUMN_VOLUME + ", "
					+ DATABASE_COLUMN_SNOOZE + ", "
					+ DATABASE_COLUMN_VIBRATE_TYPE						
					+ " FROM " + DATABASE_TABLE_NAME
					+ where,
				null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The five trailing constructor arguments get empty strings because those
					// columns were not read.
					alarm = new Alarm(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getInt(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getString(7),
						cursor.getString(8),
						cursor.getString(9),
						cursor.getString(10),
						cursor.getString(11),
						"", 
						"", 
						"",
						"",
						""
					);
					map.put(key, alarm);
					key += 1;
					Log.e("DatabaseHelper", "add alarm ");
				} while (cursor.moveToNext());
				// col is a view of map's values, assigned only when at least one row came back.
				col = map.values();
			}

		} catch (Exception e2) {
			// Any failure, such as a selected column missing from the old table, is logged and
			// swallowed, and onUpgrade then still drops the table.
			e2.printStackTrace();
			Log.e("DatabaseHelper", "e2 " + e2);
		}finally{
			if(cursor != null)
			cursor.close();
		}
	}

	void save_values(Alarm alarm) {
		String hour = alarm.getHour();
		String minutes = alarm.getMinutes();
		String days_of_week = alarm.getDays_of_week();
		int repeat_date = alarm.getAlarm_time();
		String enabled = alarm.getEnabled();
		String memo = alarm.getMessage();
		String vibrate = alarm.getVibrate();
		String tone = alarm.getAlert();
		String volume = alarm.getVolume();
		String snooze = alarm.getSnooze();
		String vib_type = alarm.getVibrateType();

		// Eleven columns are written; _id is left to AUTOINCREMENT, so reinserted alarms get fresh
		// ids, and the SMS and *_real columns stay null.
		ContentValues values = new ContentValues();
		values.put(DATABASE_COLUMN_HOUR, hour);
		values.put(DATABASE_COLUMN_MINUTES, minutes);
		values.put(DATABASE_COLUMN_DAYS_OF_WEEK, days_of_week);
		values.put(DATABASE_COLUMN_ALARM_TIME, repeat_date);
		values.put(DATABASE_COLUMN_ENABLED, enabled);
		values.put(DATABASE_COLUMN_MESSAGE, memo);
		values.put(DATABASE_COLUMN_VIBRATE, vibrate);
		values.put(DATABASE_COLUMN_ALERT, tone);
		values.put(DATABASE_COLUMN_VOLUME, volume);
		values.put(DATABASE_COLUMN_SNOOZE, snooze);
		values.put(DATABASE_COLUMN_VIBRATE_TYPE, vib_type);

		// insert returns -1 on failure instead of throwing, so the alarm is skipped with only a
		// log line.
		if (database.insert(DATABASE_TABLE_NAME, null, values) == -1) {
			Log.e(TAG, "db insert - error occurred");
		}
	}

}
