/*
 * Full-screen activity that plays one level. It reads the level number and other extras from the
 * launching intent and builds the header and the game panel. It stacks panel, header and ad layout
 * in a RelativeLayout. Lifecycle pauses and resumes are passed to the panel. The back key pauses
 * the game and shows a quit dialog whose buttons either finish the activity or resume play.
 */
package com.nortador.bubbles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nortador.bubbles.R;

public class StartGame extends Activity {

	private MainGamePanel gPanel;
	private GameHeader gHeader;
	private MainThread gThread;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// getExtras returns null when the intent carries no extras, so this activity must be
		// started with at least a bundle; a missing "level" falls back to 1.
		Bundle bundle = getIntent().getExtras();

		gHeader = new GameHeader(this, bundle.getInt("level", 1));
		// The header is built first because the panel takes it, and the whole extras bundle is
		// passed along.
		gPanel = new MainGamePanel(this, gHeader, bundle);

		gThread = gPanel.getGThread();

		setContentView(R.layout.gamepanel);
		RelativeLayout gameLayout = (RelativeLayout) findViewById(R.id.gamepanel);

		// The panel is added first, so the header and ad views added after it are drawn over it.
		gameLayout.addView(gPanel, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A 60dp header leaves room for the 58dp panel that GameHeader draws.
		LayoutParams headerLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int)getPxFromDip(60));

		headerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gameLayout.addView(gHeader, headerLayoutParam);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent so that the RelativeLayout params set below control its size and
		// position.
		View layout = inflater.inflate(R.layout.ad, null, false);
		LayoutParams adLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		adLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gameLayout.addView(layout, adLayoutParam);
		

	}
	private float getPxFromDip(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return px;
	}

	@Override
	protected void onPause() {
		super.onPause();

		gPanel.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		gPanel.onResume();

	}

	@Override
	public void onBackPressed() {

		// Calls the activity's own onPause, which also pauses the panel, so the game stands still
		// while the dialog is open.
		onPause();
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.quit);
		// Not cancelable, so the back key cannot dismiss the dialog and leave the game paused; the
		// player must pick a button.
		dialog.setCancelable(false);
		Button button1 = (Button) dialog.findViewById(R.id.yes);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				finish();

			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.no);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Resumes through the activity's onResume, which passes the resume on to the
				// panel.
				onResume();

			}
		});
		dialog.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Passes the bundle to the thread so that it can add its own state.
		gThread.saveState(bundle);

	}

}
