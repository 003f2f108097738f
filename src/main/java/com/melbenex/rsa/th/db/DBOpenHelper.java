/*
 * Opens the RSADB SQLite database at schema version 1 and hands table setup to each adapter's
 * static methods. SQLiteOpenHelper calls onCreate once, when the file is new, and this creates
 * every table in one pass. It calls onUpgrade when DATABASE_VERSION is higher than the stored
 * version.
 */
package com.melbenex.rsa.th.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * Opens the local database and creates or upgrades all tables
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = DBOpenHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "RSADB";
	/**
	 * Raising this value makes every adapter's onUpgrade run on the next open. Adapters such as
	 * CreateFileLogDBAdapter then drop and recreate their tables, which erases the stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Create Database");
		ProfileDBAdapter.onCreate(db);
		VehicleDBAdapter.onCreate(db);
		MessageDBAdapter.onCreate(db);
		HondaUpdateDBAdapter.onCreate(db);
		MDCMessageDBAdapter.onCreate(db);
		CreateFileLogDBAdapter.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ProfileDBAdapter.onUpgrade(db, oldVersion, newVersion);
		VehicleDBAdapter.onUpgrade(db, oldVersion, newVersion);
		MessageDBAdapter.onUpgrade(db, oldVersion, newVersion);
		HondaUpdateDBAdapter.onUpgrade(db, oldVersion, newVersion);
		MDCMessageDBAdapter.onUpgrade(db, oldVersion, newVersion);
		CreateFileLogDBAdapter.onUpgrade(db, oldVersion, newVersion);
	}
}
