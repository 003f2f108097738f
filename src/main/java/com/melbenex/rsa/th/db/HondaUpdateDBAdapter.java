/*
 * Keeps HondaUpdateVO records in one SQLite table of text columns, with insert, update, delete,
 * count and a newest-first listing. DBOpenHelper builds the table through the static onCreate and
 * rebuilds it empty through onUpgrade. Each instance owns its own DBOpenHelper, and open must be
 * called before any other instance method, since they all use the database it sets. Calling
 * deleteAll and then resetPriaryKeyOfHondaUpdate empties the table and restarts key numbering.
 */
package com.melbenex.rsa.th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.melbenex.rsa.th.vo.HondaUpdateVO;

/**
 * 
 * {@link HondaUpdateVO} DB Table Adapter
 * 
 * 
 */
public class HondaUpdateDBAdapter {

	// Tag for Logging
	private static final String TAG = HondaUpdateDBAdapter.class.getName();

	private SQLiteDatabase _db;
	/**
	 * Created once per adapter instance; close closes this helper and the database taken from it.
	 */
	private DBOpenHelper _dbHelper;
	private Context _context;

	public static final String TABLE_NAME = "honda_update";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
	public static final String COLUMN_SCHEMA_ID = "shema_id";
	public static final String COLUMN_CAMPAIGN_TYPE = "campaign_type";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_START_DATE = "start_date";
	public static final String COLUMN_END_DATE = "end_date";
	public static final String COLUMN_LAST_PUBLISH_STATE = "last_publish_state";
	public static final String COLUMN_URL = "url";

	/**
	 * IF NOT EXISTS keeps onCreate harmless on a database that already has the table. The
	 * autoincrement key records its highest value in sqlite_sequence, which
	 * resetPriaryKeyOfHondaUpdate clears.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME 
			+ "("
			+ COLUMN_ID  + " integer primary key autoincrement, "
			+ COLUMN_CAMPAIGN_ID + " text, " 
			+ COLUMN_SCHEMA_ID 	+ " text, "
			+ COLUMN_CAMPAIGN_TYPE + " text, " 
			+ COLUMN_TITLE + " text, "
			+ COLUMN_NAME + " text, " 
			+ COLUMN_START_DATE	+ " text, " 
			+ COLUMN_END_DATE + " text, "
			+ COLUMN_LAST_PUBLISH_STATE + " text, " + COLUMN_URL + " text);";

	public HondaUpdateDBAdapter(Context context) {
		_context = context;
		Log.d(TAG, "Open HondaUpdateDBAdapter");
		_dbHelper = new DBOpenHelper(context);
		Log.d(TAG, "dbHelper: " + (_dbHelper == null ? "NULL" : "OK"));
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Create HondaUpdate table");
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Drops and recreates the table, losing all stored rows, whenever the database version is
	 * raised.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Open writable database
	 * 
	 * @return HondaUpdateDBAdapter
	 * @throws SQLException
	 */
	public synchronized HondaUpdateDBAdapter open() throws SQLException {
		Log.d(TAG, "Open writable HondaUpdateDBAdapter");
		// On first use this creates the database through DBOpenHelper.onCreate, or upgrades it.
		// The result is kept for every later query on this instance.
		_db = _dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close database
	 */
	public void close() {
		Log.d(TAG, "Close writable HondaUpdateDBAdapter");
		_dbHelper.close();
	}

	/**
	 * Get All HondaUpdate Information
	 * 
	 * @return Cursor
	 */
	public Cursor fetchAll() {
		// Sorts by _id descending so the most recently inserted rows come first; for example, ids
		// 1, 2, 3 come back as 3, 2, 1.
		return _db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID
				+ " DESC");
	}

	/**
	 * Filters on SQLite's rowid, which the integer primary key _id aliases, so this matches the
	 * row with that _id. The id is bound as an argument rather than concatenated.
	 */
	public Cursor fetchByRowID(long rowID) {
		return _db.query(TABLE_NAME, null, "rowid = ?",
				new String[] { String.valueOf(rowID) }, null, null, null);
	}

