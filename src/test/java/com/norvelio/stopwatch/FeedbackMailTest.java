/*
 * Drives the feedback action in the stopwatch menu against a local feedback server that appends
 * each accepted message as one JSON line to a temporary file. The looper runs in paused mode, so
 * nothing posted to the main thread runs until a test idles it. The send thread's answer therefore
 * appears only through awaitToast's polling loop. Each test opens the menu, picks the first popup
 * row, and fills and submits the mail dialog. It then checks the resulting toast, the progress
 * dialog, and whether the file was ever written.
 */
package com.norvelio.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norvelio.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import feedback.FeedbackServer;

/**
 * "Send feedback" from the stopwatch menu, posting to the feedback-server stand-in on port 8083
 * (feedback.example points at 127.0.0.1 through the argLine's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackMailTest {

	/**
	 * A temporary folder, removed after each test, holding the file the server appends to.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FeedbackServer server;
	private File store;
	private StopWatchMain main;

	@Before
	public void setUp() throws Exception {
		store = new File(tmp.getRoot(), "messages.jsonl");
		// The refusal tests check that this file was never created.
		server = FeedbackServer.start(8083, store);
		// StopWatchMain reads TabManager's static preferences, which TabManager sets up first.
		Robolectric.buildActivity(TabManager.class).setup();
		main = Robolectric.buildActivity(StopWatchMain.class).setup().get();
	}

	@After
	public void tearDown() {
		// Frees the port for the next test's server.
		server.stop();
	}

	@Test
	public void messageWithAnAddressIsStoredAndThanked() throws Exception {
		AlertDialog dialog = openMailDialog();
		fill(dialog, "user@example.com", "The lap list scrolls too far.");
		send(dialog);

		// The success toast comes only after the send thread's reply is handled on the main
		// looper.
		awaitToast(R.string.success_send_mail);
		List<String> lines = Files.readAllLines(store.toPath(), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		// app_nm may be any non-empty text without quotes; the rest must match exactly and in this
		// key order.
		assertTrue(lines.get(0).matches("\\{\"app_nm\":\"[^\"]+\",\"email\":\"user@example.com\","
				+ "\"contents\":\"The lap list scrolls too far.\"\\}"));
	}

	@Test
	public void messageTheServerRefusesShowsTheFailure() throws Exception {
		AlertDialog dialog = openMailDialog();
		// No address given, so the server refuses the message.
		fill(dialog, "", "No address given.");
		send(dialog);

		awaitToast(R.string.fail_send_mail);
		assertFalse(store.exists());
	}

	@Test
	public void unreachableServerOrMalformedReplyClosesTheProgressAndShowsTheFailure() throws Exception {
		// a reply that is not JSON: the stand-in answers an unknown path with an empty 404
		ReflectionHelpers.setField(main, "host_connect", "missing.do");
		sendAndAwaitFailure();

		ReflectionHelpers.setField(main, "host_connect", "appBoardWrite.do");
		// With the correct path back but no server listening, the connection itself fails.
		server.stop();
		// Clears the first round's toast, because opening the dialog asserts that no toast exists
		// and awaitToast waits for a new one.
		ShadowToast.reset();
		sendAndAwaitFailure();
	}

	private void sendAndAwaitFailure() throws Exception {
		AlertDialog dialog = openMailDialog();
		fill(dialog, "user@example.com", "Hello.");
		send(dialog);
		awaitToast(R.string.fail_send_mail);
		// The latest dialog is the progress dialog shown during the send; it must be closed on
		// failure too.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		AlertDialog dialog = openMailDialog();
		fill(dialog, "user@example.com", "");
		send(dialog);
		// Give a send thread, were one started, time to reach the server and answer.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.empty_mail), ShadowToast.getTextOfLatestToast());
		// Exactly one toast shows that no send result followed the empty-message notice.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(store.exists());
	}

	@Test
	public void withoutANetworkOnlyTheNoNetworkToastShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that reports itself disconnected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		clickSendMailItem();

		assertEquals(main.getString(R.string.not_connected_network), ShadowToast.getTextOfLatestToast());
		// The latest alert dialog is unchanged, so no mail dialog opened.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Menu button, then the first QuickAction row ("Send feedback"). */
	private void clickSendMailItem() {
		main.findViewById(R.id.sw_menu_btn).performClick();
		// The menu appears as a PopupWindow whose content view holds the action rows in order.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		ViewGroup track = (ViewGroup) popup.getContentView();
		track.getChildAt(0).performClick();
		// Runs the click work posted to the paused looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog openMailDialog() {
		clickSendMailItem();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// No toast yet, so a later awaitToast sees only the send result.
		assertNull(ShadowToast.getLatestToast());
		return dialog;
	}

	private static void fill(AlertDialog dialog, String mail, String message) {
		((EditText) dialog.findViewById(R.id.user_mail)).setText(mail);
		((EditText) dialog.findViewById(R.id.message)).setText(message);
	}

	private static void send(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The send thread answers through a Handler on the main looper: idle it until a toast shows. */
	private void awaitToast(int text) throws InterruptedException {
		// Polls every 20 ms for up to 20 s; on timeout, the assertion below fails on a null text.
		long deadline = System.currentTimeMillis() + 20000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
