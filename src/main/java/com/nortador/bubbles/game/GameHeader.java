/*
 * Draws the game's top bar: a rounded panel with the level number, lives left, bubbles left and a
 * ring showing progress toward the target screen fill. The game feeds values in through the setter
 * and update methods; the update methods call postInvalidate, so a redraw is queued even when they
 * are called off the UI thread. The two set methods store a value without a redraw, so it shows at
 * the next draw. Screen width is read once in the constructor and fixes the panel rectangle and
 * the ring's x position.
 */
package com.nortador.bubbles.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.nortador.bubbles.R;

import java.math.BigDecimal;

@SuppressLint("ViewConstructor")
public class GameHeader extends View {

	private int chances_left;
	private int total_bubbles;
	private int max_bubbles;
	private int level;
	private int deviceWidth;

	private RectF rectangle;
	private Paint pincel1, grey;
	private float minScreenFillPercent;
	private float screenFillPercent;
	/**
	 * Public and set to 0 in the constructor, but nothing in this class reads it.
	 */
	public long time;

	private Bitmap lives_icon, bubbles_left;
	private Typeface piedra;

	public GameHeader(Context context, int levelNum) {
		super(context);

		level = levelNum;

		lives_icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.life);
		bubbles_left = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubbles_left);
		max_bubbles = 0;
		total_bubbles = 0;
		chances_left = 0;
		time = 0;
		minScreenFillPercent = 0.0f;
		screenFillPercent = 0.0f;
		WindowManager mywmgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Measured once here, so the panel and the ring keep this width even if the display size
		// changes later.
		deviceWidth = mywmgr.getDefaultDisplay().getWidth();

		piedra = Typeface.createFromAsset(context.getAssets(),
				"fonts/Piedra-Regular.otf");
		// The panel is inset 2dp on every side and ends at 58dp.
		rectangle = new RectF(getPxFromDip(2), getPxFromDip(2), deviceWidth
				- getPxFromDip(2), getPxFromDip(58));
		pincel1 = new Paint();
		grey = new Paint();
	}

	/**
	 * Converts density-independent pixels to pixels with the current display metrics; for example,
	 * 28dp becomes 56px at a density of 2.0.
	 */
	private float getPxFromDip(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return px;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing background
		canvas.drawColor(Color.argb(255, 135, 68, 2));// Card color
		pincel1.setColor(Color.argb(185, 255, 223, 145));// Ring Color
		pincel1.setShadowLayer(1.0f, 0f, 0f, Color.BLACK);
		pincel1.setAntiAlias(true);
		canvas.drawRoundRect(rectangle, 6, 6, pincel1); // radio de bordes
														// redondos
		// drawing the common things
		grey.setColor(Color.LTGRAY);
		grey.setFlags(Paint.ANTI_ALIAS_FLAG);
		grey.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		grey.setTextSize(getPxFromDip(28)); // Tamano del texto
		grey.setTextAlign(Paint.Align.LEFT);
		grey.setTypeface(piedra);
		canvas.drawBitmap(lives_icon, getPxFromDip(130), getPxFromDip(17), grey);
		canvas.drawText(Integer.toString(chances_left), getPxFromDip(160),
				getPxFromDip(40), grey);
		drawFillCircle(canvas, deviceWidth - getPxFromDip(30),
				getPxFromDip(30), getPxFromDip(25));

		canvas.drawBitmap(bubbles_left, getPxFromDip(190), getPxFromDip(17),
				grey);
		// Bubbles left is computed at draw time as max_bubbles minus total_bubbles.
		canvas.drawText(
				Integer.toString(max_bubbles - total_bubbles),
				getPxFromDip(220), getPxFromDip(40), grey);

		// The colour change comes after the counters are drawn, so only the level label is green.
		grey.setColor(Color.argb(255, 100, 220, 100));
		canvas.drawText("LEVEL: " + Integer.toString(level), getPxFromDip(10),
				getPxFromDip(40), grey);

	}

	/**
	 * Draws a filled ring whose sweep is the current fill as a share of the required fill.
	 * Example: with 35 of a 70 percent minimum, fillp = 0.5 * 360 = 180, a half disc sweeping
	 * clockwise from the top (270 degrees). At or past the minimum the sweep reaches 360 or more,
	 * and drawArc draws the full circle.
	 */
	private void drawFillCircle(Canvas c, float cx, float cy, float r) {
		int offset = 2;
		float fillp = (screenFillPercent / minScreenFillPercent) * 360.0f; // angle
																			// to
																			// fill
		Paint mPaint = new Paint();
		// draw background circle
		mPaint.setColor(Color.argb(255, 135, 68, 2));// Card color
		mPaint.setAntiAlias(true);
		mPaint.setShadowLayer(3.0f, 0f, 0f, Color.BLACK);
		c.drawCircle(cx, cy, r, mPaint);
		// ring color color outer
		mPaint.setColor(Color.GRAY);// Border color
		c.drawCircle(cx, cy, r - 2f, mPaint);
		// ring color color inner
		mPaint.setColor(Color.argb(255, 90, 65, 200));// Border color
		// The arc's bounds are inset by offset (2px) on each side, so a rim of the grey circle
		// stays visible around the fill.
		c.drawArc(new RectF(cx - r + offset, cy - r + offset, cx + r - offset,
				cy + r - offset), 270.0f, fillp, true, mPaint);
		// draw center point
		mPaint.setColor(Color.CYAN);
		c.drawCircle(cx, cy, 1.0f, mPaint);
	}

	public void setMaxBubbles(int bubbles) {
		max_bubbles = bubbles;
	}

	public void updateChancesLeft(int chances) {
		// Negative counts are clamped to 0 so the header never shows negative lives.
		chances_left = (chances >= 0) ? chances : 0;
		postInvalidate();
	}

	public void updateTotalBubbles(int bubbles) {
		total_bubbles = bubbles;
		postInvalidate();
	}

	public void setMinScreenFillPercent(float minScreenFillPercent) {
		this.minScreenFillPercent = minScreenFillPercent;
	}

	public void updateScreenFillPercent(float screenFillPercent) {
		this.screenFillPercent = screenFillPercent;
		postInvalidate();
	}

	/**
	 * BigDecimal is built from the exact binary value of the double, so a decimal tie may not
	 * round as written; 1.25 is exact, though, and with half-up rounding to 1 place it gives 1.3.
	 */
	public static double round(double unrounded, int precision, int roundingMode) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}
}
