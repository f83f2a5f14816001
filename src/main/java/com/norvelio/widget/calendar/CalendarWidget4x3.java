/*
 * Declares a subclass of CalendarWidget that adds no behaviour of its own.
 */
package com.norvelio.widget.calendar;

public class CalendarWidget4x3 extends CalendarWidget{

}
