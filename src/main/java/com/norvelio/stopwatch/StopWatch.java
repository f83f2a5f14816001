/*
 * Holds one lap row for display: a lap count, two lap times and two gap times as ready-made
 * strings, plus a long time that only the six-argument constructor sets.
 */
package com.norvelio.stopwatch;

public class StopWatch {
	private long time;
	private String lap_count;
	private String lap_time1,lap_time2;
	private String lap_gap_time1,lap_gap_time2;

	/**
	 * Leaves every field at its default, so the adapter would show each string as null.
	 */
	public StopWatch() {
	}
	
	public StopWatch(String lap_count,String lap_time1, String lap_time2,String lap_gap_time1, String lap_gap_time2) {
		this.lap_count = lap_count;
		this.lap_time1 = lap_time1;
		this.lap_time2 = lap_time2;
		this.lap_gap_time1 = lap_gap_time1;
		this.lap_gap_time2 = lap_gap_time2;
	}
	
	public StopWatch(long time,String lap_count,String lap_time1, String lap_time2,String lap_gap_time1, String lap_gap_time2) {
		this.time = time;
		this.lap_count = lap_count;
		this.lap_time1 = lap_time1;
		this.lap_time2 = lap_time2;
		this.lap_gap_time1 = lap_gap_time1;
		this.lap_gap_time2 = lap_gap_time2;
	}

	public long getTime() {
		return time;
	}

	public String getLap_count() {
		return lap_count;
	}

	public String getLap_time1() {
		return lap_time1;
	}

	public String getLap_time2() {
		return lap_time2;
	}

	public String getLap_gap_time1() {
		return lap_gap_time1;
	}

	public String getLap_gap_time2() {
		return lap_gap_time2;
	}


}
