/*
 * Runs the music ringtone picker against a fake media provider and the Robolectric media player
 * shadow. Setup registers Songs under the "media" authority, records every MediaPlayer created,
 * gives the Gamma URI media info and sets the alarm stream to 3. The tests check that the alarm's
 * current song is shown checked, that a preview raises the alarm volume to its maximum and OK puts
 * back 3, and that destroying the screen mid-preview ends the player.
 */
package com.norvelio.alarm;

import static com.norvelio.alarm.AlarmDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicRingtoneTest {

	/** The device's music, listed by title unless asked for _ID order. */
	public static class Songs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// An "_id" sort order returns rows by id (3, 5, 7); any other order returns them by
			// title (Alpha, Beta, Gamma). Either way Gamma has id 5.
			Object[][] rows = "_id".equals(sortOrder) ? new Object[][] { { 3, "Beta" }, { 5, "Gamma" }, { 7, "Alpha" } }
					: new Object[][] { { 7, "Alpha" }, { 3, "Beta" }, { 5, "Gamma" } };
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows) {
				MatrixCursor.RowBuilder b = c.newRow();
				for (String col : projection) {
					// Columns are filled by name: "_id" gets the row id, a quoted column gets its
					// own text with the quotes removed, as a quoted literal in a SQL projection
					// would, and every other column gets the title.
					b.add(col.equals("_id") ? r[0] : col.startsWith("\"") ? col.replace("\"", "") : r[1]);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the write methods below change nothing
			// and return null or 0.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Gamma's content URI is the external audio URI followed by id 5, the id Songs gives it.
	 */
	private static final String GAMMA = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/5";

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void setUp() {
		Robolectric.buildContentProvider(Songs.class).create("media");
		// Players are collected in creation order, so players.get(0) is the first preview and
		// get(1) the one from the second screen.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(GAMMA)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Starting at 3, below the stream maximum, lets the test tell the raised preview volume
		// from the restored one.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
	}

	private static ActivityController<MusicRingtone> open(String tone) {
		ActivityController<MusicRingtone> c = Robolectric.buildActivity(MusicRingtone.class,
				new Intent().putExtra("music_tone", tone)).setup();
		idle();
		return c;
	}

	private static ListView list(ActivityController<MusicRingtone> c) {
		return (ListView) c.get().findViewById(R.id.ringtone_mp3_type);
	}

	@Test
	public void theAlarmsOwnSongIsShownChecked() {
		// Passing Gamma's URI as the current tone is expected to check the Gamma row.
		ListView list = list(open(GAMMA));
		assertEquals("Gamma", list.getItemAtPosition(list.getCheckedItemPosition()));
	}

	@Test
	public void aPreviewEndsWithTheScreenAndGivesTheAlarmVolumeBack() {
		// OK: the volume raised for the preview goes back
		ActivityController<MusicRingtone> c = open("");
		// Row 2 is Gamma in title order, the only URI given media info.
		pickListRow(list(c), 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		click(c.get(), R.id.okBtn);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		// destroyed while the preview plays (rotation): the player is released
		c = open("");
		pickListRow(list(c), 2);
		// Going through pause, stop and destroy without OK, as a rotation would, must leave the
		// second player in END, that is released.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}
}
