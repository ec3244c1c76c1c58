/*
 * Tests the level list screen. It stores a score for level 1 and lays the list out tall enough for
 * all twenty rows. It then checks each row's number, icon, score text and high-score label.
 * Clicking a locked row must start nothing, while clicking an unlocked row must start StartGame
 * with that level's settings as extras. A second test starts level 1 on an empty database and
 * checks that Back finishes the screen.
 */
package com.nortador.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortador.bubbles.database.BubblesDbAdapter;
import com.nortador.bubbles.game.StartGame;

@RunWith(RobolectricTestRunner.class)
public class DisplayLevelsTest {

	/**
	 * Reads one row by view id: textView1 is the level number, imageView1's drawable is matched by
	 * the resource id it was created from, textView2 is the score text, and textView3's visibility
	 * stands for the high-score label.
	 */
	private static void assertRow(View row, int level, int image, String score, boolean highScoreShown) {
		assertEquals(Integer.toString(level), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(score, ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertEquals(highScoreShown, row.findViewById(R.id.textView3).getVisibility() == View.VISIBLE);
	}

	@Test
	public void listShowsTheLevelStatesAndStartsOnlyUnlockedLevels() {
		// Robolectric gives each test a fresh application and database, so the score written here
		// is the only one stored.
		BubblesDbAdapter db = new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
		// Level 1 gets 750, which the first row then shows with the high-score label; it also
		// makes level 2 the current level.
		db.updateScore(1, 750, 0);
		db.close();

		DisplayLevels activity = Robolectric.buildActivity(DisplayLevels.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// A ListView creates only the rows that fit its height; measuring it 5000 pixels tall
		// makes all 20 rows children, so getChildAt can reach each one.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 5000);
		assertEquals(20, list.getChildCount());
		assertRow(list.getChildAt(0), 1, R.drawable.level_unlocked, "750", true);
		// The level after the last scored one shows the current icon, an empty score and no label;
		// every later row reads "Level Locked".
		assertRow(list.getChildAt(1), 2, R.drawable.level_current, "", false);
		for (int i = 2; i < 20; i++)
			assertRow(list.getChildAt(i), i + 1, R.drawable.level_locked, "Level Locked", false);

		// Row index 2 is level 3, which is locked. Idling the main looper for a second lets any
		// posted or delayed start run, yet no intent appears and the list stays open.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Row index 1 is level 2, which is unlocked. Its click must start StartGame with seven int
		// extras and finish the list.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartGame.class.getName(), started.getComponent().getClassName());
		Bundle extras = started.getExtras();
		// These are level 2's values; StartGameTest expects the same row when a won level 1 moves
		// on to level 2.
		assertEquals(2, extras.getInt("level"));
		assertEquals(70, extras.getInt("min_screen_fill"));
		assertEquals(14, extras.getInt("max_bubbles"));
		assertEquals(4, extras.getInt("max_lives"));
		assertEquals(10, extras.getInt("ball_dia"));
		assertEquals(1, extras.getInt("ball_speed"));
		assertEquals(2, extras.getInt("num_metal_balls"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void levelOneStartsWithoutAScoreAndBackFinishes() {
		DisplayLevels activity = Robolectric.buildActivity(DisplayLevels.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// With no score stored, level 1's row still starts a game, so the first level is always
		// open.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getExtras().getInt("level"));

		// A second activity is used because the first one is already finishing after its click.
		DisplayLevels other = Robolectric.buildActivity(DisplayLevels.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
