/*
 * Holds the table name, column names and SQL text for the SCHEDULE table that DBUtil creates and
 * queries. Statements carry #name# placeholders instead of values; DBUtil.makeSQL replaces each
 * one with a single-quoted literal taken from a map or JSON object whose keys must equal the
 * placeholder names, so the column constants double as parameter keys.
 */
package com.norvelio.calendar;

public class CommonSQL {
    public static final String DATABASE_TABLE_NAME = "SCHEDULE";

    /**
     * Integer primary key with AUTOINCREMENT; insertSchedule leaves it out so SQLite assigns it,
     * and setScheduleAlarm uses it as the alarm's request code.
     */
    public static final String DATABASE_COLUMN_ID = "_id";
    public static final String DATABASE_COLUMN_SOLAR_DATE = "s_solar_date" ;
    /**
     * setScheduleAlarm removes ". " separators here and reads the first three dot-separated parts
     * as year, month and day; selectLikeDateSchedule prefix-matches on this column.
     */
    public static final String DATABASE_COLUMN_DOT_SOLAR_DATE = "s_dot_solar_date" ;
    public static final String DATABASE_COLUMN_LUNAR_DATE = "s_lunar_date" ;
    public static final String DATABASE_COLUMN_TITLE = "s_title" ;
    /**
     * Stored as text; onUpgrade re-arms an alarm only when the value equals the string "true".
     */
    public static final String DATABASE_COLUMN_TURN_ON_OFF = "s_turn_on_off" ;
    public static final String DATABASE_COLUMN_TIME = "s_time" ;
    public static final String DATABASE_COLUMN_RINGTONE_TITLE = "s_ringtone_title";
    public static final String DATABASE_COLUMN_RINGTONE_URL = "s_ringtone_url" ;
    public static final String DATABASE_COLUMN_VOLUME = "s_volume" ;
    public static final String DATABASE_COLUMN_VIB = "s_vib" ;
    public static final String DATABASE_COLUMN_VIB_TYPE = "s_vib_type";
    public static final String DATABASE_COLUMN_REPEAT = "s_repeat" ;
    /**
     * Index into the before_noti_alarm_value array: 0 fires at the start time, any other index
     * subtracts that entry's value.
     */
    public static final String DATABASE_COLUMN_NOTI_SETTING = "s_noti_setting" ;
    public static final String DATABASE_COLUMN_FINISH_TIME = "s_finish_time" ;
    public static final String DATABASE_COLUMN_EXPLANATION = "s_explanation" ;
    /**
     * These four fields live in generic columns s_etc1 to s_etc4, so refer to them through these
     * constants rather than the raw column names.
     */
    public static final String DATABASE_COLUMN_SMS_CHECK = "s_etc1" ;
    public static final String DATABASE_COLUMN_SMS_PHONE_NO = "s_etc2" ;
    public static final String DATABASE_COLUMN_SMS_CONTENTS = "s_etc3" ;
    public static final String DATABASE_COLUMN_SNOOZE = "s_etc4" ;

    public static final String selectSchedule = "SELECT * FROM "+DATABASE_TABLE_NAME;
    /**
     * With key "_id" set to "7" this becomes WHERE _id = '7'; SQLite applies the column's integer
     * affinity to the text literal, so row 7 still matches.
     */
    public static final String selectIdSchedule = "SELECT * FROM "+DATABASE_TABLE_NAME+" WHERE "+DATABASE_COLUMN_ID+" = #_id#";
    /**
     * The alias makes "maxId" the map key returned by qeuryForObject; on an empty table MAX yields
     * NULL, which qeuryForObject turns into an empty string.
     */
    public static final String selectMaxIdSchedule = "SELECT MAX("+DATABASE_COLUMN_ID+") maxId FROM "+DATABASE_TABLE_NAME;
    public static final String selectDateSchedule = "SELECT * FROM "+DATABASE_TABLE_NAME+" WHERE " +DATABASE_COLUMN_SOLAR_DATE+ " = #date# ORDER BY "+DATABASE_COLUMN_SOLAR_DATE+" ASC";
    /**
     * After substitution the pattern reads '<value>' || '%', a prefix match, so the leading part
     * of a dotted date returns every schedule whose date starts with it.
     */
    public static final String selectLikeDateSchedule = "SELECT * FROM "+DATABASE_TABLE_NAME+" WHERE " +DATABASE_COLUMN_DOT_SOLAR_DATE+ " like #date# || '%' ORDER BY "+DATABASE_COLUMN_SOLAR_DATE+" ASC";
    /**
     * The key here is the column name itself, s_turn_on_off, not a shorter alias.
     */
    public static final String selectTurnOnSchedule = "SELECT * FROM "+DATABASE_TABLE_NAME+" WHERE "+DATABASE_COLUMN_TURN_ON_OFF+"= #s_turn_on_off#";

