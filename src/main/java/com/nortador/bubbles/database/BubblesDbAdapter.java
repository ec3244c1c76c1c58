/*
 * Gives the rest of the app one object for reading and writing the "settings" and "levels" tables
 * that BubblesDatabaseHelper creates. Call open() first: it builds the helper and keeps a writable
 * database in db, which every query and update method uses, and close() releases it. The settings
 * methods treat the table as one row. Level rows are found through the level column, not _id.
 * Cursors from getSettings, getLevels and getLevel stay open, so the caller must close them; the
 * single-value getters close theirs before returning.
 */
package com.nortador.bubbles.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BubblesDbAdapter {
	public static final String KEY_ROWID = "_id";
	// settings key
	public static final String KEY_SOUND = "sound";
	/**
	 * Column names here must match the CREATE statements in BubblesTable, or queries fail at
	 * runtime.
	 */
	public static final String KEY_INTRO = "intro";
	public static final String KEY_FEEDBACK = "feedback";
	// levels key
	public static final String KEY_LEVEL = "level";
	public static final String KEY_NUM_METAL_BALLS = "num_metal_balls";
	public static final String KEY_MIN_SCREEN_FILL = "min_screen_fill";
	public static final String KEY_BALL_DIA = "ball_dia";
	public static final String KEY_MAX_BUBBLES = "max_bubbles";
	public static final String KEY_MAX_LIVES = "max_lives";
	public static final String KEY_BALL_SPEED = "ball_speed";
	public static final String KEY_TIME_TAKEN = "time_taken";
	public static final String KEY_SCORE = "score";

	private BubblesDatabaseHelper dbHelper;

	private SQLiteDatabase db;

	private Context context;

	private static final String DB_SETTINGS_TABLE = "settings";
	private static final String DB_LEVELS_TABLE = "levels";

	public BubblesDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so that construction and opening can be chained in one expression.
	 */
	public BubblesDbAdapter open() throws SQLException {
		dbHelper = new BubblesDatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	// SETTINGS TABLE API
	public Cursor getSettings(){
		// Only _id, sound and intro are projected; feedback is read on its own through
		// getFeedback.
		return db.query(DB_SETTINGS_TABLE, new String[] { KEY_ROWID, KEY_SOUND, KEY_INTRO},
			    null, null, null, null, null);
	}
	public int getSound() {
		Cursor c = db.query(DB_SETTINGS_TABLE, new String[] { KEY_ROWID,
				KEY_SOUND }, null, null, null, null, null);
		// Reads the first row only, which relies on the one settings row inserted when the
		// database is created; on an empty table moveToFirst returns false and getInt throws.
		c.moveToFirst();
		int sound = c.getInt(c.getColumnIndex(KEY_SOUND));
		c.close();
		return sound;
	}

	public int getIntro() {
		Cursor c = db.query(DB_SETTINGS_TABLE, new String[] { KEY_ROWID,
				KEY_INTRO }, null, null, null, null, null);
		c.moveToFirst();
		int intro = c.getInt(c.getColumnIndex(KEY_INTRO));
		c.close();
		return intro;
	}

	public boolean updateSound(int new_sound) {
		ContentValues values = new ContentValues();
		values.put(KEY_SOUND, new_sound);
		// The null where clause updates every settings row, which is the single default row, so
		// this returns false only when that row is missing.
		return db.update(DB_SETTINGS_TABLE, values, null, null) > 0;
	}

	public boolean updateIntro(int new_intro) {
		ContentValues values = new ContentValues();
		values.put(KEY_INTRO, new_intro);
		return db.update(DB_SETTINGS_TABLE, values, null, null) > 0;
	}
	
	public boolean updateFeedback(int new_feedback) {
		ContentValues values = new ContentValues();
		values.put(KEY_FEEDBACK, new_feedback);
		return db.update(DB_SETTINGS_TABLE, values, null, null) > 0;
	}
	
	public int getFeedback(){
		Cursor c = db.query(DB_SETTINGS_TABLE, new String[] { KEY_ROWID,
				KEY_FEEDBACK }, null, null, null, null, null);
		c.moveToFirst();
		int feedback = c.getInt(c.getColumnIndex(KEY_FEEDBACK));
		c.close();
		return feedback;
		
	}

	// LEVELS TABLE API
	public Cursor getLevels() {
		return db.query(DB_LEVELS_TABLE, new String[] { KEY_ROWID, KEY_LEVEL,
				KEY_NUM_METAL_BALLS, KEY_MIN_SCREEN_FILL, KEY_BALL_DIA,
				KEY_MAX_BUBBLES, KEY_MAX_LIVES, KEY_BALL_SPEED, KEY_TIME_TAKEN,
				KEY_SCORE }, null, null, null, null, null);
	}

	/**
	 * The level number is written straight into the where clause, and getInt(0) works because
	 * score is the only projected column.
	 */
	public int getScore(int levelNum) {
		Cursor c = db.query(DB_LEVELS_TABLE, new String[] { KEY_SCORE },
				KEY_LEVEL + "=" + Integer.toString(levelNum), null, null, null,
				null);
		c.moveToFirst();
		int score = c.getInt(0);
		c.close();
		return score;
	}

	public boolean updateScore(int levelnum, int score, int time_taken) {
		ContentValues values = new ContentValues();
		values.put(KEY_SCORE, score);
		values.put(KEY_TIME_TAKEN, time_taken);
		// Overwrites both score and time_taken for the matching level; for example, level 21
		// matches no row, since only levels 1 to 20 are loaded, so the result is false.
		return db.update(DB_LEVELS_TABLE, values, KEY_LEVEL + "=" + levelnum,
				null) > 0;
	}

	/**
	 * Filters on level and sorts by level, so for a level number that exists the cursor holds its
	 * one row with all level parameters.
	 */
	public Cursor getLevel(int levelNum) {
		return db.query(DB_LEVELS_TABLE, new String[] { KEY_ROWID, KEY_LEVEL,
				KEY_NUM_METAL_BALLS, KEY_MIN_SCREEN_FILL, KEY_BALL_DIA,
				KEY_MAX_BUBBLES, KEY_MAX_LIVES, KEY_BALL_SPEED, KEY_TIME_TAKEN,
				KEY_SCORE }, KEY_LEVEL + "=" + Integer.toString(levelNum),
				null, null, null, KEY_LEVEL);

	}
}
