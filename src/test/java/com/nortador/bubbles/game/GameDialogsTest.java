/*
 * Tests the dialogs a running game shows: the quit dialog that Back opens, and the feedback prompt
 * of level 6. Each test drives StartGame through GameRun, and the @After method stops whichever
 * game thread is current, so no thread outlives the test.
 */
package com.nortador.bubbles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.nortador.bubbles.R;
import com.nortador.bubbles.database.BubblesDbAdapter;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

	private GameRun game;

	@After
	public void stopGame() throws InterruptedException {
		// stop reads the panel's current thread, so after No has replaced the thread, the
		// replacement is the one stopped.
		game.stop();
	}

	/**
	 * Reads the stored feedback flag through a short-lived adapter.
	 */
	private static int feedbackFlag() {
		BubblesDbAdapter db = new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
		int flag = db.getFeedback();
		db.close();
		return flag;
	}

	@Test
	public void backStopsTheGameNoResumesItOnANewThreadAndYesFinishes() {
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1)).resume();
		MainThread first = game.panel.getGThread();
		assertTrue(first.isAlive());

		game.activity.onBackPressed();
		// Back must stop the game thread; waitFor also idles the main looper, which lets the
		// dialog appear.
		GameRun.waitFor(() -> !first.isAlive(), "the game thread to stop");
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.findViewById(R.id.no).performClick();
		assertFalse(quit.isShowing());
		// No starts a new MainThread instead of the stopped one; a Java Thread cannot be started
		// twice.
		assertNotSame(first, game.panel.getGThread());
		assertTrue(game.running());

		game.activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void levelSixAsksForFeedbackOnceAndLaterResumesPlay() throws InterruptedException {
		// A level-6 game shows the feedback prompt by itself, pauses the thread and stores the
		// flag as 1.
		game = new GameRun(GameRun.level(6, 70, 12, 5, 3)).resume();
		Dialog feedback = GameRun.dialog();
		assertFalse(game.running());
		assertEquals(1, feedbackFlag());
		feedback.findViewById(R.id.later).performClick();
		assertTrue(game.running());
		game.stop();

		// With the flag already 1, a second level-6 game shows no new dialog; the shown count
		// stays at 1, from the first game, and play goes on.
		game = new GameRun(GameRun.level(6, 70, 12, 5, 3)).resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(game.running());
	}

	@Test
	public void theFeedbackButtonOpensTheAppsStorePage() {
		game = new GameRun(GameRun.level(6, 70, 12, 5, 3)).resume();
		GameRun.dialog().findViewById(R.id.feedback).performClick();
		Intent view = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The store link uses the market: scheme with the app's package as its id.
		assertEquals("market://details?id=com.nortador.bubbles", view.getData().toString());
	}
}
