/*
 * Lists every level from the database with its score, and launches the chosen level in the game
 * screen. onCreate binds the level cursor to a LevelsAdapter, and a row click reads the level
 * number from that row's first text view. A level opens only if it is level 1 or the level before
 * it has a score above zero. The row then slides out, and when the animation ends launchLevel
 * copies that level's settings from the database into intent extras and replaces this screen with
 * the game. The level field carries the clicked number from the click handler to the animation
 * callback.
 */
package com.nortador.bubbles;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.nortador.bubbles.database.BubblesDbAdapter;
import com.nortador.bubbles.game.StartGame;

public class DisplayLevels extends Activity {
	private ListView levels;
	private LevelsAdapter mAdapter;
	private BubblesDbAdapter dbAdapter;
	private int level;

	public void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels);
		
		dbAdapter = new BubblesDbAdapter(this);
		
		dbAdapter.open();
		
		Cursor cursor = dbAdapter.getLevels();
		
		// Column names and view ids pair up by index: level goes to textView1 and score to
		// textView2.
		String from[] = {"level","score"};
		int to[] = {R.id.textView1,R.id.textView2};
		
		levels = (ListView)findViewById(R.id.listView1);
		
				
		mAdapter = new LevelsAdapter(this,R.layout.level_item,cursor,from,to);
		
		levels.setAdapter(mAdapter);
		
		Typeface emfont = Typeface.createFromAsset(getAssets(), "fonts/EastMarket.ttf");
		
		TextView t = (TextView) findViewById(R.id.textView1);
		
		t.setTypeface(emfont);
	    t.setTextColor(Color.BLACK);
        
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_from_right);
        levels.startAnimation(animation);
        
        dbAdapter.close();
        
        levels.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> adapter, final View view,
					int position, long id) {
				
				TextView tv = (TextView)view.findViewById(R.id.textView1);
				// The row text is the level number written by the adapter, so parsing it gives the
				// level; for example, a row showing 3 sets level to 3, and the check below then
				// reads level 2's score.
				level = Integer.valueOf((String) tv.getText());
				
				Log.d(null,"Clicked "+Integer.toString(level));
				
				dbAdapter.open();
				
				// We grab previous level score. If previous level score == 0; then
				// this is a locked level, and will need to be cancelled.
				
				int prev_level_score;
				// Level 1 has no previous level, so it gets a score of 1 and always passes the
				// check below.
				if(level==1)
					prev_level_score = 1;
				else
					prev_level_score = dbAdapter.getScore(level-1);
				
				dbAdapter.close();
				
				// Conditionally open level.
				// Level 1 can always be opened and if not, the previous level has
				// a  non zero score.
								
				if(level==1 || prev_level_score>0) {

				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_to_left);
		        view.startAnimation(animation);
		        animation.setAnimationListener(new AnimationListener(){

					public void onAnimationEnd(Animation animation) {
						// Find level details in db and launch game
						
						launchLevel(level);
					}

					public void onAnimationRepeat(Animation animation) {
						// Do Nothing
					}

					public void onAnimationStart(Animation animation) {
						view.setVisibility(View.GONE);
					}
		        	
		        });
		        
		        view.startAnimation(animation);
				
			}
				
			}
        });
	}
	
	/**
	 * Reads the chosen level's row and copies each setting column into an int extra under the same
	 * name.
	 */
	private void launchLevel(int level)
	{
		dbAdapter.open();
		
		Cursor c = dbAdapter.getLevel(level);
		// A new cursor sits before its first row, so it must be moved there before any getInt
		// call.
		c.moveToFirst();
		
		Intent i = new Intent(this,StartGame.class);
		i.putExtra("level", c.getInt(c.getColumnIndex("level")));
		i.putExtra("min_screen_fill", c.getInt(c.getColumnIndex("min_screen_fill")));
		i.putExtra("max_bubbles", c.getInt(c.getColumnIndex("max_bubbles")));
		i.putExtra("max_lives", c.getInt(c.getColumnIndex("max_lives")));
		i.putExtra("ball_dia",c.getInt(c.getColumnIndex("ball_dia")));
		i.putExtra("ball_speed", c.getInt(c.getColumnIndex("ball_speed")));
		i.putExtra("num_metal_balls",c.getInt(c.getColumnIndex("num_metal_balls")));
		c.close();
		
		dbAdapter.close();
		// This screen finishes before the game starts, so it is not kept beneath the game on the
		// back stack.
		finish();
		this.overridePendingTransition(0, 0);
		startActivity(i);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's cursor stays open for the adapter's whole life and is closed only here.
		mAdapter.getCursor().close();
	}
	
	@Override
	public void onBackPressed() {
		// Back simply closes the list, with no transition animation.
		overridePendingTransition(0,0);
		finish();
	}
}
