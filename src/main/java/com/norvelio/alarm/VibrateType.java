package com.norvelio.alarm;

public interface VibrateType {

	/** 진동 타입 종류
	 * vib_patten0["| " = 500ms] ['|' = 진동 O, ' ' = 진동 X] */
	static final long[] vib_patten = {0, 200, 500, 200, 500};
	/**
	 * Values alternate off and on in milliseconds, starting with a delay. {0, 500, 500} starts at
	 * once, buzzes 500 ms, then rests 500 ms.
	 */
	static final long[] vib_patten0 = {0, 500, 500};
	static final long[] vib_patten1 = {0, 2000, 200};
	static final long[] vib_patten2 = {0, 300, 300, 300, 300, 300, 300};
	static final long[] vib_patten3 = {0, 300, 700, 300, 700, 300, 700};
	static final long[] vib_patten4 = {0, 800, 200, 800, 200, 800, 200};
	/** 진동타입 배열 */
	static final long[][] vib_patern = {vib_patten0, vib_patten1, vib_patten2, vib_patten3, vib_patten4};
	/** 기본 진동 타입 */
	static final int VIBRATE_DEFAULT = 0;
}
