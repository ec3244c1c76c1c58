/*
 * Tests the how-to walk-through. From Start Game, while the intro flag is 0, the menu starts it
 * for a result; from the Instructions button it is started plainly. Each screen is a dialog
 * identified by its text, and Next and Back move through six screens. Next on the last screen
 * gives result 1, which makes the menu store intro 1 and open the level list. Back on the first
 * screen gives 0, and nothing is stored.
 */
package com.nortador.bubbles.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.nortador.bubbles.BubblesActivity;
import com.nortador.bubbles.DisplayLevels;
import com.nortador.bubbles.R;
import com.nortador.bubbles.database.BubblesDbAdapter;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

	/**
	 * Index i holds the text of screen i + 1.
	 */
	private static final int[] TEXTS = { R.string.howtotext1, R.string.howtotext2, R.string.howtotext3,
			R.string.howtotext4, R.string.howtotext5, R.string.howtotext6 };

	private static int intro() {
		BubblesDbAdapter db = new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
		int intro = db.getIntro();
		db.close();
		return intro;
	}

	/** The how-to screen now shown, 1 to 6, read from its text. */
	private static int screen() {
		// Idling lets pending main-thread work dismiss the old dialog and show the next one.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's own layout is the first child of its content frame, and that layout's first
		// child is the text.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) root.getChildAt(0)).getText().toString();
		for (int i = 0; i < TEXTS.length; i++)
			if (text.equals(RuntimeEnvironment.getApplication().getString(TEXTS[i])))
				return i + 1;
		// Text matching none of the six screens fails the test.
		throw new AssertionError("not a how-to screen: " + text);
	}

	private static void click(int id) {
		// Always clicks on the latest dialog, which is the screen now shown.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private BubblesActivity menu;
	private Instructions instructions;

	/** Start Game on the menu, and the walk-through it starts for a result. */
	private void startGameFromTheMenu() {
		menu = Robolectric.buildActivity(BubblesActivity.class).setup().get();
		menu.findViewById(R.id.start_game).performClick();
		// Peeking leaves the intent queued, so getNextStartedActivity below reads the same one;
		// request code 0.
		IntentForResult started = shadowOf(menu).peekNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Instructions.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not run started activities, so the test builds Instructions from that
		// intent itself.
		instructions = Robolectric.buildActivity(Instructions.class, intent).setup().get();
	}

	/** Hands the walk-through's result back to the menu, as Android does when it finishes. */
	private void returnResult() {
		assertTrue(instructions.isFinishing());
		// receiveResult delivers onActivityResult to the menu with the walk-through's result code.
		shadowOf(menu).receiveResult(instructions.getIntent(), shadowOf(instructions).getResultCode(), null);
	}

	@Test
	public void firstStartGameWalksThroughAndThenOpensLevels() {
		// A fresh database starts with intro 0.
		assertEquals(0, intro());
		startGameFromTheMenu();
		for (int i = 1; i <= 6; i++) {
			assertEquals(i, screen());
			click(R.id.next);
		}
		// Next on screen 6 finishes the walk-through with result 1.
		assertEquals(1, shadowOf(instructions).getResultCode());
		returnResult();

		// On result 1 the menu stores intro 1 and opens the level list; a second Start Game then
		// goes straight to the list.
		assertEquals(1, intro());
		assertEquals(DisplayLevels.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.start_game).performClick();
		assertEquals(DisplayLevels.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheFirstScreenLeavesTheIntroUnseen() {
		startGameFromTheMenu();
		assertEquals(1, screen());
		// Back on screen 1 gives result 0; the menu then stores nothing, starts nothing and stays
		// open.
		click(R.id.back);
		assertEquals(0, shadowOf(instructions).getResultCode());
		returnResult();

		assertEquals(0, intro());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void fromTheMenuNextAndBackWalkTheScreensAndLeaveTheIntro() {
		menu = Robolectric.buildActivity(BubblesActivity.class).setup().get();
		menu.findViewById(R.id.instructions).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		// Started plainly, not for a result.
		instructions = Robolectric.buildActivity(Instructions.class, started).setup().get();
		// Next is pressed only on screens 1 to 5 and Back only on screens 6 to 2, so the
		// walk-through never ends: it stays open on screen 1 and intro stays 0.
		for (int i = 1; i < 6; i++) {
			assertEquals(i, screen());
			click(R.id.next);
		}
		for (int i = 6; i > 1; i--) {
			assertEquals(i, screen());
			click(R.id.back);
		}
		assertEquals(1, screen());
		assertFalse(instructions.isFinishing());
		assertEquals(0, intro());
	}
}
