/*
 * Tests StartGame's play rules. A held touch grows a bubble until it is released, meets another
 * bubble or the border, or bursts on a metal ball, and a falling bubble bounces off a ball.
 * Filling the target shows a win dialog and stores a better score, while using up bubbles or lives
 * loses. Each test builds a game from level extras through GameRun, touches the panel, and reads
 * the outcome from header texts, dialogs, the database and the next started intent.
 */
package com.nortador.bubbles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortador.bubbles.DisplayLevels;
import com.nortador.bubbles.R;
import com.nortador.bubbles.database.BubblesDbAdapter;
import com.nortador.bubbles.objects.Object;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	private GameRun game;

	@After
	public void stopGame() throws InterruptedException {
		game.stop();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a new adapter; callers close it.
	 */
	private static BubblesDbAdapter db() {
		return new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * A level never won reads 0, which the losing test relies on.
	 */
	private static int score(int level) {
		BubblesDbAdapter db = db();
		int score = db.getScore(level);
		db.close();
		return score;
	}

	/** Asserts that the game started next plays the level's seeded row. */
	private void assertStartedLevel(int level, int maxBubbles, int maxLives, int ballSpeed, int metalBalls) {
		Intent started = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(StartGame.class.getName(), started.getComponent().getClassName());
		Bundle extras = started.getExtras();
		// The seven extras are compared as one list, so a mismatch shows the whole row; 70 and 10
		// are the min fill and ball diameter of every row checked here.
		assertEquals(Arrays.asList(level, 70, maxBubbles, maxLives, 10, ballSpeed, metalBalls),
				Arrays.asList(extras.getInt("level"), extras.getInt("min_screen_fill"), extras.getInt("max_bubbles"),
						extras.getInt("max_lives"), extras.getInt("ball_dia"), extras.getInt("ball_speed"),
						extras.getInt("num_metal_balls")));
		assertTrue(game.activity.isFinishing());
	}

	/** Blows one bubble at the canvas centre big enough to fill 1% and lets it go. */
	private Dialog fillOnePercent() {
		// Callers pass min_screen_fill 1, so one bubble of radius 25 counts as enough. Screen y
		// 265 is canvas y 205 below the 60-pixel header.
		game.hold(160, 265, 25);
		game.touch(MotionEvent.ACTION_UP, 160, 265);
		return GameRun.dialog();
	}

	@Test
	public void heldTouchesInTheCanvasMakeBubblesThatGrowUntilReleasedBlockedOrBurst() {
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1));
		game.placeBall(0, 280, 350);
		game.resume();
		assertTrue(game.running());
		// Header texts in draw order: lives, bubbles left, level label.
		assertEquals(Arrays.asList("4", "14", "LEVEL: 1"), game.headerTexts());
		ViewGroup layout = (ViewGroup) game.header.getParent();
		// Child 2 of the layout that holds the header is the ad strip; its bottom equal to the
		// layout height puts it at the bottom.
		assertEquals("the ad strip is at the bottom", layout.getHeight(), layout.getChildAt(2).getBottom());

		// Releasing a bubble uses one, 14 to 13; its radius is kept so the last step can check
		// that later presses don't grow it.
		Object released = game.hold(160, 160, 15);
		game.touch(MotionEvent.ACTION_UP, 160, 160);
		long radius = released.getRadius();
		assertEquals("13", game.headerTexts().get(1));

		// Right below the first, a bubble stops growing when the two meet, far from the border.
		Object blocked = game.hold(160, 220, 2);
		// A bubble counts as used once it stops growing, before any ACTION_UP.
		GameRun.waitFor(() -> game.headerTexts().get(1).equals("12"), "the bubble to stop at the other");
		assertTrue(blocked.getRadius() < 100);
		game.touch(MotionEvent.ACTION_UP, 160, 220);

		// At x 20 the left border is 20 pixels away, so growth stops at radius 20 or less.
		Object atBorder = game.hold(20, 200, 2);
		GameRun.waitFor(() -> game.headerTexts().get(1).equals("11"), "the bubble to stop at the border");
		assertTrue(atBorder.getRadius() <= 20);
		game.touch(MotionEvent.ACTION_UP, 20, 200);

		// The burst costs a life, 4 to 3, and removes the bubble, so three remain; bubbles left
		// still falls to 10.
		game.hold(250, 410, 2);
		GameRun.waitFor(() -> game.headerTexts().get(0).equals("3"), "the metal ball to burst the bubble");
		assertEquals(3, game.panel.bubbles.size());
		assertEquals("10", game.headerTexts().get(1));
		game.touch(MotionEvent.ACTION_UP, 250, 410);

		// Presses that must make no bubble: y 30 lies in the header above the canvas, CY + 60
		// converts the released bubble's canvas centre to screen, and 280,410 is the ball at
		// canvas 280,350.
		game.touch(MotionEvent.ACTION_DOWN, 160, 30);
		game.touch(MotionEvent.ACTION_DOWN, released.getCX(), released.getCY() + 60);
		game.touch(MotionEvent.ACTION_DOWN, 280, 410);
		assertEquals(3, game.panel.bubbles.size());
		assertEquals(radius, released.getRadius());
	}

	@Test
	public void aBubbleFallingOntoAMetalBallIsPushedBackUp() {
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1));
		// The ball sits at canvas 160,300. The bubble is held at canvas 160,200 with radius 20, so
		// after release it falls onto the ball, which must give it negative FY, that is, upward
		// motion.
		game.placeBall(0, 160, 300);
		game.resume();
		Object bubble = game.hold(160, 260, 20);
		game.touch(MotionEvent.ACTION_UP, 160, 260);
		GameRun.waitFor(() -> bubble.getFY() < 0, "the metal ball to push the bubble up");
	}

	@Test
	public void fillingTheTargetStoresTheScoreAndNextLevelStartsTheNextRow() {
		// Target fill 1 and no metal balls, so the first bubble wins and nothing can burst it.
		game = new GameRun(GameRun.level(1, 1, 14, 4, 0)).resume();
		Dialog won = fillOnePercent();
		// 50 x level 1 + 100 x 13 bubbles left + 200 x 4 lives
		assertEquals("Your score is 2150", text(won, R.id.textView2));
		assertEquals("Good job! Highest score", text(won, R.id.textView1));
		// The first score for level 1 is stored as is.
		assertEquals(2150, score(1));
		// After showing the win dialog the game thread stops.
		GameRun.waitFor(() -> !game.running(), "the game to pause");

		won.findViewById(R.id.next_level).performClick();
		// Next Level starts level 2 from its row: 14 bubbles, 4 lives, speed 1, 2 balls.
		assertStartedLevel(2, 14, 4, 1, 2);
	}

	@Test
	public void aScoreBelowTheSavedOneIsNotStoredAndQuitFinishes() {
		BubblesDbAdapter db = db();
		// A high score that no win can beat.
		db.updateScore(3, 99999, 0);
		db.close();
		game = new GameRun(GameRun.level(3, 1, 15, 4, 0)).resume();
		Dialog won = fillOnePercent();
		// Without a new best the title lacks "Highest score": 50 x 3 + 100 x 14 + 200 x 4 = 2350,
		// below 99999, so the stored score stays.
		assertEquals("Good job!", text(won, R.id.textView1));
		assertEquals(99999, score(3));

		won.findViewById(R.id.quit).performClick();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void winningTheLastLevelCongratulatesAndOpensAllLevels() {
		// Level 20 is the last level, so its win dialog offers All Levels instead of Next Level.
		game = new GameRun(GameRun.level(20, 1, 16, 7, 0)).resume();
		Dialog congrats = fillOnePercent();
		assertEquals("Congratulations on finishing all levels", text(congrats, R.id.textView3));

		congrats.findViewById(R.id.all_levels).performClick();
		assertEquals(DisplayLevels.class.getName(),
				shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void usingUpTheBubblesLosesAndTryAgainRestartsTheLevel() {
		// max_bubbles 1, so releasing one bubble uses them all before 70% is filled.
		game = new GameRun(GameRun.level(4, 70, 1, 5, 0)).resume();
		game.hold(160, 265, 3);
		game.touch(MotionEvent.ACTION_UP, 160, 265);
		Dialog lost = GameRun.dialog();
		assertTrue(lost.findViewById(R.id.try_again) != null);
		assertEquals(0, score(4));

		lost.findViewById(R.id.try_again).performClick();
		// Try Again restarts level 4 from its row, not from this game's extras: 14 bubbles instead
		// of 1, 3 balls instead of 0.
		assertStartedLevel(4, 14, 5, 1, 3);
	}

	@Test
	public void losingALifeWithNoneLeftLosesAndQuitFinishes() {
		// Zero lives. The ball sits at canvas 180,200, and the press at screen 160,260 is canvas
		// 160,200, 20 pixels from the ball, so the new bubble bursts at once and the loss dialog
		// shows while lives read 0.
		game = new GameRun(GameRun.level(5, 70, 14, 0, 1));
		game.placeBall(0, 180, 200);
		game.resume();
		game.touch(MotionEvent.ACTION_DOWN, 160, 260);
		Dialog lost = GameRun.dialog();
		assertEquals("0", game.headerTexts().get(0));

		lost.findViewById(R.id.quit).performClick();
		assertTrue(game.activity.isFinishing());
	}
}
