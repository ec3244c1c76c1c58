/*
 * A full-screen activity that walks through six instruction pages, each a non-cancelable,
 * translucent, full-screen dialog shown over the activity's own content layout. All page changes
 * go through the one handler: each Next or Back click dismisses the current dialog and posts a
 * message whose arg1 names the page to build and show next, and onCreate starts the chain by
 * posting page 1. A page's dialog is rebuilt from scratch every time it is visited. The activity
 * ends in one of two ways: Back on page 1 finishes with RESULT_CANCELED, and Next on page 6
 * finishes with RESULT_FIRST_USER.
 */
package com.nortador.bubbles.howto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nortador.bubbles.R;

public class Instructions extends Activity {
	/**
	 * Dispatches on msg.arg1: the values 1 to 6 build and show the matching page, and any other
	 * value does nothing. The no-argument Handler binds to the looper of the thread that creates
	 * the activity, so pages are built on the main thread.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// arg1 holds a single value, so at most one branch matches per message.
			if (msg.arg1 == 1)
				screen1().show();

			if (msg.arg1 == 2)
				screen2().show();

			if (msg.arg1 == 3)
				screen3().show();

			if (msg.arg1 == 4)
				screen4().show();

			if (msg.arg1 == 5)
				screen5().show();

			if (msg.arg1 == 6)
				screen6().show();
		}
	};

	/**
	 * Window features such as the hidden title must be requested before setContentView, which is
	 * why the flags are set first.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This layout stays underneath the translucent dialogs for the whole walkthrough.
		setContentView(R.layout.blank);

		// Posting page 1 instead of showing it directly lets onCreate return before the first
		// dialog appears.
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Builds page 1. Next queues page 2, and Back leaves the walkthrough entirely.
	 */
	private Dialog screen1() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// As with the activity, the no-title feature must be requested before the dialog's content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto1);
		// Because the dialog is not cancelable, the system back key and outside touches cannot
		// close it, so the two buttons are the only way off the page.
		dialog.setCancelable(false);
		// Sets the animation style used when this page is shown and dismissed.
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before posting the next page means only one page is on screen once
				// the queued message runs.
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onResume();

				dialog.dismiss();

				overridePendingTransition(0, 0);
				// The caller receives RESULT_CANCELED when the user backs out from the first page.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		return dialog;
	}

	/**
	 * Pages 2 to 5 repeat the setup of page 1 with their own layout. For page n, Next queues n+1
	 * and Back queues n-1; here that means 3 and 1.
	 */
	private Dialog screen2() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto2);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		});

		return dialog;
	}

	/**
	 * Page 3: Next queues page 4, and Back queues page 2.
	 */
	private Dialog screen3() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto3);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		});

		return dialog;
	}

	/**
	 * Page 4: Next queues page 5, and Back queues page 3.
	 */
	private Dialog screen4() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto4);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				handler.sendMessage(msg);
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		});

		return dialog;
	}

	/**
	 * Page 5: Next queues page 6, and Back queues page 4.
	 */
	private Dialog screen5() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto5);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 6;
				handler.sendMessage(msg);
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		});

		return dialog;
	}

	/**
	 * This is the last page. Its Next button finishes instead of queuing another page, and its
	 * Back button queues page 5.
	 */
	private Dialog screen6() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.howto6);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.HowtoDialogAnimation;

		Button button1 = (Button) dialog.findViewById(R.id.next);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// RESULT_FIRST_USER lets the caller tell a completed walkthrough apart from the
				// RESULT_CANCELED exit on page 1.
				setResult(RESULT_FIRST_USER);
				finish();
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.back);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				handler.sendMessage(msg);
			}
		});

		return dialog;
	}
}
