/*
 * Runs the game loop on its own thread and calls gPanel.updateElements at a fixed minimum interval
 * until running is cleared or state leaves RUNNING. onPause and onResume set mPaused under
 * mPauseLock. When the loop ends while mPaused is set, run waits on the lock until onResume clears
 * the flag and wakes it.
 */
package com.nortador.bubbles.game;

import android.os.Bundle;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
	public static final int RUNNING = 1;
	public static final int PAUSED = 2;
	public volatile int state;
	private long ptime, ctime;
	private int ups, vdelta;
	private volatile boolean running;
	private Object mPauseLock;
	private boolean mPaused;
	private MainGamePanel gPanel;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gPanel) {
		state = RUNNING;
		this.gPanel = gPanel;
		ups = 80;
		// Integer division: 1000 / 85 = 11, so an update happens only after more than 11 ms have
		// passed.
		vdelta = 1000 / (ups + 5);
		ctime = System.currentTimeMillis();
		ptime = ctime;
		mPauseLock = new Object();
		mPaused = false;

	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean getRunning() {
		return this.running;
	}

	@Override
	public void run() {

		while (running && state == RUNNING) {

			// After an update ptime equals ctime, so the next pass takes the else branch and reads
			// the clock again; the loop spins without sleeping.
			if ((ctime - ptime) > vdelta) {
				gPanel.updateElements();
				ptime = ctime;

			} else
				ctime = System.currentTimeMillis();

		}

		/*
		 * Pausing Section
		 */
		synchronized (mPauseLock) {
			while (mPaused) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

	public void saveState(Bundle bundle) {

	}

	public void onPause() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void onResume() {
		synchronized (mPauseLock) {
			mPaused = false;
			// notifyAll wakes run if it is waiting in the pausing section.
			mPauseLock.notifyAll();
		}
	}
}
