/*
 * Checks that the lock-screen hand-off activity finishes at once and starts either the normal
 * alert or the tile puzzle alert for the same alarm key, chosen by the "puzzle" extra, and then
 * plays one tile move. handOn opens the hand-off screen and returns the intent it started. image
 * reads the drawable resource a tile currently shows, so the test can find the blank tile and
 * watch a neighbour slide into it.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static com.norvelio.alarm.RingDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearLockScreenTest {

	/**
	 * The nine tile ids in row-major order: index i is row i/3, column i%3.
	 */
	private static final int[] TILES = { R.id.image_button1, R.id.image_button2, R.id.image_button3,
			R.id.image_button4, R.id.image_button5, R.id.image_button6,
			R.id.image_button7, R.id.image_button8, R.id.image_button9 };

	@Before
	public void setUp() {
		grantInstallPermissions();
	}

	private static Intent handOn(String puzzle, int key) {
		ClearLockScreen screen = Robolectric.buildActivity(ClearLockScreen.class,
				new Intent(app(), ClearLockScreen.class).putExtra("puzzle", puzzle).putExtra("key", key)).setup().get();
		assertTrue(screen.isFinishing());
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(key, started.getIntExtra("key", 0));
		// Only these three flag bits are compared, so any other flags on the started intent do not
		// fail the test.
		int flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		assertEquals(flags, started.getFlags() & flags);
		return started;
	}

	private static int image(PuzzleAlarmAlert a, int tile) {
		return shadowOf(((ImageButton) a.findViewById(TILES[tile])).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void handsOnToTheTilePuzzleOrTheNormalAlertAndATileMovesIntoTheEmptyCell() {
		int id = saveAlarm("hour", "05", "minutes", "50");

		assertEquals(AlarmAlert.class.getName(), handOn("false", id).getComponent().getClassName());

		Intent puzzle = handOn("true", id);
		assertEquals(PuzzleAlarmAlert.class.getName(), puzzle.getComponent().getClassName());
		PuzzleAlarmAlert tiles = Robolectric.buildActivity(PuzzleAlarmAlert.class, puzzle).setup().get();
		idle();
		// The saved hour "05" and minute "50" are shown joined by " : ".
		assertEquals("05 : 50", ((TextView) tiles.findViewById(R.id.time_view)).getText().toString());
		// Opening the puzzle is expected to start AlarmService with the same key.
		Intent service = shadowOf(tiles).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		assertEquals(id, service.getIntExtra("key", 0));

		int blank = 0;
		while (image(tiles, blank) != R.drawable.blank_image) {
			blank++;
		}
		// the cell beside it in the same row
		int beside = blank % 3 == 0 ? blank + 1 : blank - 1;
		// For example, a blank at 6 takes neighbour 7 and a blank at 4 takes neighbour 3; both
		// stay in the blank's row, so the tile is adjacent and may move.
		int moving = image(tiles, beside);
		tiles.findViewById(TILES[beside]).performClick();
		idle();
		// After the click, the tile and the blank have swapped images.
		assertEquals(R.drawable.blank_image, image(tiles, beside));
		assertEquals(moving, image(tiles, blank));
	}
}
