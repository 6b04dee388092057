/*
 * Opens start.db, whose table First is created together with the database; callers write to it
 * through exec with their own SQL.
 */
package com.lorvaro.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A small database for the welcome guide; its table First gets a row once the guide was seen.
 */
public class Start_Db extends SQLiteOpenHelper {
	private static final String DB_NAME = "start.db";

	public Start_Db(Context context) {
		// Version 1 with an empty onUpgrade, so the schema is only ever created and never
		// migrated.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE First (_id INTEGER PRIMARY KEY AUTOINCREMENT, first TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs one SQL statement that returns no rows.
	 */
	public void exec(String sql) {
		// getWritableDatabase opens the database and runs onCreate on first use; bad SQL throws
		// SQLException.
		getWritableDatabase().execSQL(sql);
	}
}
