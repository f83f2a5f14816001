package com.norvelio.alarm;

/**
 * Fields in an interface are implicitly public, static and final, so the KEY_WIDGET_* entries
 * without modifiers are public as well. Broadcast actions match only on exact text, so sender and
 * receiver must use the same constant. NEXT_ALARM_RECEIVE and NEXT_ALARM_RETURN use the
 * com.norvelio.alarmclock prefix, not com.norvelio.alarm.
 */
public interface StaticVariable {
	/** 임시 노티 아이디 */
	public static final int NOTI_ID = 9566584;
	
	public static final String WIDGET_USE_APM = "com.norvelio.alarm.WIDGET_USE_APM";
	/** 액티비티 refresh */
	public static final String ALARM_MAIN_REFRESH = "com.norvelio.alarm.ALARM_MAIN_REFRESH";
	/** 다음 알람을 불러오라고 방송을 쏨. 시계에서 받음 */
	public static final String NEXT_ALARM_RECEIVE = "com.norvelio.alarmclock.NEXT_ALARM_RECEIVE";
	/** 다음 알람을 시계로 가져옴 */
	public static final String NEXT_ALARM_RETURN = "com.norvelio.alarmclock.NEXT_ALARM_RETURN";
	
	public static final String USE_ALARM_NOTI = "com.norvelio.alarm.USE_ALARM_NOTI";
	public static final String USE_SYSTEM_SOUND = "com.norvelio.alarm.USE_SYSTEM_SOUND";
	/** 위젯 요청 메시지 */
	public static final String ALARM_TIME_WIDGET_REQEUST = "com.norvelio.alarm.ALARM_TIME_WIDGET_REQEUST";
	/** alarm 알람 핸들러 메시지 */
	public static final String ALARM_NOMAL_ALERT = "com.norvelio.alarm.AlarmAlert";
	public static final String ALARM_ALERT_ACTION = "com.norvelio.alarm.ALARM_ALERT";
	/** 알람 퍼즐 핸들러 메시지 */
	public static final String ALARM_PUZZLE_ALERT = "com.norvelio.alarm.PuzzleGridAlarmAlert";
	/** 일반 타이머 메시지 */
	public static final String TIMER_NOMALE_ALERT = "com.norvelio.timer.TimerAlert";
	/** 멀티 타이머 메시지 */
	public static final String TIMER_MULTI_ALERT = "com.norvelio.multitimer.TimerAlert";
	/** 스케줄 일반 알림 메시지 */
	public static final String SCHEDULE_NOMAL_ALERT = "com.norvelio.calendar.ScheduleAlert"; 
	
	/** 일반 알람 종료 */
	public static final String ALARM_ALERT_KILL_ACTION = "com.norvelio.alarm.ALARM_ALERT_KILL";
	/** 일반알람 알림 담당하는 서비스로 보내줌 */
	public static final String ALARM_PUSH_ACTION = "com.norvelio.alarm.ALARM_PUSH_ACTION";
	
	/** 타이머 멀티 알림 꺼줌 */
	public static final String MULTI_TIMER_ALERT_KILL_ACTION = "com.norvelio.multitimer.TIMER_ALERT_KILL_ACTION";
	/** 알람 위젯 처리 액션 */
	public static final String ALARM_TIME_WIDGET_UPDATE = "com.norvelio.alarm.ALARM_TIME_WIDGET_UPDATE";
	/** 일반 타이머 알림 액션 */
	public static final String TIMER_ALERT_ACTION = "com.norvelio.timer.TIMER_ALERT";
	public static final String TIMER_ALERT_KILL_ACTION = "com.norvelio.timer.TIMER_ALERT_KILL_ACTION";
	/** 스케줄 / 할일 알림 액션 */
	public static final String SCHEDULE_ALERT_ACTION = "com.norvelio.calendar.SCHEDULE_ALERT";
	public static final String SCHEDULE_ALERT_KILL_ACTION = "com.norvelio.calendar.SCHEDULE_ALERT_KILL_ACTION";
	
	/**
	 * Preference keys for widget colours. They are plain names without the package prefix used by
	 * the action strings above.
	 */
	static final String KEY_WIDGET_TIME_COLOR = "widget_time_color";
	static final String KEY_WIDGET_LUNAR_COLOR = "widget_lunar_color";
	static final String KEY_WIDGET_WEEK_COLOR = "widget_week_color";
	static final String KEY_WIDGET_DATE_COLOR = "widget_date_color";
	static final String KEY_WIDGET_ALARM_TIME_COLOR = "widget_alarm_time_color";
	
	public static final String ALARM_NOTI = "alarm_noti";
}
