/*
 * Draws the game scene with OpenGL ES 1.x as textured quads, acting as both the GLSurfaceView and
 * its own Renderer. onSurfaceCreated uploads four textures (bubble and ball rasterized from SVG
 * resources, plus two background images) and messages the panel's handler. onSurfaceChanged builds
 * the shared texture-coordinate and background buffers, starts or resumes the game thread, sets a
 * y-down orthographic projection sized to the panel canvas, and messages again. Each onDrawFrame
 * then reads gPanel.bubbles and gPanel.metalBalls, rewrites one vertex buffer per entity, and
 * draws backgrounds, bubbles and balls in that order, but only once gearUp has set running and
 * state to RUNNING.
 */
package com.nortador.bubbles.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLUtils;
import android.os.Message;
import android.util.Log;

import com.nortador.bubbles.R;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer extends GLSurfaceView implements Renderer {

    /**
     * Values for state; onDrawFrame draws only while state equals RUNNING, and gearUp moves PAUSED
     * back to RUNNING.
     */
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    /**
     * Texture slots: 0 bubble, 1 metal ball, 2 gray background, 3 orange background, filled in
     * that order by loadGLTexture.
     */
    private static final int MAX_TEXTURES = 4;
    public int state = RUNNING;
    /**
     * Frames counted since the clock last crossed into a new whole second; calcFPS increments and
     * resets it.
     */
    private int fps;
    /**
     * Wall-clock milliseconds at which the current fps count started.
     */
    private long timenow;
    private Context context;
    private MainGamePanel gPanel;
    private int[] textures = null;
    /**
     * Texture coordinates shared by every quad, one (s,t) pair per vertex in the same bottom-left,
     * bottom-right, top-left, top-right order the vertex buffers use.
     */
    private FloatBuffer bubbleTexture;
    /**
     * gearUp sets this true only after building the buffers that onDrawFrame dereferences.
     */
    private boolean running;
    /**
     * One 12-float vertex buffer per bubble, index-aligned with gPanel.bubbles; buffers are added
     * on demand and never removed, so this list can be longer than the bubble list.
     */
    private ArrayList<FloatBuffer> bubblesBuffer;
    private ArrayList<FloatBuffer> mBallsBuffer;
    /**
     * Two full-canvas quads: index 0 for the gray background, index 1 for the orange overlay.
     */
    private ArrayList<FloatBuffer> bgBuffer;
    private MainThread gThread;

    public VideoRenderer(Context context, MainGamePanel panel) {
        super(context);
        this.gPanel = panel;
        this.context = context;
        textures = new int[MAX_TEXTURES];
        this.gThread = panel.getGThread();
        bubblesBuffer = new ArrayList<FloatBuffer>();
        mBallsBuffer = new ArrayList<FloatBuffer>();
        bgBuffer = new ArrayList<FloatBuffer>();
        fps = 0;
        // Starts the first fps window at construction time.
        timenow = System.currentTimeMillis();
    }

    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    public void onDrawFrame(GL10 gl) {
        // Skipping the frame while not running or paused also keeps bgBuffer.get(0) from being
        // called on the still-empty list before gearUp fills it.
        if (this.running && (this.state == RUNNING)) {
            calcFPS();
            // Vertex buffers are rewritten from current entity positions before any drawing, so
            // each frame shows the latest game state.
            getBubbles();
            getMBalls();

            // The clear uses the clear color set on the previous frame, since glClearColor comes
            // after this call; the value is black, which is also the GL default.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // set background black
            gl.glClearColor(0, 0, 0, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            // enable alpha blending
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_BLEND);
            // Full opacity for the first background layer; under the default modulate texture
            // environment this color multiplies the texture's color and alpha.
            gl.glColor4f(1, 1, 1, 1);

            // draw background
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
            // Background quad with the shared texture coordinates; every quad is drawn as a
            // 4-vertex triangle strip.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bgBuffer.get(0));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bubbleTexture);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bubbleTexture);
            // The orange layer below is drawn at 60% alpha, so the gray layer shows through it.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[3]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bgBuffer.get(1));
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bubbleTexture);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f); // alpha = 0.6f

            // draw bubbles
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            // Bubbles keep the 0.6 alpha set above, so they appear translucent over the
            // backgrounds.
            int i;
            // Bounding by both sizes keeps i inside bubblesBuffer if gPanel.bubbles grew after
            // getBubbles ran, and skips surplus buffers left from frames with more bubbles.
            for (i = 0; i < gPanel.bubbles.size() && i < bubblesBuffer.size(); i++) {
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bubblesBuffer.get(i));
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bubbleTexture);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f); // opaque images

            // draw metal balls
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
            // Same double bound as the bubble loop; balls are drawn last at full opacity, so they
            // end up on top.
            for (i = 0; i < gPanel.metalBalls.size() && i < mBallsBuffer.size(); i++) {
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mBallsBuffer.get(i));
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bubbleTexture);
            
            // Client states are switched off at the end of every frame and re-enabled at the start
            // of the next.
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(null, "Calling surface changed");
        // gearUp runs on every surface change, so the background quads are rebuilt for the current
        // canvas size and a stopped game thread is started.
        gearUp(gl);
        // Viewport and projection use the panel's canvas size, not the width and height passed in.
        gl.glViewport(0, 0, gPanel.canvasWidth, gPanel.canvasHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are given as height then 0, so y grows downward from a top-left origin
        // like canvas coordinates; a bubble's cy minus its radius is therefore its top edge on
        // screen.
        gl.glOrthof(0, gPanel.canvasWidth, gPanel.canvasHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Posts a message with arg1 -1 to the panel's handler once setup is complete;
        // onSurfaceCreated posts arg1 0.
        Message msg = gPanel.handler.obtainMessage();
        msg.arg1 = -1;
        gPanel.handler.sendMessage(msg);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(null, "Calling surface created");

        // Notifies the panel, with arg1 0, before the textures load.
        Message msg = gPanel.handler.obtainMessage();
        msg.arg1 = 0;
        gPanel.handler.sendMessage(msg);

        // GLSurfaceView calls onSurfaceCreated whenever a new GL context is created, and a new
        // context holds no textures, so all four are generated and uploaded again here.
        loadGLTexture(gl, context);
        gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping

        gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
        gl.glClearDepthf(1.0f); // Depth Buffer Setup

        // Every quad has z 0, so with LEQUAL each later draw passes the depth test and draw order
        // alone decides what covers what.
        gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
        gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do
        // These client states are also enabled at the start of every frame.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // play audio
        if (gPanel.audioEnabled) {
            // Audio starts together with the surface, only when gPanel.audioEnabled is set.
            gPanel.background.start();
        }
    }

    /**
     * Builds the shapes, starts or resumes the game thread and marks the renderer as running.
     */
    private void gearUp(GL10 gl) {
        initShapes();
        // Re-read from the panel, so the field follows whatever thread the panel holds now rather
        // than the one captured in the constructor.
        gThread = gPanel.getGThread();
        if (gThread != null) {
            if (!gThread.getRunning()) {
                gThread.setRunning(true);
                // A Java Thread may be started only once; calling start again throws
                // IllegalThreadStateException, so start is gated on RUNNING.
                if (gThread.state == MainThread.RUNNING)
                    gThread.start();
            }
            // A thread in the PAUSED state is handed back to the panel through setGThread.
            if (gThread.state == MainThread.PAUSED)
                gPanel.setGThread(gThread);
        }
        // Set only after initShapes has run, so onDrawFrame never draws with unbuilt buffers.
        this.setRunning(true);
        if (this.state == PAUSED) {
            this.state = RUNNING;
        }
    }

    /**
     * Counts frames since the last reset. The reset happens when the whole-second value has
     * advanced, e.g. timenow 1999 ms gives 1 and now 2000 ms gives 2.
     */
    public void calcFPS() {
        long time = System.currentTimeMillis();
        long timediff1 = time / 1000;
        long timediff2 = timenow / 1000;
        // Because whole seconds are compared, a window can be shorter than a second: one starting
        // at 1500 ms ends at 2000 ms.
        if ((timediff1 - timediff2) >= 1) {
            timenow = System.currentTimeMillis();
            // The frame that triggers the reset is not counted; counting resumes from 0 on the
            // next frame.
            fps = 0;
        } else {
            fps++;
        }
    }

    /**
     * Appends one zeroed direct buffer of 12 floats (four vertices of x, y, z, 4 bytes each);
     * native byte order is needed because GL reads the buffer memory directly.
     */
    private void allocBubbleBuffer() {
        FloatBuffer vbb;
        ByteBuffer bb;
        float coords[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vbb = bb.asFloatBuffer();
        vbb.put(coords);
        // Rewinding to 0 makes GL read from the first vertex.
        vbb.position(0);

        this.bubblesBuffer.add(vbb);
    }

    /**
     * Clearing first keeps exactly two entries however often onSurfaceChanged runs.
     */
    private void allocBGBuffer() {
        FloatBuffer vbb1, vbb2;
        ByteBuffer bb1, bb2;
        float coords[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.bgBuffer.clear();
        bb1 = ByteBuffer.allocateDirect(coords.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        vbb1 = bb1.asFloatBuffer();
        vbb1.put(coords);
        vbb1.position(0);

        this.bgBuffer.add(vbb1);

        bb2 = ByteBuffer.allocateDirect(coords.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        vbb2 = bb2.asFloatBuffer();
        vbb2.put(coords);
        vbb2.position(0);

        this.bgBuffer.add(vbb2);
    }

    /**
     * Same layout as the bubble buffers, appended for the next metal ball index.
     */
    private void allocMBallBuffer() {
        FloatBuffer vbb;
        ByteBuffer bb;
        float coords[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vbb = bb.asFloatBuffer();
        vbb.put(coords);
        vbb.position(0);

        this.mBallsBuffer.add(vbb);
    }

    /**
     * Fills both background quads with the full canvas rectangle in bottom-left, bottom-right,
     * top-left, top-right order; for a 480x800 canvas that is (0,800), (480,800), (0,0), (480,0).
     */
    private void getBackgroundTex() {
        allocBGBuffer();

        // Background1
        bgBuffer.get(0).put(0, 0);
        bgBuffer.get(0).put(1, gPanel.canvasHeight);
        bgBuffer.get(0).put(2, 0);

        bgBuffer.get(0).put(3, gPanel.canvasWidth);
        bgBuffer.get(0).put(4, gPanel.canvasHeight);
        bgBuffer.get(0).put(5, 0);

        bgBuffer.get(0).put(6, 0);
        bgBuffer.get(0).put(7, 0);
        bgBuffer.get(0).put(8, 0);

        bgBuffer.get(0).put(9, gPanel.canvasWidth);
        bgBuffer.get(0).put(10, 0);
        bgBuffer.get(0).put(11, 0);

        // Background2
        bgBuffer.get(1).put(0, 0);
        // The second quad has the same corners; only its texture and alpha differ at draw time.
        bgBuffer.get(1).put(1, gPanel.canvasHeight);
        bgBuffer.get(1).put(2, 0);

        bgBuffer.get(1).put(3, gPanel.canvasWidth);
        bgBuffer.get(1).put(4, gPanel.canvasHeight);
        bgBuffer.get(1).put(5, 0);

        bgBuffer.get(1).put(6, 0);
        bgBuffer.get(1).put(7, 0);
        bgBuffer.get(1).put(8, 0);

        bgBuffer.get(1).put(9, gPanel.canvasWidth);
        bgBuffer.get(1).put(10, 0);
        bgBuffer.get(1).put(11, 0);
    }

    private void getBubbles() {
        float r1, r2;
        float h1, h2;

        // Captured once: since i grows by one and every i at or past the old size appends exactly
        // one buffer, bubblesBuffer.get(i) exists on every iteration.
        int bufsiz = this.bubblesBuffer.size();

        // Each buffer is overwritten in place with absolute puts, so its position stays 0 for
        // glVertexPointer and the z slots 2, 5, 8 and 11 keep their initial 0.
        for (int i = 0; i < gPanel.bubbles.size(); i++) {

            if (i >= bufsiz) {
                allocBubbleBuffer();
            }

            for (int j = 0; j < this.bubblesBuffer.get(i).capacity(); j++) {
                if (j + 1 == 0) {
                    this.bubblesBuffer.get(i).put(j, 0);
                }
            }
            // Bounding square of the circle. Example: cx 100, cy 50, radius 20 gives r1 80, r2
            // 120, h1 30, h2 70, so the vertices are (80,70), (120,70), (80,30), (120,30), with h2
            // the bottom edge under the y-down projection.
            r1 = gPanel.bubbles.get(i).getCX() - gPanel.bubbles.get(i).getRadius();
            r2 = gPanel.bubbles.get(i).getCX() + gPanel.bubbles.get(i).getRadius();
            h1 = gPanel.bubbles.get(i).getCY() - gPanel.bubbles.get(i).getRadius();
            h2 = gPanel.bubbles.get(i).getCY() + gPanel.bubbles.get(i).getRadius();

            // Bottom-Left
            this.bubblesBuffer.get(i).put(0, r1);
            this.bubblesBuffer.get(i).put(1, h2);
            // Bottom-Right
            this.bubblesBuffer.get(i).put(3, r2);
            this.bubblesBuffer.get(i).put(4, h2);
            // Top-Left
            this.bubblesBuffer.get(i).put(6, r1);
            this.bubblesBuffer.get(i).put(7, h1);
            // Top-Right
            this.bubblesBuffer.get(i).put(9, r2);
            this.bubblesBuffer.get(i).put(10, h1);
        }
    }

    /**
     * Same as getBubbles, applied to gPanel.metalBalls and mBallsBuffer with its own on-demand
     * growth.
     */
    private void getMBalls() {
        float r1, r2;
        float h1, h2;

        int bufsiz = this.mBallsBuffer.size();
        for (int i = 0; i < gPanel.metalBalls.size(); i++) {

            if (i >= bufsiz) {
                allocMBallBuffer();
            }

            for (int j = 0; j < this.mBallsBuffer.get(i).capacity(); j++) {
                if (j + 1 == 0) {
                    this.mBallsBuffer.get(i).put(j, 0);
                }
            }

            r1 = gPanel.metalBalls.get(i).getCX() - gPanel.metalBalls.get(i).getRadius();
            r2 = gPanel.metalBalls.get(i).getCX() + gPanel.metalBalls.get(i).getRadius();
            h1 = gPanel.metalBalls.get(i).getCY() - gPanel.metalBalls.get(i).getRadius();
            h2 = gPanel.metalBalls.get(i).getCY() + gPanel.metalBalls.get(i).getRadius();

            // Bottom-Left
            this.mBallsBuffer.get(i).put(0, r1);
            this.mBallsBuffer.get(i).put(1, h2);

            // Bottom-Right
            this.mBallsBuffer.get(i).put(3, r2);
            this.mBallsBuffer.get(i).put(4, h2);

            // Top-Left
            this.mBallsBuffer.get(i).put(6, r1);
            this.mBallsBuffer.get(i).put(7, h1);

            // Top-Right
            this.mBallsBuffer.get(i).put(9, r2);
            this.mBallsBuffer.get(i).put(10, h1);
        }
    }

    private void initShapes() {
        // Per vertex: bottom-left (0,1), bottom-right (1,1), top-left (0,0), top-right (1,0).
        // GLUtils uploads bitmap row 0 at t 0, so under the y-down projection the image's top row
        // lands at the quad's top and the picture is upright.
        float coords[] = { 0, 1, 1, 1, 0, 0, 1, 0 };

        ByteBuffer bbb = ByteBuffer.allocateDirect(coords.length * 4);
        bbb.order(ByteOrder.nativeOrder());
        bubbleTexture = bbb.asFloatBuffer();
        bubbleTexture.put(coords);
        bubbleTexture.position(0);

        // Runs on each surface change, so the background quads reflect the canvas size at that
        // moment.
        getBackgroundTex();
    }

    private void loadGLTexture(GL10 gl, Context context) {

        Bitmap bitmap1, tmpBitmap1;
        Bitmap bitmap2, tmpBitmap2;
        Bitmap texBackground1, texBackground2;

        // Rasterizes the SVG: the bitmap spans from the origin to the picture's right and bottom
        // limits so the picture, drawn at its own coordinates, fits; then the limits rectangle is
        // cropped out. Example: limits (10,10,110,60) give a 110x60 bitmap and a 100x50 crop at
        // (10,10); the int casts drop fractions.
        SVG svg = new SVGBuilder().readFromResource(getResources(), R.raw.bubble).build();
        Picture tempBubble = svg.getPicture();
        RectF limits = svg.getLimits();
        bitmap1 = Bitmap.createBitmap((int) limits.right, (int) limits.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        tempBubble.draw(canvas1);
        tmpBitmap1 = Bitmap.createBitmap(bitmap1, (int) limits.left, (int) limits.top, (int) (limits.right - limits.left),
                                         (int) (limits.bottom - limits.top));
        // The ball texture is built the same way; limits is reassigned to this SVG's bounds.
        svg = new SVGBuilder().readFromResource(getResources(), R.raw.ball).build();

        Picture tempBall = svg.getPicture();
        limits = svg.getLimits();
        bitmap2 = Bitmap.createBitmap((int) limits.right, (int) limits.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        tempBall.draw(canvas2);

        tmpBitmap2 = Bitmap.createBitmap(bitmap2, (int) limits.left, (int) limits.top, (int) (limits.right - limits.left),
                                         (int) (limits.bottom - limits.top));

        // The backgrounds are decoded as plain bitmaps, one from a raw and one from a drawable
        // resource.
        texBackground1 = BitmapFactory.decodeResource(getResources(), R.raw.gray_bg);
        texBackground2 = BitmapFactory.decodeResource(getResources(), R.drawable.orange_bg);
        // generate texture
        gl.glGenTextures(MAX_TEXTURES, textures, 0); // Generate texture-ID
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmpBitmap1, 0);
        // LINEAR replaces the default minification filter, which samples mipmaps; none are
        // generated here, so without it the texture would be incomplete.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmpBitmap2, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texBackground1, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        // repeat the background texture in both directions
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[3]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texBackground2, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        // texImage2D has copied the pixels into GL, so all six bitmaps can be released; the
        // textures stay valid until the GL context is lost.
        bitmap1.recycle();
        bitmap2.recycle();
        tmpBitmap2.recycle();
        tmpBitmap1.recycle();
        texBackground1.recycle();
        texBackground2.recycle();
    }

}