	/**
	 * Generate HondaUpdateContentValues for database
	 * 
	 * @param hondaUpdateVO
	 * @return ContentValues
	 */
	private ContentValues createContentValues(HondaUpdateVO hondaUpdateVO) {

		// Create a New Map of Values
		ContentValues values = new ContentValues();

		// Honda Update
		values.put(COLUMN_CAMPAIGN_ID, hondaUpdateVO.getCampaignId());
		// _id is never put in this map, so inserts let SQLite assign it and updates leave it
		// unchanged.
		values.put(COLUMN_SCHEMA_ID, hondaUpdateVO.getSchemaId());
		values.put(COLUMN_CAMPAIGN_TYPE, hondaUpdateVO.getCampaignType());
		values.put(COLUMN_TITLE, hondaUpdateVO.getTitle());
		values.put(COLUMN_NAME, hondaUpdateVO.getName());
		values.put(COLUMN_START_DATE, hondaUpdateVO.getStartDate());
		values.put(COLUMN_END_DATE, hondaUpdateVO.getEndDate());
		values.put(COLUMN_LAST_PUBLISH_STATE,
				hondaUpdateVO.getLastPublishState());
		values.put(COLUMN_URL, hondaUpdateVO.getUrl());

		return values;
	}

	/**
	 * Insert HondaUpdate
	 * 
	 * @param hondaUpdateVO
	 * @return long
	 */
	public long create(HondaUpdateVO hondaUpdateVO) {
		Log.d(TAG, "Creating new HondaUpdate");

		ContentValues values = createContentValues(hondaUpdateVO);

		// Returns the assigned _id, or -1 if the insert fails.
		return _db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Update HondaUpdate
	 * 
	 * @param hondaUpdateVO
	 * @return boolean
	 */
	public boolean update(HondaUpdateVO hondaUpdateVO) {

		Log.d(TAG, "Updating HondaUpdate");

		ContentValues values = createContentValues(hondaUpdateVO);

		// Matches the row by hondaUpdateVO.getId(). Returns false when no row has that id, and an
		// unsaved object is not inserted here.
		return _db.update(TABLE_NAME, values, COLUMN_ID + "="
				+ hondaUpdateVO.getId(), null) > 0;
	}

	/**
	 * Delete HondaUpdate
	 * 
	 * @param hondaUpdateVO
	 * @return boolean
	 */
	public boolean delete(HondaUpdateVO hondaUpdateVO) {
		return deleteById(hondaUpdateVO.getId());
	}

	/**
	 * Delete HondaUpdate by id
	 * 
	 * @param id
	 * @return boolean
	 */
	public boolean deleteById(long id) {
		// Returns true only if a row with that _id existed and was removed.
		return _db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null) > 0;
	}
	
	/**
	 * Delete all HondaUpdate records
	 * 
	 * @return boolean
	 */
	public boolean deleteAll() {
		// Removes every row but leaves the autoincrement counter, so new inserts go on numbering
		// after the old highest id unless the key is reset.
		return _db.delete(TABLE_NAME, null, null) > 0;
	}


	/**
	 * To reset Primary key of HondaUpdate
	 */
	public void resetPriaryKeyOfHondaUpdate() {
		// Deleting this table's sqlite_sequence entry makes the next insert take max(_id)+1, which
		// is 1 when the table is empty. For example, after deleteAll and this call, the next
		// create returns 1.
		_db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + TABLE_NAME
				+ "';");
	}

	/**
	 * Get the count of table records
	 * 
	 * @return Long
	 */
	public long getCount() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
		// simpleQueryForLong reads the single COUNT(*) value, and the finally block closes the
		// statement even if the query throws.
		SQLiteStatement statement = _db.compileStatement(sql);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}
}
