/*
 * Holds the SQL that builds and seeds the two tables. onCreate creates "levels" and "settings",
 * inserts one settings row and then 20 level rows. onUpgrade drops both tables and calls onCreate,
 * so every stored score and time is reset to the seeded values whenever the version changes. Both
 * methods are static and take the database from the open helper's callbacks.
 */
package com.nortador.bubbles.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BubblesTable {

	// Database creation SQL statement
	private static final String CREATE_SETTINGS_TABLE = "create table settings ("
			+ "_id integer primary key autoincrement, "
			+ "sound integer not null default 1, feedback integer not null default 1, intro integer not null default 1);";
	private static final String CREATE_LEVELS_TABLE = "create table levels ("
			+ "_id integer primary key autoincrement, "
			+ "level integer not null, num_metal_balls integer not null, min_screen_fill integer not null, ball_dia integer not null default 10, "
			+ "max_bubbles integer not null default 10, max_lives integer not null default 4, ball_speed integer not null default 1, "
			+ "time_taken integer not null default 0, score integer not null default 0);";

	/**
	 * The explicit values override the column defaults, so a new install starts with sound on and
	 * feedback and intro off.
	 */
	private static final String LOAD_DEFAULT_SETTINGS = "insert into settings (sound, feedback, intro) values (1, 0, 0)";

	/**
	 * The arguments fill the columns in order, so chances_left is stored as max_lives, while
	 * ball_dia, time_taken and score keep their column defaults of 10, 0 and 0.
	 */
	private static void insertLevel(SQLiteDatabase database, int levelnum,
			int num_metal_balls, int minScreenFillPercent, int max_bubbles,
			int chances_left, int ball_speed) {
		database.execSQL("insert into levels (level, num_metal_balls, min_screen_fill, max_bubbles, max_lives, ball_speed) "
				+ "values ("
				+ Integer.toString(levelnum)
				+ ","
				+ Integer.toString(num_metal_balls)
				+ ","
				+ Integer.toString(minScreenFillPercent)
				+ ","
				+ Integer.toString(max_bubbles)
				+ "," + Integer.toString(chances_left) + "," + Integer.toString(ball_speed) + ")");
	}

	private static void loadLevels(SQLiteDatabase database) {
		// Arguments are level, metal balls, minimum fill percent, max bubbles, lives and ball
		// speed; for example, level 3 gets 2 metal balls, 70 percent, 15 bubbles, 4 lives and
		// speed 2.
		insertLevel(database, 1, 1, 70, 14, 4, 1);
		insertLevel(database, 2, 2, 70, 14, 4, 1);
		insertLevel(database, 3, 2, 70, 15, 4, 2);
		insertLevel(database, 4, 3, 70, 14, 5, 1);
		insertLevel(database, 5, 3, 70, 14, 5, 2);
		insertLevel(database, 6, 3, 70, 12, 5, 2);
		insertLevel(database, 7, 4, 70, 16, 5, 2);
		insertLevel(database, 8, 4, 70, 15, 5, 2);
		insertLevel(database, 9, 4, 70, 14, 5, 2);
		insertLevel(database, 10, 4, 70, 13, 5, 2);
		insertLevel(database, 11, 5, 70, 16, 5, 2);
		insertLevel(database, 12, 5, 70, 16, 6, 2);
		insertLevel(database, 13, 5, 70, 15, 6, 2);
		insertLevel(database, 14, 5, 70, 14, 6, 2);
		insertLevel(database, 15, 5, 70, 13, 6, 2);
		insertLevel(database, 16, 6, 70, 18, 6, 2);
		insertLevel(database, 17, 6, 70, 17, 6, 2);
		insertLevel(database, 18, 6, 70, 16, 7, 2);
		insertLevel(database, 19, 6, 70, 18, 7, 3);
		insertLevel(database, 20, 6, 70, 16, 7, 3);
	}

	// Method is called during creation of the database
	public static void onCreate(SQLiteDatabase database) {
		// The levels table is created before settings, and the seeding steps run only after both
		// tables exist.
		database.execSQL(CREATE_LEVELS_TABLE);
		database.execSQL(CREATE_SETTINGS_TABLE);
		database.execSQL(LOAD_DEFAULT_SETTINGS);
		loadLevels(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(BubblesTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when a table is absent, and onCreate then rebuilds
		// and reseeds from scratch.
		database.execSQL("DROP TABLE IF EXISTS levels");
		database.execSQL("DROP TABLE IF EXISTS settings");
		onCreate(database);
	}
}
