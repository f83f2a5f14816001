/*
 * Rings a saved alarm on the number-grid alert and solves it by pressing the nine buttons in
 * rising order of the numbers they show. byNumber reads the buttons and sorts them by their parsed
 * text, and tap sends a touch-down and touch-up pair at (10, 10). The test checks the error mark
 * for a wrong press, the hit mark and disabling for each right press, and that the last press
 * finishes the screen, stops AlarmService and stores the one-shot alarm as disabled.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static com.norvelio.alarm.RingDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGridAlarmAlertTest {

	/**
	 * Grid button ids in row-major order; BOXES holds each position's normal background at the
	 * same index, used to check that an error mark was cleared.
	 */
	private static final int[] GRID = { R.id.leftTopButton, R.id.centerTopButton, R.id.rightTopButton,
			R.id.leftCenterButton, R.id.centerCenterButton, R.id.rightCenterButton,
			R.id.leftBottomButton, R.id.centerBottomButton, R.id.rightBottomButton };
	private static final int[] BOXES = { R.drawable.box01, R.drawable.box02, R.drawable.box03,
			R.drawable.box04, R.drawable.box05, R.drawable.box06,
			R.drawable.box07, R.drawable.box08, R.drawable.box09 };

	@Before
	public void setUp() {
		grantInstallPermissions();
	}

	/** The nine buttons, ordered by the number each one shows. */
	private static List<Button> byNumber(PuzzleGridAlarmAlert alert) {
		List<Button> buttons = new ArrayList<Button>();
		for (int id : GRID) {
			buttons.add((Button) alert.findViewById(id));
		}
		// Sorting by parsed integer rather than by string puts "10" after "9"; non-numeric text
		// would throw.
		buttons.sort(Comparator.comparingInt(b -> Integer.parseInt(b.getText().toString())));
		return buttons;
	}

	private static void tap(Button b) {
		long now = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The up event comes 50 ms after the down, a short tap rather than a long press.
		b.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	@Test
	public void theNineNumbersPressedInRisingOrderDismissTheAlarmAndAWrongPressDoesNot() {
		int id = saveAlarm("vib_type", "true", "message", "Solve me");
		ActivityController<PuzzleGridAlarmAlert> c = ring(PuzzleGridAlarmAlert.class, id);
		PuzzleGridAlarmAlert alert = c.get();
		List<Button> order = byNumber(alert);
		// nine different numbers
		assertEquals(9, order.stream().map(b -> b.getText().toString()).distinct().count());

		// the largest number first is wrong: marked, nothing else happens
		Button largest = order.get(8);
		tap(largest);
		assertEquals(R.drawable.error, shadowOf(largest.getBackground()).getCreatedFromResId());
		assertTrue(largest.isEnabled());
		assertFalse(alert.isFinishing());

		// The first eight numbers in order are each hit, drawn as box_hit and disabled, while the
		// screen stays open.
		for (int i = 0; i < 8; i++) {
			tap(order.get(i));
			assertEquals(R.drawable.box_hit, shadowOf(order.get(i).getBackground()).getCreatedFromResId());
			assertFalse(order.get(i).isEnabled());
			assertFalse(alert.isFinishing());
		}
		// the wrong mark went away with the next press: the button has its own box again
		int position = 0;
		// Finds the largest button's grid index so its own box drawable can be looked up in BOXES.
		while (GRID[position] != largest.getId()) {
			position++;
		}
		assertEquals(BOXES[position], shadowOf(largest.getBackground()).getCreatedFromResId());

		tap(largest);
		assertTrue(alert.isFinishing());
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// The alarm was saved with no repeat days, so dismissing it is expected to store it as
		// disabled.
		assertEquals(Arrays.asList("false"), column("enabled"));
	}
}
