package com.norvelio.multitimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.norvelio.stopwatch.R;

/**
 * Access to the timers table in the multi_timer_data database. open() must run before any query,
 * insert or update.
 */
public class TimersDbAdapter
{
	public static final String KEY_LABEL = "label";
	public static final String KEY_SECONDS = "seconds";

	public static final String KEY_DEADLINE_MILLIS_SINCE_BOOT = "deadline_millis_since_boot";
	public static final String KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT = "wait_deadline_millis_since_boot";
	
	public static final String KEY_WAIT_SECONDS     = "wait_seconds";
	public static final String KEY_SECOND_LABEL     = "second_label";
	public static final String KEY_MINUTE_LABEL     = "minute_label";
	public static final String KEY_HOUR_LABEL       = "hour_label";
	public static final String KEY_WAIT_CLICK       = "wait_click";
	public static final String KEY_RINGTONE         = "ringtone";
	public static final String KEY_VOLUME           = "volume";
	public static final String KEY_VIB              = "vib";
	public static final String KEY_VIB_TYPE         = "vib_type";
	public static final String KEY_REPEAT           = "repeat";
	public static final String KEY_CHECK_REPEAT     = "check_repeat";
	public static final String KEY_AUTO_OFF_TIME    = "auto_off_time"; 
	
	public static final String KEY_ROWID = "_id";
	
	private String default_sound;
	private Uri	   default_uri;
	
	private static final String TAG = "TimersDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_TABLE = "timers";
	
	private final Context mCtx;
	/**
	 * Set by DatabaseHelper and read in its onCreate to get the default ringtone and the seed
	 * labels.
	 */
	private Context mContext;

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "multi_timer_data";
		
		/**
		 * Raising this runs onUpgrade, which drops every stored timer.
		 */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Columns must match the KEY_ constants and the projections in fetchAll, fetchOne and
			// fetchWhere.
			String populateSchemaSql = "create table timers (_id integer primary key autoincrement, "
			+ "label text not null, "
			+ "seconds integer not null, "
			+ "second_label integer,"
			+ "minute_label integer,"
			+ "hour_label integer,"
			+ "wait_deadline_millis_since_boot integer,"
			+ "deadline_millis_since_boot integer,"
			+ "wait_seconds integer,"
			+ "wait_click text,"
			+ "ringtone text,"
			+ "volume integer,"
			+ "vib text,"
			+ "vib_type integer,"
			+ "repeat integer,"
			+ "check_repeat integer,"
			+ "auto_off_time integer"
			+ ");";

			db.execSQL(populateSchemaSql);

