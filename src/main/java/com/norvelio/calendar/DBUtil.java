/*
 * Opens the schedule.db SQLite file, keeps its SCHEDULE table, runs CommonSQL templates against it
 * and sets the system alarm for a schedule. Callers take the shared instance from getInstance and
 * pass a template with a HashMap or JSONObject of values; makeSQL turns each #key# into a quoted
 * literal, execSQL runs writes, and the query methods return rows as maps from column name to
 * string. When the stored version is older than DTATBASE_VERSION, onUpgrade rebuilds the table
 * with its rows and re-arms alarms through setScheduleAlarm, which reads time_array_value and
 * writes noti_alarm_value.
 */
package com.norvelio.calendar;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.norvelio.stopwatch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil extends SQLiteOpenHelper {

    // 알람이 발생하게 되는 시간을 지정하는 변수 (일정 시작 전, 사용자가 설정)
    private String[] time_array_value = {};
    // 0이면 일정 시작 시각에 바로 알림이 가도록 함
    private int noti_alarm_value = 0;

    /**
     * Raising this makes the next open run onUpgrade, which rebuilds the table and keeps its rows.
     */
    private static final int DTATBASE_VERSION = 3;

    private static DBUtil dbUtil;
    /**
     * Used for resources and for AlarmManager in setScheduleAlarm; getInstance keeps the context
     * of its first caller.
     */
    private Context mContext;
    /**
     * Action of every schedule alarm broadcast; the schedule's _id travels in the extra "key".
     */
    public static final String SCHEDULE_ALERT_ACTION = "com.norvelio.calendar.SCHEDULE_ALERT";

    public DBUtil(Context context, String fileName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, fileName, factory, version);
        mContext = context;
        // setScheduleAlarm (also called by SetSchedule) reads its notification offsets from here.
        time_array_value = context.getResources().getStringArray(R.array.before_noti_alarm_value);
        // getWritableDatabase opens the file and may itself call onCreate or onUpgrade, which is
        // why mContext and time_array_value are set first; this explicit onCreate then runs CREATE
        // TABLE IF NOT EXISTS, which does nothing when the table exists.
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CommonSQL.createSchedule);
    }

    /**
     * Copies every row across a drop and re-create of the table, whatever oldVersion and
     * newVersion are, and sets the alarm again for each row whose flag is "true".
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Cursor cursor2 = db.rawQuery(CommonSQL.selectSchedule, null);
        // getCount runs the query and fills the cursor's window, so the old rows are read before
        // the table is dropped below.
        Log.d("TAG", "cursor cnt : "+cursor2.getCount());

        db.execSQL(CommonSQL.dropSchedule);
        db.execSQL(CommonSQL.createSchedule);

        // An empty table skips the copy; only the cursor is closed.
        if (cursor2 != null && cursor2.moveToFirst()) {
            // setScheduleAlarm reads its notification offsets from this array (the constructor
            // has filled it already).
            time_array_value = mContext.getResources().getStringArray(R.array.before_noti_alarm_value);
            do {
                ContentValues values = new ContentValues();
                // The old _id is written back so each row keeps its id, which is also the request
                // code of its alarm's PendingIntent.
                values.put(CommonSQL.DATABASE_COLUMN_ID, cursor2.getInt(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_ID)));
                values.put(CommonSQL.DATABASE_COLUMN_SOLAR_DATE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SOLAR_DATE)));
                values.put(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE)));
                values.put(CommonSQL.DATABASE_COLUMN_LUNAR_DATE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_LUNAR_DATE)));
                values.put(CommonSQL.DATABASE_COLUMN_TITLE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TITLE)));
                values.put(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF)));
                values.put(CommonSQL.DATABASE_COLUMN_TIME, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TIME)));
                values.put(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE)));
                values.put(CommonSQL.DATABASE_COLUMN_RINGTONE_URL, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_RINGTONE_URL)));
                values.put(CommonSQL.DATABASE_COLUMN_VOLUME, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VOLUME)));
                values.put(CommonSQL.DATABASE_COLUMN_VIB, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VIB)));
                values.put(CommonSQL.DATABASE_COLUMN_VIB_TYPE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VIB_TYPE)));
                values.put(CommonSQL.DATABASE_COLUMN_REPEAT, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_REPEAT)));
                values.put(CommonSQL.DATABASE_COLUMN_NOTI_SETTING, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_NOTI_SETTING)));
                values.put(CommonSQL.DATABASE_COLUMN_FINISH_TIME, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_FINISH_TIME)));
                values.put(CommonSQL.DATABASE_COLUMN_EXPLANATION, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_EXPLANATION)));

                values.put(CommonSQL.DATABASE_COLUMN_SMS_CHECK, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_CHECK)));
                values.put(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO)));
                values.put(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS)));
                values.put(CommonSQL.DATABASE_COLUMN_SNOOZE, cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SNOOZE)));

                // db.insert with ContentValues is used instead of insertSchedule because that
                // template has no _id placeholder.
                db.insert(CommonSQL.DATABASE_TABLE_NAME, null, values);

                if(cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF)).equals("true")){
                    Schedule schedule = new Schedule(
                    cursor2.getInt(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_ID)),
                    cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SOLAR_DATE)),
                    cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_DOT_SOLAR_DATE)),
                    cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_LUNAR_DATE)),
                 cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TITLE)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TURN_ON_OFF)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_TIME)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_RINGTONE_TITLE)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_RINGTONE_URL)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VOLUME)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VIB)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_VIB_TYPE)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_REPEAT)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_NOTI_SETTING)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_FINISH_TIME)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_EXPLANATION)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_CHECK)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_PHONE_NO)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SMS_CONTENTS)),
                cursor2.getString(cursor2.getColumnIndex(CommonSQL.DATABASE_COLUMN_SNOOZE))
                        );
                    // Uses the kept _id, so the alarm gets the same request code as before the
                    // upgrade.
                    setScheduleAlarm(schedule);
                }
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * Sets one RTC_WAKEUP alarm that broadcasts SCHEDULE_ALERT_ACTION at the schedule's date and
     * time minus the chosen offset. The PendingIntent uses the schedule id as request code, so
     * calling this again for the same id replaces that schedule's earlier alarm instead of adding
     * another.
     */
    void setScheduleAlarm(Schedule schedule) {
        String sYear = "";
        String sMonth = "";
        String sDate = "";
        // Midnight is kept when s_time has fewer than two parts.
        String hour = "00";
        String minute = "00";

        Intent intent_send = new Intent(SCHEDULE_ALERT_ACTION);
        intent_send.putExtra("key", schedule.getS_id());

        PendingIntent sender = PendingIntent.getBroadcast(mContext, schedule.getS_id(), intent_send, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        String s_dot_solar_date = schedule.getS_dot_solar_date();
        String s_time = schedule.getS_time();

        // The setting is stored as text; a non-numeric value throws NumberFormatException here
        // before any alarm is set.
        noti_alarm_value = Integer.parseInt(schedule.getS_noti_setting());

        String dot_day;
        // Dropping the space after each dot makes "yyyy. M. d" and "yyyy.M.d" split alike into
        // year, month and day.
        dot_day = s_dot_solar_date.replace(". ", ".");

        int i = 0;

        StringTokenizer sdot = new StringTokenizer(dot_day, ".");
        while (sdot.hasMoreElements()) {
            if (i == 0) {
                sYear = sdot.nextToken();
            } else if (i == 1) {
                sMonth = sdot.nextToken();
            } else if (i == 2) {
                sDate = sdot.nextToken();
            }
            i++;
        }

        // Time is split on ':' as hour then minute: "09:30" gives hour 9 and minute 30, and a
        // missing part keeps its "00" default.
        i = 0;
        StringTokenizer scolon = new StringTokenizer(s_time, ":");
        while (scolon.hasMoreElements()) {
            if (i == 0) {
                hour = scolon.nextToken();
            } else if (i == 1) {
                minute = scolon.nextToken();
            }
            i++;
        }

        Calendar calendar = Calendar.getInstance();
        // Starting from now and overwriting every field down to milliseconds leaves only the
        // stored date and time; Calendar.MONTH is zero-based, hence the minus one.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, Integer.parseInt(sYear));
        calendar.set(Calendar.MONTH, Integer.parseInt(sMonth) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(sDate));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time;

        // Index 0 means no offset. Any other index picks an entry of time_array_value, parsed as
        // milliseconds and subtracted: an entry of "600000" would move the alarm ten minutes
        // earlier.
        if (noti_alarm_value == 0) {
            time = calendar.getTimeInMillis();
        } else {
            time = calendar.getTimeInMillis() - Long.valueOf(time_array_value[noti_alarm_value]);
        }

        am.set(AlarmManager.RTC_WAKEUP, time, sender);

        // setExactAndAllowWhileIdle lets the alarm fire on time even while the device idles, from
        // API level M; setExact keeps it exact from KITKAT, where plain set may be delayed and
        // batched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }

    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = CommonSQL.deleteSchedule;
        db.execSQL(sql);
    }

    /**
     * insert, update and delete are identical apart from their names; each fills the placeholders
     * and passes the text to execSQL, and none returns a row id or count.
     */
    public void insert(String sql, HashMap<String, String> param) {
        execSQL(makeSQL(sql, param), param);
    }

    public void update(String sql, HashMap<String, String> param) {
        execSQL(makeSQL(sql, param), param);
    }

    public void delete(String sql, HashMap<String, String> param) {
        execSQL(makeSQL(sql, param), param);
    }

    /**
     * JSONObject versions of the same three writes.
     */
    public void insert(String sql, JSONObject param) {
        execSQL(makeSQL(sql, param), param);
    }

    public void update(String sql, JSONObject param) {
        execSQL(makeSQL(sql, param), param);
    }

    public void delete(String sql, JSONObject param) {
        execSQL(makeSQL(sql, param), param);
    }

    @SuppressLint("NewApi")
    public HashMap<String, String> qeuryForObject(String sql, HashMap<String, String> param) {
        String query = makeSQL(sql, param);
        return qeuryForObject(query);
    }

    @SuppressLint("NewApi")
    public HashMap<String, String> qeuryForObject(String sql, JSONObject param) {
        String query = makeSQL(sql, param);
        return qeuryForObject(query);
    }

    @SuppressLint("NewApi")
    private HashMap<String, String> qeuryForObject(String sql) {
        // Stays null when the query finds no row, so callers must check for null before reading
        // keys.
        HashMap<String, String> osMap = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            osMap = new HashMap<String, String>();
            String[] columns = c.getColumnNames();
            for (int i = 0; i < columns.length; i++) {

                int index = c.getColumnIndex(columns[i]);
                // Each column is converted by its stored type: NULL becomes "", INTEGER goes
                // through getInt, FLOAT through getFloat, TEXT and BLOB through getString; exactly
                // one branch matches per column.
                if (c.getType(index) == Cursor.FIELD_TYPE_NULL) {
                    osMap.put(columns[i], "");
                }
                if (c.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                    osMap.put(columns[i], "" + c.getInt(index));
                }
                if (c.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                    osMap.put(columns[i], "" + c.getFloat(index));
                }
                if (c.getType(index) == Cursor.FIELD_TYPE_STRING) {
                    osMap.put(columns[i], "" + c.getString(index));
                }
                if (c.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                    osMap.put(columns[i], "" + c.getString(index));
                }
            }
        }
        c.close();
        return osMap;
    }

    @SuppressLint("NewApi")
    public List<HashMap<String, String>> qeuryForList(String sql, HashMap<String, String> param) {
        String query = makeSQL(sql, param);
        return queryForList(query);
    }

    @SuppressLint("NewApi")
    public List<HashMap<String, String>> qeuryForList(String sql, JSONObject param) {
        String query = makeSQL(sql, param);
        return queryForList(query);
    }

    @SuppressLint("NewApi")
    private List<HashMap<String, String>> queryForList(String sql) {
        List<HashMap<String, String>> entityList = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c.getCount() >= 0) {
            c.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            while (!c.isAfterLast()) {
                HashMap<String, String> osMap = new HashMap<String, String>();
                String[] columns = c.getColumnNames();
                for (int i = 0; i < columns.length; i++) {

                    int index = c.getColumnIndex(columns[i]);
                    // Same per-type conversion as qeuryForObject, so numbers come back as strings.
                    if (c.getType(index) == Cursor.FIELD_TYPE_NULL) {
                        osMap.put(columns[i], "");
                    }
                    if (c.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                        osMap.put(columns[i], "" + c.getInt(index));
                    }
                    if (c.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                        osMap.put(columns[i], "" + c.getFloat(index));
                    }
                    if (c.getType(index) == Cursor.FIELD_TYPE_STRING) {
                        osMap.put(columns[i], "" + c.getString(index));
                    }
                    if (c.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                        osMap.put(columns[i], "" + c.getString(index));
                    }
                }
                entityList.add(osMap);
                c.moveToNext();
            }
        }
        c.close();
        return entityList;
    }

    /**
     * Runs the text unchanged; any #name# placeholders stay in it.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    public void execSQL(String sql, HashMap<String, String> param) {
        String query = makeSQL(sql, param);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
    }

    public void execSQL(String sql, JSONObject param) {
        String query = makeSQL(sql, param);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
    }

    // #key# 자리를 작은따옴표를 이스케이프한 문자열 리터럴로 치환
    private String makeSQL(String sql, HashMap<String, String> param) {
        // Every occurrence of #key# is replaced. A null value becomes '', and quotes are doubled,
        // so "it's" becomes 'it''s'. Keys without a matching placeholder change nothing, and
        // placeholders without a key stay as they are.
        if (param != null) {
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();

                String value = "";
                if (param.get(key) == null) {
                    value = "";
                } else {
                    value = param.get(key).toString();
                }

                value = value.replace("'", "''");

                sql = sql.replace("#" + key + "#", "'" + value + "'");
            }
        }
        return sql;
    }

    /**
     * Each value's toString is used, so numbers and booleans become quoted text. A JSONException
     * ends the loop and returns the text with only the keys handled so far filled in.
     */
    private String makeSQL(String sql, JSONObject param) {
        if (param != null) {
            Iterator<String> iterator = param.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    String value = "";
                    if (param.get(key) == null) {
                        value = "";
                    } else {
                        value = param.get(key).toString();
                    }

                    // replaceAll reads "'" as a regex that matches only the quote itself, so
                    // quotes are doubled as in the map version.
                    value = value.replaceAll("'", "''");

                    sql = sql.replace("#" + key + "#", "'" + value + "'");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sql;
    }

    public static String removePattern(String s) {
        // The reluctant .*? stops at the next '#', so "#a#, #b#" becomes "'', ''" rather than one
        // match; DOTALL lets a match span line breaks.
        Pattern script = Pattern.compile("#.*?#", Pattern.DOTALL);
        Matcher m = script.matcher(s);
        s = m.replaceAll("''");

        return s;
    }

    /**
     * Creates the helper on first use with schedule.db and DTATBASE_VERSION, then returns the same
     * object; contexts passed on later calls are ignored.
     */
    public static DBUtil getInstance(Context c) {
        if (dbUtil == null) {
            dbUtil = new DBUtil(c, "schedule.db", null, DTATBASE_VERSION);
        }
        return dbUtil;
    }
}
