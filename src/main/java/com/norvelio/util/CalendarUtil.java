package com.norvelio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text for the clock widgets. The month helpers are in com.norvelio.calendar.CalendarUtil.
 */
public class CalendarUtil {

	/**
	 * Today as "yyyy.MM.dd" (for example "2017.03.05"), the form TimeWidget4_1 also matches the
	 * solar terms with.
	 */
	public static String getToday() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		return sf.format(new Date());
	}
}
