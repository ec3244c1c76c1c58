/*
 * Shows the main menu with three buttons that slide in, and routes the player onward. Start game
 * reads a stored intro flag: when it is 1 the level list opens directly. Otherwise the
 * instructions screen is started for a result under request code 0, and onActivityResult stores
 * the flag and opens the level list once that screen returns RESULT_FIRST_USER. The settings
 * button replaces this screen by finishing it.
 */
package com.nortador.bubbles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.nortador.bubbles.database.BubblesDbAdapter;
import com.nortador.bubbles.howto.Instructions;

public class BubblesActivity extends Activity {
    /** Called when the activity is first created. */
	
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so the title removal comes
        // ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
        
        Button start_game = (Button) findViewById(R.id.start_game);
        
        start_game.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// The database is opened only for this single read and closed right after, so no
				// connection is held while the next screen runs.
				BubblesDbAdapter dbAdapter = new BubblesDbAdapter(BubblesActivity.this);
				dbAdapter.open();
				int intro = dbAdapter.getIntro();
				dbAdapter.close();
				
				if(intro==1) { // Instructions already seen, pass through
					Intent i = new Intent(BubblesActivity.this, DisplayLevels.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					BubblesActivity.this.startActivity(i);
					// Paired with FLAG_ACTIVITY_NO_ANIMATION, passing 0 for both transitions makes
					// the screen switch instant.
					BubblesActivity.this.overridePendingTransition(0, 0);
				} else { // Instructions need to be seen, show them
					Intent i = new Intent(BubblesActivity.this, Instructions.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Request code 0 ties the result back to onActivityResult, which is where the
					// intro flag gets set to 1.
					BubblesActivity.this.startActivityForResult(i,0);
					BubblesActivity.this.overridePendingTransition(0, 0);
				}
				
			}
        	
        });
        
       Button settings = (Button) findViewById(R.id.settings);
       
       settings.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			
			Intent i = new Intent(BubblesActivity.this,Settings.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			BubblesActivity.this.startActivity(i);
			BubblesActivity.this.overridePendingTransition(0, 0);
			// The menu finishes itself here; Settings starts it again when back is pressed.
			BubblesActivity.this.finish();
			
		}
    	   
       });
       
       Button instructions = (Button) findViewById(R.id.instructions);
       
       instructions.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
		
			// Started without a result, so reading the instructions from this button never changes
			// the stored intro flag.
			Intent i = new Intent(BubblesActivity.this,Instructions.class);
			BubblesActivity.this.startActivity(i);	
			
		}         	
       });
              
       // One animation object is shared by all three buttons so they slide in together.
       Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_from_right);
       start_game.startAnimation(animation);
       settings.startAnimation(animation);
       instructions.startAnimation(animation);       
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
    	if(requestCode==0) {
    		// Only RESULT_FIRST_USER records the flag; a cancelled or any other result leaves it
    		// unset, so the instructions show again on the next start.
    		if(resultCode != RESULT_CANCELED) {
    			if(resultCode == RESULT_FIRST_USER)
    			{
    				BubblesDbAdapter dbAdapter = new BubblesDbAdapter(this);
    				dbAdapter.open();
    				dbAdapter.updateIntro(1);
    				dbAdapter.close();
    				Intent i = new Intent(this,DisplayLevels.class);
    				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					overridePendingTransition(0, 0);
    			}
    		}
    	}
    }
   }
