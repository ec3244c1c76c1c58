/*
 * Shows a single checkbox bound to the stored sound flag, where 1 means checked and any other
 * value unchecked. Each toggle writes 1 or 0 back at once, and back returns to the main menu.
 */
package com.nortador.bubbles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.nortador.bubbles.database.BubblesDbAdapter;

public class Settings extends Activity {
	
	private BubblesDbAdapter dbAdapter;

	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);
		
		CheckBox enable_audio = (CheckBox)findViewById(R.id.game_sounds);
		
		dbAdapter = new BubblesDbAdapter(getBaseContext());
		
		dbAdapter.open();
		
		int audio_state = dbAdapter.getSound();
		
		dbAdapter.close();
		
		if(audio_state==1)
			enable_audio.setChecked(true);
		else
			enable_audio.setChecked(false);
		
		// The listener is attached after the initial setChecked, so loading the stored value does
		// not write it back.
		enable_audio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// The database is opened and closed around each write rather than kept open for
				// the screen's life.
				dbAdapter.open();
				
				if(isChecked)
					dbAdapter.updateSound(1);
				else
					dbAdapter.updateSound(0);
				
				dbAdapter.close();
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_from_right);
		enable_audio.startAnimation(animation);
		
	}
	
	@Override
	public void onBackPressed() {
			// The main menu finished itself when it opened this screen, so it is started again
			// here instead of relying on the back stack.
			Intent i = new Intent(this,BubblesActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
			finish();
	}
}
