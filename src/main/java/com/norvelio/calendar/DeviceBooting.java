package com.norvelio.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;
import com.norvelio.stopwatch.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Receiver that re-registers the alarms of switched-on schedules after boot, because AlarmManager
 * alarms do not survive a reboot.
 */
public class DeviceBooting extends BroadcastReceiver implements StaticVariable {
    public static final String TAG = "DeviceBooting";

    //brodcastreceiver로 받아온 action 저장
    private String action = "";

    private Context mContext = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        // setScheduleAlarm(Schedule) reads mContext, so it must be stored before any alarm is set.
        mContext = context;
        action = intent.getAction();
        Log.d(TAG, "action : " + action);

        // 부팅 시 알람을 다시 설정해줍시다.
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            current_locale = Locale.getDefault();
            //before_noti_alarm_value배열을 가져온다
            time_array_value = context.getResources().getStringArray(R.array.before_noti_alarm_value);
            setScheduleAlarm(context);
        }
    }

    //알람을 설정하는 부분 부팅후에 수행된다
    private Locale current_locale;
    /**
     * Entries are parsed with Long.valueOf and subtracted from epoch milliseconds, so each one is
     * a millisecond offset.
     */
    private String[] time_array_value = {};
    private int noti_alarm_value = 0; //몇분전에 알람을 할것인지를 저장한다
    private String sYear = "", sMonth = "", sDate = ""; //년 월 일 데이터를 저장하는 변수이다
    private String hour = "00", minute = "00"; //시분 데이터를 저장하는 변수이다
    void setScheduleAlarm(Schedule schedule){
        // Intent 생성. key값은 알람설정_id
        Intent intent_send = new Intent("com.norvelio.calendar.SCHEDULE_ALERT");
        intent_send.putExtra("key", schedule.getS_id());
        // The schedule id is the request code, so each schedule gets its own PendingIntent.
        // Setting the same id again replaces that schedule's earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, schedule.getS_id(), intent_send, 0); // getBroadcast(context, requestCode, intent, flags)
        AlarmManager am = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);

        String s_dot_solar_date = schedule.getS_dot_solar_date();
        String s_time = schedule.getS_time();
        // Used as an index into time_array_value. It must be numeric and within the array's
        // bounds, or parsing or indexing throws.
        noti_alarm_value = Integer.parseInt(schedule.getS_noti_setting());

        //. 을 저장한 데이터를 .을 기준으로 년 월 일로 나눈다
        s_dot_solar_date = s_dot_solar_date.replace(". ", ".");
        // Each token is taken by position; tokens after the third are not read.
        StringTokenizer sdot = new StringTokenizer(s_dot_solar_date, ".");
        int sIndex = 0;
        while(sdot.hasMoreElements()) {
            if(sIndex == 0) sYear = sdot.nextToken(); //년
            else if(sIndex == 1) sMonth = sdot.nextToken(); //월
            else if(sIndex == 2) sDate = sdot.nextToken(); //일
            sIndex++;
        }

        //: 을 저장한 데이터를 :을 기준으로 시 분으로 나눈다
        StringTokenizer scolon = new StringTokenizer(s_time,":");
        sIndex = 0;
        while(scolon.hasMoreElements()) {
            if(sIndex == 0) hour = scolon.nextToken();
            else if(sIndex == 1) minute = scolon.nextToken();
            sIndex++;
        }

        //현재시간
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Log.d(TAG,"sYear : " + sYear + " // sMonth : " + sMonth + " // sDate : " + sDate + " // hour : " + hour + " // minute : " + minute);
        calendar.set(Calendar.YEAR, Integer.parseInt(sYear)); //년
        // Calendar months start at 0, so a stored month of 3 is set as 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(sMonth) - 1); //월
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDate)); //일
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour)); //시
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute)); //분

        //00초 00밀리세컨드 로 맞춰준다
        calendar.set(Calendar.SECOND, 0); //초
        calendar.set(Calendar.MILLISECOND, 0); //밀리초

        //알람시간을 설정해야하는 데이터의 time데이터를 가져온다
        long time = 0;

        // At 0 the alarm fires at the schedule time and the offset array is not read.
        if(noti_alarm_value == 0) //지정시간과 같을때
            time = calendar.getTimeInMillis();
        else //지정시간보다 앞으로 설정해야할때
            time = calendar.getTimeInMillis() - Long.valueOf(time_array_value[noti_alarm_value]);
        // Exact alarms are used from KitKat on, where set() may be deferred. The AllowWhileIdle
        // form from M on also fires during Doze.
        Log.d(TAG,"time : " + time);

        //SDK버전에 따라 다른 Alarm설정을 해준다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //6.0 이상
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender); //도즈모드가 추가됨.
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        else //킷캣 미만
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
    }

    //알람을 다시 맞추는 함수
    void setScheduleAlarm(Context context){
        //DB에서 현재 켜져있는 일정을 가져온다
        HashMap<String, String> strDatas = new HashMap<String, String>();
        // String.valueOf(true) is "true", so only rows whose s_turn_on_off holds that text are
        // rescheduled.
        strDatas.put("s_turn_on_off", String.valueOf(true));

        //DB에서 데이터를 가져온다
        DBUtil dbUtil = DBUtil.getInstance(context);
        List<HashMap<String, String>> list = dbUtil.qeuryForList("SELECT * FROM SCHEDULE WHERE s_turn_on_off= #s_turn_on_off#", strDatas);
        for(int i = 0; i < list.size(); i++) {
            // The s_etc1 to s_etc4 columns fill the last four constructor slots: sms_check,
            // sms_phone_no, sms_contents and s_snooze_duration.
            HashMap<String, String> result = list.get(i);
            //DB에서 가지고온 값들로 Schedule 객체를 만든다
            Schedule schedule = new Schedule(Integer.parseInt(result.get("_id")),result.get("s_solar_date"), result.get("s_dot_solar_date"), result.get("s_lunar_date"), result.get("s_title"), result.get("s_turn_on_off"),
                    result.get("s_time"), result.get("s_ringtone_title"), result.get("s_ringtone_url"), result.get("s_volume"), result.get("s_vib"), result.get("s_vib_type"), result.get("s_repeat"),
                    result.get("s_noti_setting"), result.get("s_finish_time"), result.get("s_explanation"), result.get("s_etc1"), result.get("s_etc2"), result.get("s_etc3"), result.get("s_etc4"));
            setScheduleAlarm(schedule);
        }
    }
}
