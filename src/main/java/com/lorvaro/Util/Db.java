/*
 * Stores login user names in the SQLite table users, where username is UNIQUE and the
 * autoincrement _id records the order of insertion. addUserName deletes a name and inserts it
 * again, so it gets a fresh, highest _id. getUserNameLists sorts by _id descending, so the two
 * together put the most recently used name first.
 */
package com.lorvaro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user names that have logged in on this device (offered by the login box).
 */
public class Db extends SQLiteOpenHelper {
	private static final String DB_NAME = "users.db";
	private static final String TABLE = "users";

	public Db(Context context) {
		// Version 1 with an empty onUpgrade: raising the version would keep the old table as it
		// is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the name, or moves it to the front if it is already there.
	 */
	public void addUserName(String userName) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first avoids the UNIQUE conflict that would make insert fail, and gives the
		// name a new, highest _id.
		db.delete(TABLE, "username=?", new String[] { userName });
		ContentValues values = new ContentValues();
		values.put("username", userName);
		db.insert(TABLE, null, values);
	}

	public void deleteUserName(String userName) {
		// Deleting a name that is not stored changes nothing.
		getWritableDatabase().delete(TABLE, "username=?", new String[] { userName });
	}

	/**
	 * The names, the latest added first.
	 */
	public List<String> getUserNameLists() {
		List<String> lists = new ArrayList<String>();
		// _id DESC gives the insertion order because AUTOINCREMENT never reuses ids.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "username" }, null, null, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			lists.add(cursor.getString(0));
		}
		cursor.close();
		return lists;
	}
}