    public static final String deleteSchedule = "DELETE FROM "+DATABASE_TABLE_NAME+" WHERE "+DATABASE_COLUMN_ID+" = #_id#";

    /**
     * Nineteen columns and nineteen placeholders in the same order, each placeholder named after
     * its column. A key missing from the parameters leaves its #name# text in the statement, which
     * DBUtil.removePattern can turn into ''.
     */
    public static final String insertSchedule
            = "INSERT INTO "+DATABASE_TABLE_NAME+" ("
            + DATABASE_COLUMN_SOLAR_DATE + ","
            + DATABASE_COLUMN_DOT_SOLAR_DATE + ","
            + DATABASE_COLUMN_LUNAR_DATE + ","
            + DATABASE_COLUMN_TITLE +","
            + DATABASE_COLUMN_TURN_ON_OFF +","
            + DATABASE_COLUMN_TIME +","
            + DATABASE_COLUMN_RINGTONE_TITLE +","
            + DATABASE_COLUMN_RINGTONE_URL +","
            + DATABASE_COLUMN_VOLUME +","
            + DATABASE_COLUMN_VIB +","
            + DATABASE_COLUMN_VIB_TYPE +","
            + DATABASE_COLUMN_REPEAT +","
            + DATABASE_COLUMN_NOTI_SETTING +","
            + DATABASE_COLUMN_FINISH_TIME +","
            + DATABASE_COLUMN_EXPLANATION +","
            + DATABASE_COLUMN_SMS_CHECK +","
            + DATABASE_COLUMN_SMS_PHONE_NO +","
            + DATABASE_COLUMN_SMS_CONTENTS +","
            + DATABASE_COLUMN_SNOOZE
            +")"


            +" VALUES ("
            +"#"+DATABASE_COLUMN_SOLAR_DATE+"#,"
            +"#"+DATABASE_COLUMN_DOT_SOLAR_DATE+"#,"
            +"#"+DATABASE_COLUMN_LUNAR_DATE+"#,"
            +"#"+DATABASE_COLUMN_TITLE+"#,"
            +"#"+DATABASE_COLUMN_TURN_ON_OFF+"#,"
            +"#"+DATABASE_COLUMN_TIME+"#,"
            +"#"+DATABASE_COLUMN_RINGTONE_TITLE+"#,"
            +"#"+DATABASE_COLUMN_RINGTONE_URL+"#,"
            +"#"+DATABASE_COLUMN_VOLUME+"#,"
            +"#"+DATABASE_COLUMN_VIB+"#,"
            +"#"+DATABASE_COLUMN_VIB_TYPE+"#,"
            +"#"+DATABASE_COLUMN_REPEAT+"#,"
            +"#"+DATABASE_COLUMN_NOTI_SETTING+"#,"
            +"#"+DATABASE_COLUMN_FINISH_TIME+"#,"
            +"#"+DATABASE_COLUMN_EXPLANATION+"#,"
            +"#"+DATABASE_COLUMN_SMS_CHECK+"#,"
            +"#"+DATABASE_COLUMN_SMS_PHONE_NO+"#,"
            +"#"+DATABASE_COLUMN_SMS_CONTENTS+"#,"
            +"#"+DATABASE_COLUMN_SNOOZE+"#"
            +")";

