/*
 * Runs account operations on the device database; each one opens its own DatabaseHandler
 * connection and closes it before returning. A sign-in copies the row's id, name and e-mail into
 * GlobalIdData and replaces the login table's row with that id. loadLoggedInUser later joins login
 * back to users to restore that user. registerUser inserts first and then reuses loginUser, so a
 * new account is signed in the same way.
 */
package com.example.albapowerapp.users;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Sign up, log in, password change and sign out against the accounts in DatabaseHandler. A
 * successful sign-in puts the user into GlobalIdData and keeps them signed in across restarts.
 */
public class UserFunctions {

	// false when the e-mail and password match no account
	public boolean loginUser(Context context, String email, String password) {
		SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT id, name, email FROM users WHERE email = ? AND password = ?",
				new String[] { email, password });
		// False when no row matches. The cursor stays open because the id is read from it further
		// down.
		boolean found = cursor.moveToFirst();
		if (found) {
			setUser(cursor);
			// Deleting first keeps login at one row, so the join in loadLoggedInUser finds only
			// the latest user.
			db.delete("login", null, null);
			ContentValues login = new ContentValues();
			login.put("uid", cursor.getString(0));
			db.insert("login", null, login);
		}
		cursor.close();
		db.close();
		return found;
	}

	// false when the e-mail is already registered; else the new user is signed in
	public boolean registerUser(Context context, String name, String email,
			String password) {
		SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("email", email);
		values.put("password", password);
		// insert() returns -1 when the UNIQUE e-mail is already taken
		boolean added = db.insert("users", null, values) != -1;
		db.close();
		// Short-circuit: after a failed insert loginUser is not called, and GlobalIdData stays as
		// it was.
		return added && loginUser(context, email, password);
	}

	// puts the user kept from an earlier start into GlobalIdData
	public void loadLoggedInUser(Context context) {
		SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, name, email FROM users"
				+ " JOIN login ON users.id = login.uid", null);
		// With no kept row nothing changes, and GlobalIdData keeps its current values.
		if (cursor.moveToFirst()) {
			setUser(cursor);
		}
		cursor.close();
		db.close();
	}

	// changes the signed-in user's password
	public void changePassword(Context context, String password) {
		SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("password", password);
		// Matches on the id from GlobalIdData, so someone must be signed in for a row to change.
		db.update("users", values, "id = ?",
				new String[] { GlobalIdData.getIduser() });
		db.close();
	}

	// forgets the signed-in user, so the next start is signed out
	public void logoutUser(Context context) {
		SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
		// Only the kept row is removed; GlobalIdData is not touched here.
		db.delete("login", null, null);
		db.close();
	}

	private void setUser(Cursor cursor) {
		// The column order id, name, email matches both SELECTs that call this.
		GlobalIdData.setIduser(cursor.getString(0));
		GlobalIdData.setNameuser(cursor.getString(1));
		GlobalIdData.setEmailuser(cursor.getString(2));
	}
}
