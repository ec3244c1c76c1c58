package com.nortador.bubbles.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import com.nortador.bubbles.R;
import com.nortador.bubbles.objects.Object;

/**
 * One StartGame under Robolectric, built from a level's extras as DisplayLevels passes them, with
 * its panel and header. The host's part: the media player is told of every medium, and the players
 * that the game makes are kept in the order it makes them.
 */
final class GameRun {
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	final ActivityController<StartGame> controller;
	final StartGame activity;
	MainGamePanel panel;
	GameHeader header;

	static Intent level(int level, int minScreenFill, int maxBubbles, int maxLives, int metalBalls) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StartGame.class);
		i.putExtra("level", level);
		i.putExtra("min_screen_fill", minScreenFill);
		i.putExtra("max_bubbles", maxBubbles);
		i.putExtra("max_lives", maxLives);
		i.putExtra("ball_dia", 10);
		i.putExtra("ball_speed", 1);
		i.putExtra("num_metal_balls", metalBalls);
		return i;
	}

	/** Creates the game; it runs once resume() is called. */
	GameRun(Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(StartGame.class, intent).create();
		activity = controller.get();
		ViewGroup gameLayout = (ViewGroup) activity.findViewById(R.id.gamepanel);
		for (int i = 0; i < gameLayout.getChildCount(); i++) {
			View child = gameLayout.getChildAt(i);
			if (child instanceof MainGamePanel)
				panel = (MainGamePanel) child;
			if (child instanceof GameHeader)
				header = (GameHeader) child;
		}
	}

	GameRun resume() {
		controller.start().postCreate(null).resume().visible();
		return this;
	}

	/** Puts metal ball i at a canvas point and keeps it there. */
	void placeBall(int i, long cx, long cy) {
		Object ball = panel.metalBalls.get(i);
		ball.changeCXY(cx, cy);
		ball.changeFX(0);
		ball.changeFY(0);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses at a screen point and waits until the new bubble reaches the radius. */
	Object hold(float x, float y, long radius) {
		int before = panel.bubbles.size();
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertTrue(panel.bubbles.size() == before + 1);
		Object bubble = panel.bubbles.get(before);
		waitFor(() -> bubble.getRadius() >= radius, "a bubble of radius " + radius);
		return bubble;
	}

	static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the panel's handler has shown a dialog. */
	static Dialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
				"a dialog");
		return ShadowDialog.getLatestDialog();
	}

	/** The texts that the header draws: level, lives and bubbles left. */
	List<String> headerTexts() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.ARGB_8888));
		header.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	boolean running() {
		return panel.getGThread().isAlive();
	}

	/** Stops the game thread. */
	void stop() throws InterruptedException {
		MainThread thread = panel.getGThread();
		thread.setRunning(false);
		thread.join(10000);
	}
}
