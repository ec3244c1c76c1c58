/*
 * Tests game sound against the stored sound flag. Both tests blow one bubble beside a parked metal
 * ball until the ball bursts it and lives fall from 4 to 3. They then inspect the MediaPlayers
 * that GameRun saw created, in creation order, and the panel's background player.
 */
package com.nortador.bubbles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortador.bubbles.database.BubblesDbAdapter;

@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

	private GameRun game;

	@After
	public void stopGame() throws InterruptedException {
		game.stop();
	}

	/**
	 * Starts a game whose one metal ball waits beside a touch point, and blows a bubble there until
	 * it bursts; tells whether the inflate sound, the first player made, played while it grew.
	 */
	private boolean inflateSoundedUntilABubbleBurst() {
		// The ball is placed before resume, so it is already at canvas point 280,350 when the game
		// thread starts.
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1));
		game.placeBall(0, 280, 350);
		game.resume();
		// hold returns as soon as the bubble reaches radius 1, so the inflate player is checked
		// while the bubble is still growing.
		game.hold(250, 410, 1);
		boolean inflating = game.players.get(0).isPlaying();
		// The first header text is lives; "3" down from 4 means the burst cost a life.
		GameRun.waitFor(() -> game.headerTexts().get(0).equals("3"), "the metal ball to burst the bubble");
		return inflating;
	}

	@Test
	public void withSoundOnTheBackgroundLoopsAndBubblesInflateAndBurstAudibly() {
		assertTrue(inflateSoundedUntilABubbleBurst());
		// With sound on, three players are made. The inflate player, made first, has stopped after
		// the burst, and the one made second is playing.
		assertEquals(3, game.players.size());
		MediaPlayer background = game.panel.background;
		assertTrue(background.isPlaying());
		assertTrue(background.isLooping());
		assertFalse(game.players.get(0).isPlaying());
		assertTrue(game.players.get(1).isPlaying());
	}

	@Test
	public void withSoundOffNoBackgroundPlayerIsMadeAndNothingPlays() {
		BubblesDbAdapter db = new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
		// The flag is written before the game is built.
		db.updateSound(0);
		db.close();
		assertFalse(inflateSoundedUntilABubbleBurst());
		// Two players are still made with sound off, but the background player is null and neither
		// the inflate nor the second player plays.
		assertEquals(2, game.players.size());
		assertNull(game.panel.background);
		assertFalse(game.players.get(1).isPlaying());
	}
}
