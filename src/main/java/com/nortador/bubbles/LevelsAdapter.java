/*
 * Builds each row of the level list from a shared cursor, showing the level number, its score and
 * a state image. A level with a score above zero is drawn unlocked and shows that score. A level
 * without one is shown as current when it is the first row or the row before it has a score, and
 * as locked otherwise. Each position is its own view type, so any recycled row handed back comes
 * from the same position and is reused as it was already filled.
 */
package com.nortador.bubbles;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class LevelsAdapter extends SimpleCursorAdapter {
	
	Context context;
	Cursor cursor;
	int layout;
	String[] from;
	int[] to;
	
    Typeface emfont;
	
	
	public LevelsAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.layout = layout;
		this.cursor = c;
		this.context = context;
		this.from = from;
		this.to = to;
		
		// The font is loaded once here and applied to every newly inflated row.
		emfont = Typeface.createFromAsset(context.getAssets(), "fonts/EastMarket.ttf");
		
	}
	
	
	
	
	/**
	 * Holds a row's child views; an instance is stored as the row's tag.
	 */
	static class levelRow {
		TextView level;
		TextView score;
		TextView highscore;
		ImageView level_image;		
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		Log.d(null,"In to " + Integer.toString(position));
		
		// Rows are filled only when freshly inflated; because view types equal positions, a
		// convertView passed in already shows this position's data.
		if(row==null) {
				LayoutInflater inflater=((Activity)context).getLayoutInflater();
				row=inflater.inflate(layout, parent,false);
			
				levelRow holder=new levelRow();
			
				holder.level = (TextView)row.findViewById(R.id.textView1);
				holder.score = (TextView)row.findViewById(R.id.textView2);
				holder.highscore = (TextView)row.findViewById(R.id.textView3);
				holder.level_image = (ImageView)row.findViewById(R.id.imageView1);
			
				holder.level.setTypeface(emfont);
				holder.score.setTypeface(emfont);
				holder.highscore.setTypeface(emfont);
			
				// The cursor is shared by all rows and may have been moved by an earlier row, so
				// it is positioned before each read.
				cursor.moveToPosition(position);
			
				holder.level.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("level"))));
				row.setBackgroundColor(0);
			
			if(cursor.getInt(cursor.getColumnIndex("score"))==0)
			{
				holder.level.setTextColor(Color.GRAY);
				holder.score.setTextColor(Color.GRAY);
				
				// Hide high score
				
				holder.highscore.setVisibility(View.GONE);
				
				// Current level only if the previous level has been completed
				
				if(cursor.isFirst()) {
					holder.level_image.setImageResource(R.drawable.level_current);
					holder.score.setText(null);
				} else if(cursor.moveToPrevious()) {
					if(cursor.getInt(cursor.getColumnIndex("score")) > 0) {
						holder.level_image.setImageResource(R.drawable.level_current);
						holder.score.setText(null);
					}
					else {
						holder.level_image.setImageResource(R.drawable.level_locked);
						holder.score.setText("Level Locked");
					}
				} else {
					holder.level_image.setImageResource(R.drawable.level_locked);
					holder.score.setText("Level Locked");
				}
			}
			else
			{
				holder.level_image.setImageResource(R.drawable.level_unlocked);
				holder.score.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("score"))));				
			}
			
			row.setTag(holder);
		              
			}
		return row;
	}

	/**
	 * One view type per cursor row, matching getItemViewType, which returns the position itself.
	 */
	public int getViewTypeCount() {
		return cursor.getCount();
	}
	
	public int getItemViewType(int position) {
		return position;
	}
	
	
}
