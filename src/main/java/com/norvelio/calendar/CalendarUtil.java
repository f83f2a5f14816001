package com.norvelio.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Static month helpers. Months passed in and returned are 1-based.
 */
public class CalendarUtil {

	private static final String TAG = "CalendarUtil";

	/**
	 * 주어진 년/월 달력을 구한다. 공백부분은 ""로 채움
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static String[] getDates(int year, int month) {

		// 캘린더에 년월 세팅, 일자는 1일로 세팅
		Calendar mDate = new GregorianCalendar(year, month - 1, 1);

		// 년월 중 첫번째 일자의 요일을 가져옴
		int dayOfWeek = mDate.get(Calendar.DAY_OF_WEEK);

		// 요일 => 앞쪽 공백 수로 변환 (일요일 => 0)
		dayOfWeek--;

		// 달력 배열 생성, 최대 6주 (6 * 7 = 42)
		String[] days = new String[42];

		// nWeek is the next cell index, not a week count. A month starting on Wednesday
		// (DAY_OF_WEEK 4) gets 3 blanks, and day 1 lands at index 3. At most 6 blanks plus 31 days
		// gives 37 cells, within the 42.
		int nDay = 1, nWeek = 0;
		for (int i = 0; i < dayOfWeek; i++) {
			days[i] = "";
			nWeek++;
		}

		while (true) {
			// The day is written before the end check. This is safe because every month has at
			// least 28 days.
			days[nWeek++] = "" + nDay++;

			// 최대 일수 조회
			int maxDay = mDate.getActualMaximum(Calendar.DAY_OF_MONTH);

			// 마지막일까지 입력한경우 빠져나감
			if (nDay > maxDay) {
				break;
			}
		}

		// 공백 채움
		while (nWeek < days.length) {
			days[nWeek++] = "";
		}

		return days;
	}

	/**
	 * 올해 이번달 달력을 구한다.
	 * 
	 * @return
	 */
	public static String[] getDates() {
		// Uses the default time zone and locale.
		Calendar base = GregorianCalendar.getInstance();

		int year = base.get(Calendar.YEAR);
		int month = base.get(Calendar.MONTH) + 1;

		return getDates(year, month);
	}

	public static int getCurrentYear() {
		return GregorianCalendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		return GregorianCalendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDate() {
		return GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 원하는 형식의 날짜와 추가하고 싶은 날짜를 요청하면 원하는 결과값을 가져올수있다.
	 * 
	 * @param initYear
	 *            초기 세팅할 년도
	 * @param initMonth
	 *            초기 세팅할 월
	 * @param initDate
	 *            사용하지 않음 (일자는 1일로 세팅)
	 * @param addField
	 *            추가하고 싶은 단위(년 또는 월)
	 * @param amount
	 *            추가하고 싶은 양
	 * @return
	 */
	public static int getDate(int initYear, int initMonth, int initDate,
			int addField, int amount, int textField) {
		// The day is fixed at 1, so adding months never clips a day such as the 31st.
		// GregorianCalendar rolls the overflow over: month 12 plus one month gives month 1 of the
		// next year.
		Calendar c = new GregorianCalendar(initYear, initMonth - 1, 1);

		// amount 만큼 더한다.(음수도 가능)
		c.add(addField, amount);

		// 원하는 필드의 값을 가져온다.
		int returnInt = c.get(textField);
		// 월의 경우 0이 1월임으로 1을 더해줘야함.
		if (textField == Calendar.MONTH)
			returnInt += 1;

		return returnInt;
	}

	public static int getYear(int initYear, int initMonth, int initDate,
			int addField, int amount) {
		return getDate(initYear, initMonth, initDate, addField, amount,
				Calendar.YEAR);
	}

	public static int getMonth(int initYear, int initMonth, int initDate,
			int addField, int amount) {
		return getDate(initYear, initMonth, initDate, addField, amount,
				Calendar.MONTH);
	}

}
