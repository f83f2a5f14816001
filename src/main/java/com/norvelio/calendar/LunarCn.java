package com.norvelio.calendar;

import java.util.Calendar;

/**
 * 양력 날짜의 음력(중국) 날짜 문자열. ICU4J의 ChineseCalendar로 계산하고 형식은 LunarKr과 같다.
 * 주어진 Calendar의 년/월/일만 읽고 그 Calendar는 바꾸지 않는다.
 */
public class LunarCn {

	private String lunar = "";

	public LunarCn(Calendar solar, boolean withYear) {
		try {
			Calendar c = (Calendar) solar.clone();
			lunar = LunarKr.toLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), withYear, "chinese");
		} catch (Exception e) {
			lunar = "";
		}
	}

	@Override
	public String toString() {
		return lunar;
	}
}
