/*
 * Runs one level of a bubble-filling game on an OpenGL surface: pressing creates a bubble that
 * grows each tick while held, releasing freezes it, and bouncing metal balls pop the held bubble
 * on contact. updateElements is the per-tick step: it grows the held bubble, computes push forces
 * between touching bubbles, moves them, then moves the metal balls. Touch input works on the same
 * bubble list, and the two paths lock it by synchronizing on it. Each frozen bubble's area is
 * added to a screen-fill percentage. Reaching the level minimum wins; lives dropping below zero or
 * using up the bubble budget loses, and the result reaches the UI thread through a Handler that
 * shows the end dialogs.
 */
package com.nortador.bubbles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nortador.bubbles.DisplayLevels;
import com.nortador.bubbles.R;
import com.nortador.bubbles.database.BubblesDbAdapter;
import com.nortador.bubbles.objects.ObjectComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Owns the game thread, the renderer, the sound players and all level state for the lifetime of
 * one game activity.
 */
public class MainGamePanel extends GLSurfaceView {

	private GameHeader gHeader;
	private Context context;
	
	/**
	 * Origin of the play area in screen pixels; touch points are shifted by it before they are
	 * stored as bubble centres.
	 */
	public int canvasStartX, canvasStartY;
	public int canvasWidth, canvasHeight;
	
	/**
	 * Latch so only the first endGame call scores and posts a result, even when a loss and a win
	 * fire in the same step.
	 */
	private boolean eg_called = false;
	
	/**
	 * calcForces looks bubbles up by id, so it relies on each bubble's id matching its list
	 * position; ids are assigned as bubbles.size() when a bubble is added.
	 */
	public ArrayList<com.nortador.bubbles.objects.Object> bubbles;
	public ArrayList<com.nortador.bubbles.objects.Object> metalBalls;
	/**
	 * One-based position of the bubble being inflated, or 0 when no bubble is held; a value n
	 * means bubbles.get(n-1).
	 */
	private int topBubble;
	/**
	 * Radius growth per tick as a fraction: 0.5 gives a period of floor(1/0.5)=2, so the held
	 * bubble grows 1 pixel every second tick.
	 */
	private float inflateSpeed;
	
	private long timenow;
	private int fps;
	private int actual_fps;
	
	/**
	 * ACTION_MOVE drags the held bubble only while this is true; the constructor sets it false.
	 */
	private boolean bubbleMoveEnabled;
	/**
	 * Tick counter that moveBubbleRelative and moveMBallRelative use to turn fractional speeds
	 * into whole-pixel steps on some ticks.
	 */
	private int timer;
	
	// Level Data
	private float minScreenFillPercent;
	/**
	 * Sum of the areas of frozen bubbles as a percentage of the canvas area, compared against
	 * minScreenFillPercent.
	 */
	private float currentScreenFillPercent;
	private int mBallDia;
	private int mBallSpeed;
	private int numMBalls;
	private int maxBubbles;
	private int bubblesCreated;
	private int livesLeft;
	private int level;
	private int max_levels;
	
	/**
	 * Read from the stored sound setting. The background player is only created when this is true,
	 * so every use of background is guarded by it.
	 */
	public boolean audioEnabled;
	private MediaPlayer inflate, blast;
	public MediaPlayer background;
	
	private int score;
	private boolean highscore;
	
	private Dialog loadingDialog;
	
