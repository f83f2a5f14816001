package com.norvelio.stopwatch;

/**
 * Splits a duration in milliseconds into the parts the stopwatch draws. In factory mode (the
 * constructor with a second argument) getSeconds is the total number of seconds.
 */
public class TimeConverter {
	private long time;
	private boolean factory_mode = false;

	public TimeConverter(long time) {
		this.time = time;
	}

	public TimeConverter(long time, String factory) {
		this.time = time;
		this.factory_mode = true;
	}

	public int getHours() {
		return (int) (time / 3600000);
	}

	public int getMinutes() {
		return (int) (time / 60000 % 60);
	}

	public int getSeconds() {
		if (factory_mode) {
			return (int) (time / 1000);
		}
		return (int) (time / 1000 % 60);
	}

	public int getMilliseconds() {
		return (int) (time % 1000);
	}

	public static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static String threeDigits(int value) {
		return value < 10 ? "00" + value : value < 100 ? "0" + value : String.valueOf(value);
	}
}
