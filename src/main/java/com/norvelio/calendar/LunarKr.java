package com.norvelio.calendar;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.text.FieldPosition;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 양력 날짜의 음력(한국) 날짜 문자열. ICU4J의 dangi 달력으로 계산한다.
 * false: 달력 칸에 쓰는 짧은 형식 "월.일" (예: "1.15"), true: "년.월.일" (예: "2015.1.1").
 * 윤달은 현재 언어의 윤달 표시가 붙는다 (ko "윤6.1", zh "闰6.1").
 * 계산할 수 없으면 ""를 돌려준다.
 */
public class LunarKr {

	public static String getLunal(int year, int month, int day, boolean withYear) {
		return toLunar(year, month, day, withYear, "dangi");
	}

	// month 1-12, calendarType: "dangi"(한국) 또는 "chinese"(중국)
	static String toLunar(int year, int month, int day, boolean withYear, String calendarType) {
		try {
			// 시간대와 상관없이 그 날짜 하루를 쓰도록 UTC 자정으로 맞춘다
			GregorianCalendar solar = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
			solar.clear();
			solar.set(year, month - 1, day);

			ULocale locale = ULocale.forLocale(Locale.getDefault()).setKeywordValue("calendar", calendarType);
			com.ibm.icu.util.Calendar lunar = com.ibm.icu.util.Calendar.getInstance(TimeZone.GMT_ZONE, locale);
			// 라이브러리 범위 밖이면 끝값으로 바꾸지 말고 예외 -> ""
			lunar.setLenient(false);
			lunar.setTimeInMillis(solar.getTimeInMillis());

			// r: 음력 해가 시작하는 양력 년도
			SimpleDateFormat format = new SimpleDateFormat(withYear ? "r.M.d" : "M.d", locale);
			format.setTimeZone(TimeZone.GMT_ZONE);
			return format.format(lunar, new StringBuffer(), new FieldPosition(0)).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
