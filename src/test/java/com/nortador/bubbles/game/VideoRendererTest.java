/*
 * Tests the GL renderer with no device: GL10 is a dynamic proxy that records texture binds, vertex
 * arrays, draws, viewport and projection. One test calls the renderer callbacks in surface order
 * and checks the texture loading, the canvas fit and one quad per object. The others check that a
 * resumed game's new thread survives a new surface, and that a destroyed surface stops the game
 * and clears the GL thread's surface flag.
 */
package com.nortador.bubbles.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortador.bubbles.objects.Object;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

	private GameRun game;

	/** The GL thread's side, with no device: texture ids from 1, and what each quad was drawn with. */
	private final List<Integer> boundTextures = new ArrayList<Integer>();
	/**
	 * Parallel to quads: the texture last bound when each draw happened.
	 */
	private final List<Integer> quadTextures = new ArrayList<Integer>();
	private final List<float[]> quads = new ArrayList<float[]>();
	private final List<String> calls = new ArrayList<String>();
	/**
	 * A fresh copy is made on each glVertexPointer, so quads stored earlier are not overwritten by
	 * later vertex data.
	 */
	private float[] vertices;
	/**
	 * Set by the first glTexCoordPointer and never cleared, so it only catches draws made before
	 * any texture coordinates.
	 */
	private boolean texCoordsGiven;
	private int drawsWithoutTexCoords;

	/**
	 * Every GL10 call reaches this handler; unmatched methods do nothing. The handler returns
	 * null, which would throw for a method with a primitive return type, so the renderer paths
	 * tested here may only call void GL10 methods.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "glGenTextures":
					// glGenTextures(n, ids, offset) fills n slots from offset with 1..n, so
					// textures get ids 1, 2, 3 and so on.
					int[] ids = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						ids[(Integer) args[2] + i] = i + 1;
					break;
				case "glBindTexture":
					boundTextures.add((Integer) args[1]);
					break;
				case "glVertexPointer":
					// Absolute get(i) copies the whole capacity without moving the buffer's
					// position, which the renderer may still rely on.
					FloatBuffer buffer = (FloatBuffer) args[3];
					vertices = new float[buffer.capacity()];
					for (int i = 0; i < vertices.length; i++)
						vertices[i] = buffer.get(i);
					break;
				case "glTexCoordPointer":
					texCoordsGiven = true;
					break;
				case "glDrawArrays":
					if (!texCoordsGiven)
						drawsWithoutTexCoords++;
					quads.add(vertices);
					// Records the latest bound texture, as GL draws with whatever is bound.
					quadTextures.add(boundTextures.get(boundTextures.size() - 1));
					break;
				case "glViewport":
				case "glOrthof":
					// Arrays.toString of the boxed args gives strings such as "glViewport[0, 0,
					// 320, 410]".
					calls.add(method.getName() + Arrays.toString(args));
					break;
				}
				return null;
			});

	@After
	public void stopGame() throws InterruptedException {
		game.stop();
	}

	/**
	 * Expected vertices of an object's quad: corners bottom-left, bottom-right, top-left,
	 * top-right, each with z 0.
	 */
	private static float[] square(Object o) {
		float left = o.getCX() - o.getRadius(), right = o.getCX() + o.getRadius();
		float top = o.getCY() - o.getRadius(), bottom = o.getCY() + o.getRadius();
		return new float[] { left, bottom, 0, right, bottom, 0, left, top, 0, right, top, 0 };
	}

	private VideoRenderer renderer() throws Exception {
		// renderer is a private field of MainGamePanel, read by reflection.
		Field field = MainGamePanel.class.getDeclaredField("renderer");
		field.setAccessible(true);
		return (VideoRenderer) field.get(game.panel);
	}

	@Test
	public void theRendererLoadsItsTexturesFitsTheCanvasAndDrawsEveryObjectsSquare() throws Exception {
		game = new GameRun(GameRun.level(2, 70, 14, 4, 2)).resume();
		VideoRenderer renderer = renderer();

		// Creating the surface shows a loading dialog and binds four textures, ids 1 to 4 in
		// generation order.
		renderer.onSurfaceCreated(gl, null);
		Dialog loading = GameRun.dialog();
		assertEquals(Arrays.asList(1, 2, 3, 4), boundTextures);

		// A 320 by 470 surface gives a 320 by 410 viewport, 60 pixels shorter. glOrthof puts y 410
		// at the bottom and 0 at the top, so canvas y grows downward like touch y.
		renderer.onSurfaceChanged(gl, 320, 470);
		GameRun.waitFor(() -> !loading.isShowing(), "the loading dialog to go");
		assertEquals(Arrays.asList("glViewport[0, 0, 320, 410]", "glOrthof[0.0, 320.0, 410.0, 0.0, -1.0, 1.0]"), calls);

		game.hold(160, 265, 10);
		game.touch(MotionEvent.ACTION_UP, 160, 265);
		// Stopping the game thread first freezes positions, so square() reads the same values the
		// frame draws.
		game.stop();
		renderer.onDrawFrame(gl);

		// The gray and orange backgrounds, the bubble, then the two metal balls.
		assertEquals(Arrays.asList(3, 4, 1, 2, 2), quadTextures);
		assertEquals("quads drawn before the texture coordinates", 0, drawsWithoutTexCoords);
		// The full canvas in square()'s corner order.
		float[] canvas = { 0, 410, 0, 320, 410, 0, 0, 0, 0, 320, 0, 0 };
		assertArrayEquals(canvas, quads.get(0), 0);
		assertArrayEquals(canvas, quads.get(1), 0);
		assertArrayEquals(square(game.panel.bubbles.get(0)), quads.get(2), 0);
		assertArrayEquals(square(game.panel.metalBalls.get(0)), quads.get(3), 0);
		assertArrayEquals(square(game.panel.metalBalls.get(1)), quads.get(4), 0);
		// A radius of at least 10 shows that the third quad is the grown bubble.
		assertTrue(game.panel.bubbles.get(0).getRadius() >= 10);
	}

	@Test
	public void afterAPauseTheNewSurfaceKeepsTheNewGameThreadSoTheNextPauseStopsIt() throws Exception {
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1)).resume();
		// Pausing and resuming replaces the game thread.
		game.controller.pause().resume();
		MainThread second = game.panel.getGThread();
		// A new surface after the resume must keep the second thread, not start another.
		renderer().onSurfaceCreated(gl, null);
		renderer().onSurfaceChanged(gl, 320, 470);
		assertSame(second, game.panel.getGThread());
		// The next pause must stop the thread the panel kept; join waits at most 10 seconds.
		game.controller.pause();
		second.join(10000);
		assertFalse(second.isAlive());
	}

	@Test
	public void aDestroyedSurfaceStopsTheGameAndIsHandedToTheGlThread() throws Exception {
		game = new GameRun(GameRun.level(1, 70, 14, 4, 1)).resume();
		SurfaceHolder holder = game.panel.getHolder();
		// The SurfaceHolder callbacks are called directly, as the system would call them.
		game.panel.surfaceCreated(holder);
		game.panel.surfaceDestroyed(holder);
		assertFalse(game.running());
		// mGLThread and mHasSurface are private fields of GLSurfaceView and its GL thread. False
		// means surfaceDestroyed reached GLSurfaceView's own handling.
		Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
		field.setAccessible(true);
		java.lang.Object glThread = field.get(game.panel);
		Field hasSurface = glThread.getClass().getDeclaredField("mHasSurface");
		hasSurface.setAccessible(true);
		assertFalse((Boolean) hasSurface.get(glThread));
	}
}
