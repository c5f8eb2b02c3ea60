/*
 * Opens the app's SQLite file and creates its two tables on first use: users holds the accounts,
 * and login holds the id of the user kept signed in.
 */
package com.example.albapowerapp.users;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts kept on the device, and the one user who stays signed in across restarts.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "albapower_users";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE e-mail makes a second sign-up with the same address fail its insert, which
		// registerUser reports as false.
		db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, email TEXT UNIQUE, password TEXT)");
		// At most one row: the signed-in user's id.
		db.execSQL("CREATE TABLE login (uid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