			// Seed rows use the phone's default ringtone, or "Off" when none is set.
			default_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);		      
	        if (default_uri != null) 
	        	default_sound = default_uri.toString();
	        else default_sound = "Off";
	        
			// Two seed timers. seconds holds the total, split into second, minute and hour labels:
			// 60*60*0 + 60*15 = 900 s is 0 s, 15 min, 0 h; 60*60*2 + 60*0 = 7200 s is 0 s, 0 min,
			// 2 h. Both use volume 7 and vibration "true" with type 0.
			insert(db, mContext.getResources().getText(R.string.mask_pack).toString(),   60 * 60 * 0 + 60 * 15, 0 , 15, 0, "false", default_sound, 7, "true", 0,     0, 0, 0);
			// This one has repeat and check_repeat 7, the first has 0.
			insert(db, mContext.getResources().getText(R.string.drink_water).toString(), 60 * 60 * 2 + 60 * 0, 0,  0, 2, "false", default_sound, 7, "true", 0, 7 , 7, 0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS timers");
			onCreate(db);
		}
	}

	/**
	 * Leaves mCtx null, so open() and the alarm-cancelling update overload get no context.
	 */
	public TimersDbAdapter()
	{
		this.mCtx = null;		
	}

	public TimersDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Open the timers database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public TimersDbAdapter open() throws SQLException
	{
		// Each call builds a new helper. The first getWritableDatabase on a device creates the
		// table and seeds it.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		mDb.close();
		mDbHelper.close();
	}

	public void truncate()
	{
		// AUTOINCREMENT ids are not reused after this delete, so new timers keep counting up.
		String sql = "delete from timers";
		mDb.execSQL(sql);
	}

	/**
	 * Return a Cursor over the list of all timers in the database
	 * 
	 * @return Cursor over all timers
	 */
	public Cursor fetchAll()
	{
		// Rows come back in ascending _id order.
		return mDb.query(DATABASE_TABLE, new String[] 
		{ KEY_ROWID, KEY_LABEL, KEY_SECONDS, KEY_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_SECONDS, KEY_SECOND_LABEL, KEY_MINUTE_LABEL, KEY_HOUR_LABEL, KEY_WAIT_CLICK, KEY_RINGTONE, KEY_VOLUME, KEY_VIB, KEY_VIB_TYPE, KEY_REPEAT, KEY_CHECK_REPEAT, KEY_AUTO_OFF_TIME },
				null, null, null, null, KEY_ROWID);
	}

	/**
	 * Return a Cursor positioned at the timer that matches the given rowId
	 * 
	 * @param rowId
	 *            id of timer to retrieve
	 * @return Cursor positioned to matching timer, if found
	 * @throws SQLException
	 *             if timer could not be found/retrieved
	 */
	public Cursor fetchOne(long rowId) throws SQLException
	{
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] 
		{ KEY_ROWID, KEY_LABEL, KEY_SECONDS, KEY_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_SECONDS, KEY_SECOND_LABEL, KEY_MINUTE_LABEL, KEY_HOUR_LABEL, KEY_WAIT_CLICK, KEY_RINGTONE, KEY_VOLUME, KEY_VIB, KEY_VIB_TYPE, KEY_REPEAT, KEY_CHECK_REPEAT, KEY_AUTO_OFF_TIME },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		// An unknown rowId still returns a cursor, only empty, so callers must check getCount
		// before reading.
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Return a Cursor over the timers matching the given where clause
	 * 
	 * @return Cursor over matching timers
	 */
	public Cursor fetchWhere(String where)
	{
		// where is raw SQL with no bound arguments. null returns every row, ordered by _id.
		return mDb.query(DATABASE_TABLE, new String[] 
		{ KEY_ROWID, KEY_LABEL, KEY_SECONDS, KEY_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT, KEY_WAIT_SECONDS, KEY_SECOND_LABEL, KEY_MINUTE_LABEL, KEY_HOUR_LABEL, KEY_WAIT_CLICK, KEY_RINGTONE, KEY_VOLUME, KEY_VIB, KEY_VIB_TYPE, KEY_REPEAT, KEY_CHECK_REPEAT, KEY_AUTO_OFF_TIME },
				where, null, null, null, KEY_ROWID);
	}

	// 주어진 DB에 타이머를 추가한다.
	public void insert(SQLiteDatabase db,  String label, int intervalSeconds, int secondLable, int minuteLabel, int hourLabel, String wait_click, String ringtone_uri, int volume, String vib_check, int vib_type, int repeat, int check_repeat, int auto_off_time)
	{
		// Takes db as a parameter because DatabaseHelper.onCreate calls it while
		// getWritableDatabase is still running, before mDb is assigned.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LABEL, label);
		initialValues.put(KEY_SECONDS, intervalSeconds);
		initialValues.put(KEY_SECOND_LABEL, secondLable);
		initialValues.put(KEY_MINUTE_LABEL, minuteLabel);
		initialValues.put(KEY_HOUR_LABEL, hourLabel);
		initialValues.put(KEY_WAIT_CLICK, wait_click);
		initialValues.put(KEY_RINGTONE, ringtone_uri);
		initialValues.put(KEY_VOLUME, volume);
		initialValues.put(KEY_VIB, vib_check);
		initialValues.put(KEY_VIB_TYPE, vib_type);
		initialValues.put(KEY_REPEAT, repeat);
		initialValues.put(KEY_CHECK_REPEAT, check_repeat);
		initialValues.put(KEY_AUTO_OFF_TIME, auto_off_time);

		db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Create a new timer using the values provided. If the
	 * timer is successfully created return the new rowId for that timer,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param label
	 * @param intervalSeconds
	 * @return rowId or -1 if failed
	 */
	public long create(String label, int intervalSeconds, int secondLable, int minuteLabel, int hourLabel, String wait_click, String ringtone_uri, int volume, String vib_check, int vib_type, int repeat, int check_repeat, int auto_off_time)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LABEL, label);
		initialValues.put(KEY_SECONDS, intervalSeconds);
		initialValues.put(KEY_SECOND_LABEL, secondLable);
		initialValues.put(KEY_MINUTE_LABEL, minuteLabel);
		initialValues.put(KEY_HOUR_LABEL, hourLabel);
		initialValues.put(KEY_WAIT_CLICK, wait_click);
		initialValues.put(KEY_RINGTONE, ringtone_uri);
		initialValues.put(KEY_VOLUME, volume);
		initialValues.put(KEY_VIB, vib_check);
		initialValues.put(KEY_VIB_TYPE, vib_type);
		initialValues.put(KEY_REPEAT, repeat);
		initialValues.put(KEY_CHECK_REPEAT, check_repeat);
		initialValues.put(KEY_AUTO_OFF_TIME, auto_off_time);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the timer with the given rowId
	 * 
	 * @param rowId
	 *            id of timer to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(long rowId)
	{

		// true only when a row with that id existed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the timer using the details provided. The timer to be updated is
	 * specified using the rowId, its alarm is cancelled and its running state
	 * is reset
	 * 
	 * @param rowId
	 *            id of timer to update
	 * @param label
	 *            value to set timer label to
	 * @param intervalSeconds
	 *            value to set timer length to
	 * @return true if the timer was successfully updated, false otherwise
	 */
	public boolean update(long rowId, String label, int intervalSeconds, int secondLable, int minuteLabel, int hourLabel, String wait_click, String ringtone_uri, int volume, String vib_check, int vib_type, int repeat, int check_repeat, int auto_off_time)
	{
		// The alarm is cancelled even when no row matches rowId.
		ContentValues initialValues = new ContentValues();

		// 알람취소
		HourGlass.cancelAlarm(mCtx, rowId);
		
		initialValues.put(KEY_LABEL, label);
		initialValues.put(KEY_SECONDS, intervalSeconds);
		initialValues.put(KEY_SECOND_LABEL, secondLable);
		initialValues.put(KEY_MINUTE_LABEL, minuteLabel);
		initialValues.put(KEY_HOUR_LABEL, hourLabel);
		initialValues.put(KEY_WAIT_CLICK, wait_click);
		// Zeroing the deadlines and wait seconds leaves the edited timer stopped. Unlike the boot
		// reset, check_repeat comes from the caller.
		initialValues.put(KEY_DEADLINE_MILLIS_SINCE_BOOT, 0);
		initialValues.put(KEY_WAIT_SECONDS, 0);
		initialValues.put(KEY_WAIT_DEADLINE_MILLIS_SINCE_BOOT, 0);

		initialValues.put(KEY_RINGTONE, ringtone_uri);
		initialValues.put(KEY_VOLUME, volume);
		initialValues.put(KEY_VIB, vib_check);
		initialValues.put(KEY_VIB_TYPE, vib_type);
		initialValues.put(KEY_REPEAT, repeat);
		initialValues.put(KEY_CHECK_REPEAT, check_repeat);
		initialValues.put(KEY_AUTO_OFF_TIME, auto_off_time);
		
		return mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// 주어진 값으로 타이머를 갱신한다.
	public boolean update(long mTimerId, ContentValues mValues) 
	{
		// Writes only the columns in mValues. No alarm is cancelled and no running state is reset.
		return mDb.update(DATABASE_TABLE, mValues, KEY_ROWID + "=" + mTimerId, null) > 0;
	}

	public long countAll()
	{
		String sql = "select count(*) from timers";
		SQLiteStatement sqlStatement = mDb.compileStatement(sql);
		long count = sqlStatement.simpleQueryForLong();
		sqlStatement.close();
		return count;
	}

	public boolean isDbOpen()
	{
		// Valid only after open(), since mDb is set there.
		return mDb.isOpen();
	}
}