	// arg1: 1 won, 2 lost, 3 ask feedback, 0 show loading, -1 hide loading
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no looper argument binds to the thread that constructs the
			// panel, so messages posted from other threads show these dialogs there.
			if (msg.arg1 == 1) displayWonDialog().show();
			if (msg.arg1 == 2) displayLostDialog().show();
			if (msg.arg1 == 3) askFeedback().show();
			if (msg.arg1 == 0) {
				loadingDialog = loading();
				loadingDialog.show();
			}
			// Dismisses the dialog stored by an earlier arg1 == 0 message, so a -1 message needs a
			// 0 message before it.
			if (msg.arg1 == -1) loadingDialog.dismiss();
		}
	};
	
	private VideoRenderer renderer;

	public MainGamePanel(Context context, GameHeader gheader, Bundle level_data) {
		super(context);
		this.context = context;
		// Runs before the renderer is set; gthread is still null here, so resume() creates the
		// game thread without starting it, and onResume starts it later.
		resume();
		
		// Level number that counts as the last one; displayWonDialog shows the final
		// congratulations instead of a next-level button when level equals it.
		this.max_levels = 20;

		renderer = new VideoRenderer(context, this);
		setRenderer(renderer);		
		setSaveEnabled(false);
		this.gHeader = gheader;
		
		WindowManager mywmgr = (WindowManager)
				context.getSystemService(Context.WINDOW_SERVICE);
		canvasStartX = 0;
		// The top 60dp are left for the header. At a density of 1.5 this is 90 px, so an 800 px
		// tall display gives canvasHeight 710.
		canvasStartY = (int) getPxFromDip(60);
		canvasWidth = mywmgr.getDefaultDisplay().getWidth() - canvasStartX;
		canvasHeight = mywmgr.getDefaultDisplay().getHeight() - canvasStartY;
		
		// Must run before initMBalls, which reads numMBalls and mBallDia filled in here.
		fill_level_data(level_data);
		
		bubbles = new ArrayList<com.nortador.bubbles.objects.Object>();
		metalBalls = new ArrayList<com.nortador.bubbles.objects.Object>();
		topBubble = 0;
		inflateSpeed = 0.5f;
		this.timenow = System.currentTimeMillis();
		this.fps = 0;
		this.actual_fps = 0;
		
		bubbleMoveEnabled = false;
		timer = 0;
		
		initMBalls(numMBalls,1);
		
		currentScreenFillPercent = 0;
		
		bubblesCreated = 0;
		
		// The header shows the starting lives, fill target and bubble budget before any touch
		// arrives.
		gHeader.updateChancesLeft(livesLeft);
		gHeader.setMinScreenFillPercent(minScreenFillPercent);
		gHeader.setMaxBubbles(maxBubbles);
		
		BubblesDbAdapter dbAdapter = new BubblesDbAdapter(context);
		dbAdapter.open();
		if (dbAdapter.getSound() == 1) audioEnabled = true;
		else audioEnabled = false;
		dbAdapter.close();
		
		// The inflate player is built and prepared by hand from the raw resource so it can later
		// be paused, resumed and seeked; MediaPlayer.create returns an already prepared player for
		// the blast sound.
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.bubble_inflate);
		inflate = new MediaPlayer();
		try {
			inflate.setDataSource(afd.getFileDescriptor(),
			    afd.getStartOffset(),
			    afd.getDeclaredLength());
			afd.close();
			inflate.prepare();
		} catch (IllegalArgumentException e) {
			Log.e(null, "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e(null, "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.e(null, "Unable to play audio queue do to exception: " + e.getMessage(), e);
		}
		
		blast = MediaPlayer.create(context, R.raw.bubble_blast);
		if (audioEnabled) {
			// Looping background music starts in onResume and pauses in onPause and
			// surfaceDestroyed.
			background = MediaPlayer.create(context, R.raw.background);
			background.setLooping(true);
		}
		
		highscore = false;
		
		dbAdapter.open();
		// The feedback prompt is shown once, on reaching level 6; storing 1 stops it from coming
		// back on later runs.
		if (level == 6 && dbAdapter.getFeedback() == 0) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 3;
			handler.sendMessage(msg);
			dbAdapter.updateFeedback(1);
		}
		dbAdapter.close();
	}
	
	/**
	 * Keys match the extras that launchLevel puts on the intent; each missing key falls back to
	 * the default given here.
	 */
	private void fill_level_data(Bundle data) {
		minScreenFillPercent = data.getInt("min_screen_fill", 50);
		maxBubbles = data.getInt("max_bubbles", 15);
		mBallDia = data.getInt("ball_dia", 10);
		mBallSpeed = data.getInt("ball_speed", 1);
		numMBalls = data.getInt("num_metal_balls", 2);
		livesLeft = data.getInt("max_lives", 4);
		level = data.getInt("level", 1);
	}
	
	/**
	 * Places each ball at a random centre fully inside the canvas. With width 480 and diameter 10,
	 * nextInt(470) gives 0..469, and adding 5 gives x from 5 to 474. Both force components start
	 * at the given speed, so every ball first moves diagonally.
	 */
	private void initMBalls(int num_mballs, float speed) {
		Random rand = new Random();
		for(int i=0; i < num_mballs; i++) {
			metalBalls.add(new com.nortador.bubbles.objects.Object(
					metalBalls.size(),
					rand.nextInt(canvasWidth-mBallDia) + mBallDia/2,
					rand.nextInt(canvasHeight-mBallDia) + mBallDia/2,
					com.nortador.bubbles.objects.Object.object_type.TYPE_CIRCLE,
					mBallDia/2)
			);

			// Indexing by i reaches the ball just added only while the list starts empty, as it
			// does when the constructor calls this.
			metalBalls.get(i).changeFX(speed);
			metalBalls.get(i).changeFY(speed);
		}
	}

	/**
	 * Converts density-independent pixels to physical pixels with the display metrics, giving a
	 * float result.
	 */
	private float getPxFromDip(int dip) {
		Resources r = getResources();
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Trace: after construction the thread is running, in the RUNNING state and NEW, so only
		// the last branch starts it. After onPause it is not running and PAUSED, so the first
		// branch sets it running without starting it, and the second branch swaps in a fresh
		// thread, because a Java Thread can't be started twice.
		if (gthread != null) {
			if (!gthread.getRunning()) {
				gthread.setRunning(true);
				Log.d(null,"In nukkinnng");
				// RUNNING means the thread was created but not yet started, and PAUSED means it
				// was paused.
				if (gthread.state == MainThread.RUNNING) {
					gthread.start();
					Log.d(null,"In starting");				
				}
			}
			if (gthread.state == MainThread.PAUSED) {
				gthread = new MainThread(getHolder(), this);
				gthread.setRunning(true);
				gthread.state = MainThread.RUNNING;
				gthread.start();
				this.setGThread(gthread);
				Log.d(null,"IN PAUSED" + Long.toString(gthread.getId()));
			}
			if (gthread.getState() == Thread.State.NEW) {
				gthread.start();
			}
		}
		
		// The renderer state is set in step with the game thread, so it pauses and resumes with
		// the game loop.
		renderer.state = VideoRenderer.RUNNING;
		
		if (audioEnabled) background.start(); 
	}

	@Override
    public void onPause() {
        super.onPause();
        // Stops the loop and marks the thread PAUSED, so the next onResume builds a replacement
        // thread rather than restarting this one.
        gthread.setRunning(false);
        gthread.state = MainThread.PAUSED;
        Log.d(null,"Paused");
        
        renderer.state = VideoRenderer.PAUSED;
        
        if (audioEnabled && background.isPlaying()) background.pause(); 
    }
	
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        boolean retry = true;
        gthread.setRunning(false);
        gthread.state = MainThread.PAUSED;
        // join is retried until it returns without being interrupted, so the game thread has
        // finished its step before the surface goes away.
        while (retry) {
            try {
            	if (gthread != null) {
            		gthread.join();
            		retry = false;
            	}
            	else {
            		Log.d(null,"gthread is null");
            	}
            } catch (InterruptedException e) {
            	Log.d(null,e.toString());
            }
        }
        
        renderer.state = VideoRenderer.PAUSED;
        
        if (audioEnabled && background.isPlaying()) background.pause(); 
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// The window goes when the activity is destroyed; the surface and game thread have
		// stopped by the end of super's call, so the panel's players are released here.
		super.onDetachedFromWindow();
		inflate.release();
		blast.release();
		if (audioEnabled) background.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// A new bubble starts only when none is held and the press falls inside the canvas,
			// outside every bubble and every metal ball. It is stored with canvas-relative centre
			// and radius 1.
			if (topBubble == 0 && isSpaceAvailable((long)event.getX(), (long)event.getY())) {
				synchronized (bubbles) {
					bubbles.add(new com.nortador.bubbles.objects.Object(
							bubbles.size(),
							(long)event.getX()-canvasStartX,
							(long)event.getY()-canvasStartY,
							com.nortador.bubbles.objects.Object.object_type.TYPE_CIRCLE,
							1L));
					// topBubble becomes the new list size, the one-based position of the bubble
					// just added.
					topBubble = bubbles.size();
					bubblesCreated++;
					
					if (audioEnabled) {
						// Seeks back near the start, since the same prepared player is paused
						// rather than stopped between bubbles.
						inflate.seekTo(1);
						inflate.start();
						Log.d(null, "Playing start..........");
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			synchronized (bubbles) {
				// Fill is added before releaseBubble, so a last bubble that reaches the target
				// ends the game as a win before the bubble-budget check can call it a loss.
				updateScreenFillPercent();
				
				if (audioEnabled && inflate.isPlaying()) {
					Log.d(null, "Inflate stopped");
					inflate.pause();
				}
				
				releaseBubble();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (bubbleMoveEnabled && topBubble > 0) {
				// The old centre is saved so the drag can be undone when the new position overlaps
				// another bubble.
				long cx = bubbles.get(bubbles.size()-1).getCX();
				long cy = bubbles.get(bubbles.size()-1).getCY();
				bubbles.get(bubbles.size()-1).changeCXY((long)event.getX(), (long)event.getY());
				if (bubbleCrossOver(bubbles.size()-1)) bubbles.get(bubbles.size()-1).changeCXY(cx, cy);
			}
			break;
		default:
			break;
		}
		
		// Returning true claims the gesture, so the later move and up events of the same press
		// keep arriving here.
		return true;
	}
	
	/**
	 * Takes screen coordinates. It checks the canvas bounds with them, then shifts them by the
	 * canvas origin to test containment in bubbles and balls.
	 */
	private boolean isSpaceAvailable(long x, long y) {
		if (x < canvasStartX || y < canvasStartY ||
				x > canvasStartX+canvasWidth || y > canvasStartY+canvasHeight) return false;
		int i;
		for (i = 0; i < bubbles.size(); i++)
			if (bubbles.get(i).hasInIt(x-canvasStartX,y-canvasStartY)) return false;
		for (i = 0; i < metalBalls.size(); i++)
			if (metalBalls.get(i).hasInIt(x-canvasStartX,y-canvasStartY)) return false;
		return true;
	}
	
	/**
	 * True when the bubble at index touches any other bubble; an index past the end gives false.
	 */
	private boolean bubbleCrossOver(int index) {
		if (bubbles.size() > index) {
			for(int i=0; i < bubbles.size(); i++)
				if (i != index && bubbles.get(i).touches(bubbles.get(index))) return true;
		}
		return false;
	}
	
	private void moveBubbleRelative(int index, float fx, float fy, float fr) {
		if (index < 0 || index >= bubbles.size()) return;
		int cx = 0;
		int cy = 0;
		int cr = 0;
		// A speed f gives a ±1 step on ticks where timer is a multiple of floor(1/f). For example,
		// f=0.3 gives floor(3.33)=3, so it steps every third tick. Speeds above 1 floor to a zero
		// period; a float remainder by zero is NaN, which never equals 0, so such speeds don't
		// step.
		if (fx != 0 && Math.abs(timer % FloatMath.floor(1/fx)) == 0) {
			if (fx > 0) cx = 1;
			else cx = -1;
		}
		if (fy != 0 && timer % Math.abs(FloatMath.floor(1/fy)) == 0) {
			if (fy > 0) cy = 1;
			else cy = -1;
		}
		if (fr != 0 && timer % Math.abs(FloatMath.floor(1/fr)) == 0) {
			if (fr > 0) cr = 1;
			else cr = -1;
		}
		synchronized (bubbles) {
			long ocx = bubbles.get(index).getCX();
			long ocy = bubbles.get(index).getCY();
			long or = bubbles.get(index).getRadius();

			// The tentative centre and radius are tested against the metal balls first. On contact
			// the bubble stays put, and a force away from the ball is set on both objects.
			if (bubbles.get(index).touchesAnyLater(cx+ocx, cy+ocy, cr+or, metalBalls, true)) {
				com.nortador.bubbles.objects.Object o = bubbles.get(index).getTouchesAnyLater(cx+ocx, cy+ocy, cr+or, metalBalls, true);
				if (o != null) calcForceComponents(bubbles.get(index), o, true);
				if (audioEnabled && inflate.isPlaying()) {
					Log.d(null, "Inflate stopped");
					inflate.pause();
				}
			}
			else {
				// When updateCXYR reports false and this is the held bubble, it is frozen as if
				// the finger lifted: its area is counted and it is released.
				if (!bubbles.get(index).updateCXYR(cx, cy, cr, 
						canvasStartX, canvasStartY, canvasWidth, canvasHeight, bubbles)) {
					if (topBubble == bubbles.get(index).getId()+1) {
						if (audioEnabled && inflate.isPlaying()) inflate.pause();
						updateScreenFillPercent();
						releaseBubble();
					}
				}
			}
		}
	}
	
	/**
	 * calcForces runs after the held bubble grows and before applyForces, so this tick's contacts
	 * decide this tick's pushes; the metal balls move last against the updated bubbles.
	 */
	public void updateElements() {
		timer++;
		synchronized (bubbles) {
			updateBubbles();
		}
		calcForces();
		applyForces();
		updateMBalls();
	}
	
	private void blastBubble() {
		if (audioEnabled && inflate.isPlaying()) {
			Log.d(null, "Inflate stopped");
			inflate.pause();
		}
		// The blast sound plays only when a held bubble exists to pop, and only if it isn't
		// already playing.
		if (topBubble > 0 && topBubble <= bubbles.size() && 
				audioEnabled && !blast.isPlaying()) {
			try {
				blast.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			blast.start();
		}
		
		// Popping removes the held bubble and costs a life. Lives going below zero loses the game,
		// so with 4 lives the fifth pop ends it.
		if (topBubble > 0 && topBubble <= bubbles.size()) {
			synchronized(bubbles) {
				bubbles.remove(topBubble-1);
				livesLeft--;
				gHeader.updateChancesLeft(livesLeft);
				if (livesLeft < 0) endGame(false);
			}
		}
		// Release still runs after a pop, so the bubble spent counts toward the budget check.
		releaseBubble();
	}
	
	private void updateScore() {
		// For example, level 3 with 15 allowed, 10 created and 2 lives left gives 150 + 500 + 400
		// = 1050. The score is stored only when it beats the level's saved score, which also sets
		// the flag that the won dialog shows.
		score = 50*level + 100*(maxBubbles-bubblesCreated) + 200*livesLeft;
		
		BubblesDbAdapter dbAdapter = new BubblesDbAdapter(context);
    	dbAdapter.open();
    	if (score > dbAdapter.getScore(level)) {
    		highscore = true;
    		dbAdapter.updateScore(level, score, 0);
    	}
    	dbAdapter.close();
	}
	
	private void launchLevel(int level) {
		BubblesDbAdapter dbAdapter = new BubblesDbAdapter(context);
    	dbAdapter.open();
    	// The cursor is moved to its first row and read as the level's settings, so a row for that
    	// level must exist.
    	Cursor c = dbAdapter.getLevel(level);
    	c.moveToFirst();

    	Intent i = new Intent(getContext(), StartGame.class);
    	i.putExtra("level", c.getInt(c.getColumnIndex("level")));
    	i.putExtra("min_screen_fill", c.getInt(c.getColumnIndex("min_screen_fill")));
    	i.putExtra("max_bubbles", c.getInt(c.getColumnIndex("max_bubbles")));
    	i.putExtra("max_lives", c.getInt(c.getColumnIndex("max_lives")));
    	i.putExtra("ball_dia", c.getInt(c.getColumnIndex("ball_dia")));
		i.putExtra("ball_speed", c.getInt(c.getColumnIndex("ball_speed")));
		i.putExtra("num_metal_balls", c.getInt(c.getColumnIndex("num_metal_balls")));
		c.close();
    	dbAdapter.close();
		
		((Activity)getContext()).finish();
    	getContext().startActivity(i);
	}
	
	private Dialog askFeedback() {
		
		// Pausing first stops the game loop and music while the prompt is up; both buttons resume
		// the game unless the store page opens.
		onPause();
		
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.feedback);
		dialog.setCancelable(false);
		
		Button button1 = (Button) dialog.findViewById(R.id.feedback);
		button1.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// Opens this app's page in an app store through a market: URI; if no activity
				// handles it, the game simply resumes.
				Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					dialog.dismiss();
					getContext().startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					onResume();
				}	
			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.later);
		button2.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				onResume();
				dialog.dismiss();
			}
		});		
		
		return dialog;
	}
	
	private Dialog loading() {
		
		// Uses a plain dialog theme rather than the translucent full-screen theme of the result
		// dialogs, and can't be cancelled by back.
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.loading);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	private Dialog displayWonDialog() {
		
		onPause();
		
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Levels before max_levels get a next-level button. The last level gets a congratulations
		// layout that leads back to the level list.
		if (level != max_levels) {
			dialog.setContentView(R.layout.won);
			dialog.setCancelable(false);
		
			TextView tv = (TextView) dialog.findViewById(R.id.textView2);
			tv.setText("Your score is " + Integer.toString(score));
		
			if (highscore) {
				tv = (TextView) dialog.findViewById(R.id.textView1);
				tv.setText("Good job! Highest score");
			}
		
			Button button1 = (Button) dialog.findViewById(R.id.next_level);
			button1.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					if (level != max_levels) {
						dialog.dismiss();
						launchLevel(level+1);
					}
				}
			});
			Button button2 = (Button) dialog.findViewById(R.id.quit);
			button2.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					dialog.dismiss();
					((Activity)getContext()).finish();	
				}
			});
		}
		else {
			dialog.setContentView(R.layout.congrats);
			dialog.setCancelable(false);
			
			TextView tv = (TextView) dialog.findViewById(R.id.textView2);
			tv.setText("Your score is " + Integer.toString(score));
			
			if (highscore) {
				tv = (TextView) dialog.findViewById(R.id.textView1);
				tv.setText("Good job! Highest score");
			}
			
			tv = (TextView) dialog.findViewById(R.id.textView3);
			tv.setText("Congratulations on finishing all levels");
			
			Button button1 = (Button) dialog.findViewById(R.id.all_levels);
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent i = new Intent(getContext(), DisplayLevels.class);
					((Activity)getContext()).finish();
					getContext().startActivity(i);
				}
			});
			Button button2 = (Button) dialog.findViewById(R.id.quit);
			button2.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					dialog.dismiss();
					((Activity)getContext()).finish();	
				}
			});		
		}
		
		return dialog;
	}
	
	private Dialog displayLostDialog() {
		
		// The loss dialog offers a fresh start of the same level or quitting the activity.
		onPause();
		
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.lost);
		dialog.setCancelable(false);
		
		Button button1 = (Button) dialog.findViewById(R.id.try_again);
		button1.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				dialog.dismiss();
				launchLevel(level);
			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.quit);
		button2.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				dialog.dismiss();
				((Activity)getContext()).finish();	
			}
		});		
		
		return dialog;
	}
	
	private void endGame(boolean won) {
		
		// endGame can be reached from the touch handler and from the per-tick step, so the result
		// is posted to the handler rather than showing a dialog directly.
		if (!eg_called) {
			eg_called = true;
			if (won) updateScore();
			
			Message msg = handler.obtainMessage();
			if (won) msg.arg1 = 1;
			else msg.arg1 = 2;
			handler.sendMessage(msg);
		}
	}
	
	private void updateScreenFillPercent() {
		// Counts only while the held bubble is the last in the list; after a release topBubble is
		// 0, so a bubble is never counted twice.
		if (topBubble > 0 && topBubble == bubbles.size()) {
			long r = bubbles.get(topBubble-1).getRadius();
			// 22*r*r/7 is evaluated in long arithmetic before it becomes a float, so r = 10 gives
			// 2200/7 = 314. On a 480x710 canvas this adds 314/340800*100, about 0.092 percent.
			float barea = 22*r*r/7;
			currentScreenFillPercent += (barea/(canvasWidth*canvasHeight))*100;
		}
		checkScreenFill();
	}
	
	private void checkScreenFill() {		
		updateScreenFill();
		if (currentScreenFillPercent >= minScreenFillPercent)
			endGame(true);
	}
	
	private void updateScreenFill() {
		gHeader.updateScreenFillPercent(currentScreenFillPercent);
	}
	
	/**
	 * Every release, whether from a lift, a pop or a freeze, updates the bubble count and checks
	 * the budget. Reaching maxBubbles without a win is a loss.
	 */
	private void releaseBubble() {
		topBubble = 0;
		gHeader.updateTotalBubbles(bubblesCreated);
		if (!eg_called && bubblesCreated >= maxBubbles) {
			endGame(false);
		}
	}
		
	private void updateBubbles() {
		boolean oops = false;
		if (topBubble > 0) {
			com.nortador.bubbles.objects.Object obj = bubbles.get(topBubble-1);			
			// Contact is probed at radius+1, one pixel ahead of the growing edge. A metal ball
			// pops the bubble; after the pop topBubble is 0, so the fill call only refreshes the
			// header and rechecks the target.
			if (obj.touchesAnyLater(obj.getCX(), obj.getCY(), obj.getRadius()+1, metalBalls, true)) {
				blastBubble();
				updateScreenFillPercent();
				oops = true;
			}
			// Touching another bubble freezes the held one, counting its area, instead of popping
			// it.
			if (!oops && obj.touchesAnyLater(obj.getCX(), obj.getCY(), obj.getRadius()+1, bubbles, false)) {
				oops = true;
				updateScreenFillPercent();
				
				if (audioEnabled && inflate.isPlaying()) {
					Log.d(null, "Inflate stopped");
					inflate.pause();
				}
				
				releaseBubble();
			}
			
			// Growth passes zero x and y speed, so only the radius changes, by inflateSpeed's
			// period.
			if (!oops) moveBubbleRelative(topBubble-1, 0, 0, inflateSpeed);
		}
	}
	
	private void moveMBallRelative(int ball, float fx, float fy, float fr) {
		if (ball < metalBalls.size()) {
			int cx = 0;
			int cy = 0;
			// Same period scheme as moveBubbleRelative, but each step moves mBallSpeed pixels.
			if (fx != 0 && Math.abs(timer % FloatMath.floor(1/fx)) == 0) {
				if (fx > 0) cx = mBallSpeed;
				else cx = mBallSpeed*-1;
			}
			if (fy != 0 && timer % Math.abs(FloatMath.floor(1/fy)) == 0) {
				if (fy > 0) cy = mBallSpeed;
				else cy = mBallSpeed*-1;
			}
			boolean touches_x = false;
			boolean touches_y = false;
			long ocx = metalBalls.get(ball).getCX();
			long ocy = metalBalls.get(ball).getCY();
			long or = metalBalls.get(ball).getRadius();
			// The x and y moves are tested separately against the canvas border and then against
			// bubbles. Each blocked axis has its force component reversed and is not moved this
			// tick, so the ball bounces along that axis and keeps sliding along the other.
			if (touchesBorder(ocx+cx, ocy, or, canvasWidth, canvasHeight)) {
				metalBalls.get(ball).changeFX(metalBalls.get(ball).getFX()*-1);
				touches_x = true;
			}
			if (touchesBorder(ocx, ocy+cy, or, canvasWidth, canvasHeight)) {
				metalBalls.get(ball).changeFY(metalBalls.get(ball).getFY()*-1);
				touches_y = true;
			}
			// The border test comes first; a bounce on an axis already reversed by a wall skips
			// the bubble test, so the component isn't flipped back.
			if (!touches_x && metalBalls.get(ball).touchesAnyLater(cx+ocx, ocy, or, bubbles, true)) {
				metalBalls.get(ball).changeFX(metalBalls.get(ball).getFX()*-1);
				touches_x = true;
			}
			if (!touches_y && metalBalls.get(ball).touchesAnyLater(ocx, ocy+cy, or, bubbles, true)) {
				metalBalls.get(ball).changeFY(metalBalls.get(ball).getFY()*-1);
				touches_y = true;
			}
			if (touches_x || touches_y) {
				com.nortador.bubbles.objects.Object o1 = metalBalls.get(ball).getTouchesAnyLater(cx+ocx, ocy, or, bubbles, true);
				com.nortador.bubbles.objects.Object o2 = metalBalls.get(ball).getTouchesAnyLater(ocx, ocy+cy, or, bubbles, true);
				// A ball hitting the held bubble along either axis pops it; frozen bubbles only
				// deflect the ball.
				if ((o1 != null && o1.getId() == topBubble-1) ||
						(o2 != null && o2.getId() == topBubble-1)) blastBubble();
			}
			if (!touches_x && !touches_y) 
				metalBalls.get(ball).changeCXY(cx+ocx, cy+ocy);
			else if (!touches_x && touches_y)
				metalBalls.get(ball).changeCXY(cx+ocx,ocy);
			else if (touches_x && !touches_y)
				metalBalls.get(ball).changeCXY(ocx,cy+ocy);
			else
				metalBalls.get(ball).changeCXY(ocx,ocy);
		}		
		
	}
	
	/**
	 * Works in canvas-relative coordinates with the origin at 0, so the width and height passed
	 * are the canvas size.
	 */
	private boolean touchesBorder(long cx, long cy, long r, long device_width, long device_height) {
		if(cy + r > device_height || cy - r < 0 || cx + r > device_width || cx - r < 0) return true;
		return false;
	}
	
	private void updateMBalls() {
		for (int i = 0; i < metalBalls.size(); i++) 
			moveMBallRelative(i, metalBalls.get(i).getFX(), metalBalls.get(i).getFY(), 0);
	}
	 
	/**
	 * Splits a unit push between the two objects in proportion to the other's radius, pushing each
	 * away from the other. With radii 30 and 10 and obj1 to the right, obj2 gets -0.75 and obj1
	 * gets +0.25, so the smaller object moves more. The vertical split is applied only when
	 * need_vertical is set, as for metal-ball contacts.
	 */
	private void calcForceComponents(com.nortador.bubbles.objects.Object obj1, com.nortador.bubbles.objects.Object obj2, boolean need_vertical) {
		if (obj1.getCX() > obj2.getCX()) {
			obj2.changeRFX(-(float)obj1.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
			obj1.changeRFX((float)obj2.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
		}
		else {
			obj2.changeRFX((float)obj1.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
			obj1.changeRFX(-(float)obj2.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
		}
		if (need_vertical) {
			if (obj1.getCY() > obj2.getCY()) {
				obj2.changeRFY(-(float)obj1.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
				obj1.changeRFY((float)obj2.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
			}
			else {
				obj2.changeRFY((float)obj1.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
				obj1.changeRFY(-(float)obj2.getRadius()/(float)(obj1.getRadius()+obj2.getRadius()));
			}
		}
	}
	
	private void calcForces() {
		// A sorted copy sets the pair order without reordering the live list; pairs with j < i are
		// each checked once, and forces are written to the originals found by id.
		ArrayList<com.nortador.bubbles.objects.Object> bubbles_copy = new ArrayList<com.nortador.bubbles.objects.Object>();
		for (int i = 0; i < bubbles.size(); i++) 
			bubbles_copy.add(bubbles.get(i));
		Collections.sort(bubbles_copy, new ObjectComparator());
		for (int i = 0; i < bubbles_copy.size(); i++) {
			for (int j = i-1; j >= 0; j--) {
				if (bubbles_copy.get(i).touches(bubbles_copy.get(j))) {
					calcForceComponents(bubbles.get(bubbles_copy.get(i).getId()), bubbles.get(bubbles_copy.get(j).getId()), false);
				} 
			}
		}
	}
	
	private void applyForces() {
		for (int i = 0; i < bubbles.size(); i++) {

			// The held bubble is skipped because its motion is driven by inflation in
			// updateBubbles.
			if (topBubble != i+1) 
				moveBubbleRelative(i, bubbles.get(i).getFX(), bubbles.get(i).getFY(), 0);
		}
	}
	public void calcFPS() {

		// Frames are counted within each wall-clock second, and the count is published when the
		// second number advances.
		if (System.currentTimeMillis()/1000 - timenow/1000 >= 1) {
			this.timenow = System.currentTimeMillis();
			this.actual_fps = this.fps;
			this.fps = 0;
		}
		else this.fps++;

		// Logs the last completed second's count on every call, not only when it changes.
		Log.d(null,"FPS: " + Integer.toString(this.actual_fps));

	}

	/**
	 * Creates the game thread in the running state without starting it; onResume starts it.
	 */
	public void resume() {
		if (gthread == null) {
			gthread = new MainThread(getHolder(), this);
			gthread.setRunning(true);
			gthread.state = MainThread.RUNNING;
		}
		else
			gthread.notify();
	}	

	public void pause() {
		if(gthread != null) {
			// Interrupting can wake the game thread from a wait or a join but doesn't clear its
			// running flag.
			gthread.interrupt();
		}
	}

	public MainThread getGThread() {
		return gthread;
	}
	
    public void setGThread(MainThread gt) {
        gthread = gt;
    }


	/**
	 * Created in resume(), replaced in onResume after a pause, and joined in surfaceDestroyed.
	 */
	private MainThread gthread;


}
