/*
 * Binds a list of Alarm objects to list rows that show time, days and message, with an indicator
 * image that toggles the alarm on or off. A tap flips the item's flag, writes it as text to the
 * "enabled" column of the ALARM table in alarm.db, cancels any pending broadcast for that _id,
 * then reloads the row and reschedules it. Scheduling picks one-time, daily or selected-day mode
 * by comparing the stored days text with string resources. Each scheduling path ends with a toast
 * showing the time left and a NEXT_ALARM_RECEIVE broadcast. The set*Alarm methods read the shared
 * mAlarm field, so call_alarm_values must run before them, and setSelectRepeatAlarm also needs
 * update_repeat to fill day_of_week and daysCount first.
 */
package com.norvelio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelio.stopwatch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class AlarmAdapter extends ArrayAdapter<Alarm> implements StaticVariable {

    private final String TAG = "AlarmAdapter";

    /**
     * Same list object the caller passed to the constructor and to super, so getCount and getItem
     * read it directly, and toggles change its Alarm objects in place.
     */
    private ArrayList<Alarm> mItems;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set by call_alarm_values; it stays null until the first load and keeps the previous row if a
     * query returns nothing for the requested id.
     */
    private Alarm mAlarm = null;
    private String[] short_days_of_week;
    /**
     * Seven flags indexed like the short_days_of_week resource array; update_repeat rewrites all
     * seven before each use.
     */
    private boolean day_of_week[] = new boolean[] {false, false, false, false, false, false, false};
    /**
     * Bit mask built from day_of_week, where index i adds 2^i; Alarm.DaysOfWeek is built from it.
     */
    private int daysCount = 0;
    private Alarm.DaysOfWeek dof = null;
    private Locale current_locale;

    public AlarmAdapter(Context context, int textViewResourceId,  ArrayList<Alarm> objects) {

        super(context, textViewResourceId, objects);
        mContext = context;
        mItems = objects;
        mInflater = LayoutInflater.from(context);


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; inflation happens only when the list supplies none.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_row, null);
        }

        final int index = position;

        View viewIndicator = convertView.findViewById(R.id.indicator);
        final ImageView iv = (ImageView) viewIndicator.findViewById(R.id.button_toggle);

        TextView textTitle = (TextView) convertView.findViewById(R.id.time);
        TextView textDetail = (TextView) convertView.findViewById(R.id.days_of_week);
        TextView message = (TextView) convertView.findViewById(R.id.message);

        // Hour and minutes are stored as strings and joined without padding, so stored "7" and
        // "05" show as "7:05".
        textTitle.setText(mItems.get(index).getHour()+":"+mItems.get(index).getMinutes());
        textDetail.setText(mItems.get(index).getDays_of_week());
        message.setText(mItems.get(index).getMessage());

        Alarm alarmItem = mItems.get(index);
        convertView.setTag(alarmItem);

        boolean isClick = alarmItem.isBtnClicked();

        // The image is set on every bind because a recycled view still shows the previous row's
        // state.
        if(isClick){
            iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_on));
        }else{
            iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_off));
        }

        //데이터 수정
        viewIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //리스트 클릭 처리

                if(mItems.get(index).isBtnClicked()) {
                    // The image and the database get the opposite of the current flag, and the
                    // flag is flipped only afterwards on the next line; flipping first would
                    // invert both.
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_off));
                    update_values(mItems.get(index).getId(), false);
                }else{
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_on));
                    update_values(mItems.get(index).getId(), true);
                }

                mItems.get(index).setBtnClicked(!mItems.get(index).isBtnClicked());

            }
        });

        return convertView;
    }



    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Alarm getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cancels first, so disabling leaves no pending broadcast and re-enabling does not add a
     * second one. The flag is stored as the text "true" or "false", which is what setAlarm
     * compares against. The database is opened for each call and closed at the end.
     */
    public void update_values(int _id, boolean enabled) {
        cancelAlarmManager(_id);
        SQLiteDatabase databse = null;
        if(databse == null) {
            databse = mContext.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        }

        String id = String.valueOf(_id);
        String enable = String.valueOf(enabled);

        ContentValues values = new ContentValues();
        values.put("enabled", enable);

        // 기존 값을 변경할때는 update 메소드를 사용합니다.
        long result = databse.update("ALARM", values, "_id=?", new String[]{id});
        if (result == -1) {
            Log.e(TAG, "db update - error occurred");
        } else {
            // schedule alarm manager
            setAlarm(_id);
        }
        if (databse != null) {
            databse.close();
        }
    }

    /**
     * Builds a PendingIntent with the same action and request code as the set*Alarm methods;
     * extras play no part in PendingIntent matching, so that pair alone finds the scheduled alarm
     * to cancel.
     */
    private void cancelAlarmManager(int key) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.norvelio.alarm.ALARM_ALERT");
        intent.putExtra("key", key);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intent, 0);
        if(am != null) {
            am.cancel(sender);
        }}

    /**
     * Reloads the row, then dispatches on the days text: equal to never_date gives one shot, equal
     * to all_date gives daily, and any other text, such as a comma-separated day list, gives
     * selected days. A disabled alarm only triggers the next-alarm broadcast, because
     * update_values has already cancelled it.
     */
    void setAlarm(int key) {
        Log.d(TAG, "key : "+key);
        call_alarm_values(key);
        Log.d(TAG, "alarm.getID : "+mAlarm.getId());

        if(mAlarm.getEnabled().equals("true")) {
            if(mAlarm.getDays_of_week().equals(mContext.getResources().getString(R.string.never_date))) {
                // one_time_alarm
                setOneTimeAlarm(key);
            }else if(mAlarm.getDays_of_week().equals(mContext.getResources().getString(R.string.all_date))) {
                // all_repeat_alarm
                setAllRepeatAlarm(key);
            }else {
                // select_repeat_alarm
                setSelectRepeatAlarm(key);
            }
        }else{
            Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
            mContext.sendBroadcast(next_alarm);
        }

    }

    /**
     * The id is an int, so the WHERE text holds only digits. The loop keeps the last matching row,
     * and the finally block closes the cursor and the database even if the query throws.
     */
    void call_alarm_values(int _id){
        Cursor cursor = null;
        SQLiteDatabase databse = null;
        if(databse == null) {
            databse = mContext.openOrCreateDatabase("alarm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        }

        String stringWhere = " WHERE _id = " + _id;

        try {
            cursor = databse.rawQuery(
                    "SELECT _id, hour, minutes, days_of_week, alarm_time, enabled, message, vibrate, alert, volume, snooze, vib_type, sms_check, sms_phone_no, sms_contents, snooze_real, vib_real "
                            + " FROM ALARM " + stringWhere, null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mAlarm = new Alarm(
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
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                    );
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databse != null) {
                databse.close();
            }
        }
    }

    /**
     * Picks the next occurrence of hour:minute. With the clock at 14:30, an alarm at 14:30 counts
     * as past and goes to tomorrow, 09:00 goes to tomorrow, and 15:00 stays today. The day is
     * added before the fields are set, so Calendar handles month and year rollover.
     */
    private void setOneTimeAlarm(int key) {

        Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
        intentS.putExtra("key", key);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Get the date for the next event of this alarm.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        if((Integer.parseInt(mAlarm.getHour())) < nowHour
                || ((Integer.parseInt(mAlarm.getHour())) == nowHour && (Integer.parseInt(mAlarm.getMinutes())) <= nowMinute)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(mAlarm.getHour())));
        calendar.set(Calendar.MINUTE, (Integer.parseInt(mAlarm.getMinutes())));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Schedule the alarm!
        long time = calendar.getTimeInMillis();
        // From API 23, setExactAndAllowWhileIdle also fires in Doze; on API 19–22 setExact is used
        // because plain set became inexact at API 19; below that, set is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }

        // Make toast
        popAlarmSetToast(mContext, time);
    }

    void setAllRepeatAlarm(int key) {
        Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
        intentS.putExtra("key", key);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Get the date for the next event of this alarm.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        if((Integer.parseInt(mAlarm.getHour())) < nowHour
                || ((Integer.parseInt(mAlarm.getHour())) == nowHour && (Integer.parseInt(mAlarm.getMinutes())) <= nowMinute)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(mAlarm.getHour())));
        calendar.set(Calendar.MINUTE, (Integer.parseInt(mAlarm.getMinutes())));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Schedule the alarm!
        long time = calendar.getTimeInMillis();
        // 86,400,000 ms fits in an int; repeats start at the same first trigger time that
        // setOneTimeAlarm would compute.
        int ONE_DAY  =  24*60*60*1000;
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, ONE_DAY, sender);

        // Make toast
        popAlarmSetToast(mContext, time);
    }
    /**
     * update_repeat must run first because it sets daysCount for the DaysOfWeek mask. For example,
     * if the tokens match array entries 1 and 3, daysCount is 2 + 8 = 10.
     */
    void setSelectRepeatAlarm(int key) {
        update_repeat(mAlarm.getDays_of_week());

        Intent intentS = new Intent("com.norvelio.alarm.ALARM_ALERT");
        intentS.putExtra("key", key);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, key, intentS, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Get the date for the next event of this alarm.
        dof = new Alarm.DaysOfWeek(daysCount);
        // Schedule the alarm!
        long time = Alarm.calculateAlarm(Integer.parseInt(mAlarm.getHour()), Integer.parseInt(mAlarm.getMinutes()), dof).getTimeInMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }

        // Make toast
        popAlarmSetToast(mContext, time);
    }

    /**
     * Turns stored day names into resource abbreviations and sets the matching flags. ko_KR and
     * ja_JP keep the first character. zh_TW and zh_CN drop the first two characters of longer
     * tokens, so a three-character token keeps its last one. Other locales keep the first three
     * characters, so each token needs at least three. short_day has seven slots, so at most seven
     * tokens fit.
     */
    void update_repeat(String days_of_week){

        // 영어, 독일어 약어는 3자리로 맞춘다.
        String[] short_day = new String[7];

        short_days_of_week = mContext.getResources().getStringArray(R.array.short_days_of_week);

        if(days_of_week.equals(mContext.getResources().getString(R.string.never_date))) {
            for(int i=0;i<day_of_week.length; i++){
                day_of_week[i] = false;
            }

            daysCount = day_of_week_plus_count(day_of_week);

        }else if(days_of_week.equals(mContext.getResources().getString(R.string.all_date))) {
            for(int i=0;i<day_of_week.length; i++){
                day_of_week[i] = true;
            }
            daysCount = day_of_week_plus_count(day_of_week);
        }else{

            // day_of_week   reset
            for(int i=0;i<day_of_week.length; i++){
                day_of_week[i] = false;
            }

            StringTokenizer st = new StringTokenizer(days_of_week,",");
            int i = 0;

            current_locale = Locale.getDefault();
            // abbreviate each day token according to the current locale
            while (st.hasMoreTokens())
            {
                // Locale.toString gives language_COUNTRY, so a locale such as plain "ko" with no
                // country falls through to the three-character branch.
                if(current_locale.toString().equals("ko_KR") || current_locale.toString().equals("ja_JP")) {
                    short_day[i] = st.nextToken().trim().substring(0, 1);

                }else if (current_locale.toString().equals("zh_TW") || current_locale.toString().equals("zh_CN")) {

                    String current_token = st.nextToken().trim();

                    if(current_token.length() > 1) {
                        short_day[i] = current_token.substring(2);

                    }else{
                        short_day[i] = current_token;
                    }

                }else{
                    short_day[i] = st.nextToken().trim().substring(0, 3);
                }


                // A token marks the day at the matching array index; a token with no match sets
                // nothing, and a duplicate just sets the same flag again.
                for(int j=0; j<day_of_week.length; j++){
                    if(short_day[i].equals(short_days_of_week[j])){
                        day_of_week[j] = true;
                    }
                }

                i++;
            }

            daysCount = day_of_week_plus_count(day_of_week);
        }
    }

    /**
     * Weights 1 to 64 give each day its own bit: all seven set gives 127, and only indexes 0 and 6
     * give 1 + 64 = 65.
     */
    int day_of_week_plus_count(boolean[] day_of_week){

        int[] value = {1,2,4,8,16,32,64};
        int count = 0;

        for(int i=0; i<value.length;i++){
            if(day_of_week[i]){
                count += value[i];
            }
        }
        return count;
    }

    /**
     * Gets the trigger time from Alarm.calculateAlarm and passes it to the millisecond overload.
     */
    static void popAlarmSetToast(Context context, int hour, int minute,
                                 Alarm.DaysOfWeek daysOfWeek) {
        popAlarmSetToast(context, Alarm.calculateAlarm(hour, minute, daysOfWeek)
                .getTimeInMillis());
    }

    /**
     * After the toast, the next-alarm broadcast is sent, so every scheduling path here also sends
     * it.
     */
    private static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        ToastMaster.setToast(toast);
        toast.show();

        Intent next_alarm = new Intent("com.norvelio.alarmclock.NEXT_ALARM_RECEIVE");
        context.sendBroadcast(next_alarm);
    }

    /**
     * format "alarm set for 2 days 7 hours and 53 minutes from now"
     */
    static String formatToast(Context context, long timeInMillis) {
        // Integer division drops leftover seconds. For example, 2 days 7 h 53 m ahead gives hours
        // 55, minutes 53, days 2, then hours 7; a delta under one minute makes all three zero.
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        String daySeq = (days == 0) ? "" :
                (days == 1) ? context.getString(R.string.day) :
                        context.getString(R.string.days, Long.toString(days));

        String minSeq = (minutes == 0) ? "" :
                (minutes == 1) ? context.getString(R.string.minute1) :
                        context.getString(R.string.minutes, Long.toString(minutes));

        String hourSeq = (hours == 0) ? "" :
                (hours == 1) ? context.getString(R.string.hour1) :
                        context.getString(R.string.hours, Long.toString(hours));

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bits 1, 2 and 4 mark which parts are non-zero, so alarm_set needs eight entries for
        // indexes 0–7. With all three present the index is 7, and formats[7] receives day, hour
        // and minute text in that order.
        int index = (dispDays ? 1 : 0) |
                (dispHour ? 2 : 0) |
                (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
}