    /**
     * Overwrites all nineteen data columns of the row chosen by _id, so the parameters need every
     * field, not only the changed ones.
     */
    public static final String updateSchedule
            = "UPDATE "+DATABASE_TABLE_NAME+" SET "
            + DATABASE_COLUMN_SOLAR_DATE + " = #"+DATABASE_COLUMN_SOLAR_DATE+"#, "
            + DATABASE_COLUMN_DOT_SOLAR_DATE + " = #"+DATABASE_COLUMN_DOT_SOLAR_DATE+"#, "
            + DATABASE_COLUMN_LUNAR_DATE + " = #"+DATABASE_COLUMN_LUNAR_DATE+"#, "
            + DATABASE_COLUMN_TITLE +" = #"+DATABASE_COLUMN_TITLE+"#, "
            + DATABASE_COLUMN_TURN_ON_OFF +" = #"+DATABASE_COLUMN_TURN_ON_OFF+"#, "
            + DATABASE_COLUMN_TIME +" = #"+DATABASE_COLUMN_TIME+"#, "
            + DATABASE_COLUMN_RINGTONE_TITLE +" = #"+DATABASE_COLUMN_RINGTONE_TITLE+"#, "
            + DATABASE_COLUMN_RINGTONE_URL +" = #"+DATABASE_COLUMN_RINGTONE_URL+"#, "
            + DATABASE_COLUMN_VOLUME +" = #"+DATABASE_COLUMN_VOLUME+"#, "
            + DATABASE_COLUMN_VIB +" = #"+DATABASE_COLUMN_VIB+"#, "
            + DATABASE_COLUMN_VIB_TYPE +" = #"+DATABASE_COLUMN_VIB_TYPE+"#, "
            + DATABASE_COLUMN_REPEAT +" = #"+DATABASE_COLUMN_REPEAT+"#, "
            + DATABASE_COLUMN_NOTI_SETTING +" = #"+DATABASE_COLUMN_NOTI_SETTING+"#, "
            + DATABASE_COLUMN_FINISH_TIME +" = #"+DATABASE_COLUMN_FINISH_TIME+"#, "
            + DATABASE_COLUMN_EXPLANATION +" = #"+DATABASE_COLUMN_EXPLANATION+"#, "
            + DATABASE_COLUMN_SMS_CHECK +" = #"+DATABASE_COLUMN_SMS_CHECK+"#, "
            + DATABASE_COLUMN_SMS_PHONE_NO +" = #"+DATABASE_COLUMN_SMS_PHONE_NO+"#, "
            + DATABASE_COLUMN_SMS_CONTENTS +" = #"+DATABASE_COLUMN_SMS_CONTENTS+"#, "
            + DATABASE_COLUMN_SNOOZE +" = #"+DATABASE_COLUMN_SNOOZE+"#"

            +" WHERE "+DATABASE_COLUMN_ID+" = #"+DATABASE_COLUMN_ID+"#";

    /**
     * Needs only the _id and s_turn_on_off keys.
     */
    public static final String updateTurnOnOffSchedule
            = "UPDATE "+DATABASE_TABLE_NAME+" SET "
            + DATABASE_COLUMN_TURN_ON_OFF + " = #"+DATABASE_COLUMN_TURN_ON_OFF+"#"

            +" WHERE "+DATABASE_COLUMN_ID+" = #"+DATABASE_COLUMN_ID+"#";



    /**
     * Used with createSchedule in DBUtil.onUpgrade, which reads the rows before running it and
     * writes them back afterwards.
     */
    public static final String dropSchedule = "DROP TABLE IF EXISTS "+DATABASE_TABLE_NAME;
    /**
     * IF NOT EXISTS lets DBUtil run this on every construction without touching an existing table.
     * Every column but _id is TEXT, so values such as the notification index come back as strings
     * and are parsed by the caller.
     */
    public static final String createSchedule
            =
            "CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_NAME+" ("
                    + DATABASE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DATABASE_COLUMN_SOLAR_DATE + " TEXT , "
                    + DATABASE_COLUMN_DOT_SOLAR_DATE + " TEXT , "
                    + DATABASE_COLUMN_LUNAR_DATE + " TEXT , "
                    + DATABASE_COLUMN_TITLE +" TEXT , "
                    + DATABASE_COLUMN_TURN_ON_OFF +" TEXT , "
                    + DATABASE_COLUMN_TIME +" TEXT , "
                    + DATABASE_COLUMN_RINGTONE_TITLE +" TEXT , "
                    + DATABASE_COLUMN_RINGTONE_URL +" TEXT , "
                    + DATABASE_COLUMN_VOLUME +" TEXT , "
                    + DATABASE_COLUMN_VIB +" TEXT , "
                    + DATABASE_COLUMN_VIB_TYPE +" TEXT , "
                    + DATABASE_COLUMN_REPEAT +" TEXT , "
                    + DATABASE_COLUMN_NOTI_SETTING +" TEXT , "
                    + DATABASE_COLUMN_FINISH_TIME +" TEXT , "
                    + DATABASE_COLUMN_EXPLANATION +" TEXT , "
                    + DATABASE_COLUMN_SMS_CHECK +" TEXT , "
                    + DATABASE_COLUMN_SMS_PHONE_NO +" TEXT , "
                    + DATABASE_COLUMN_SMS_CONTENTS +" TEXT , "
                    + DATABASE_COLUMN_SNOOZE +" TEXT"
                    +");";
}
