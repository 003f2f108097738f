/*
 * Stores MessageVO records as rows of an SQLite table that holds message id, file id, provider id,
 * status and creation time as text. DBOpenHelper creates the table through onCreate and recreates
 * it empty through onUpgrade. Each instance owns a DBOpenHelper, and open must be called before
 * insert, update, delete or fetch, since they all use the database it sets.
 */
package com.melbenex.rsa.th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melbenex.rsa.th.vo.MessageVO;

/**
 * 
 * MDC {@link MessageVO} DB Table Adapter
 * 
 * 
 */
public class MDCMessageDBAdapter {

	// Tag for Logging
		private static final String TAG = MDCMessageDBAdapter.class.getName();

		private SQLiteDatabase _db;
		private DBOpenHelper _dbHelper;
		private Context _context;

		public static final String TABLE_NAME = "mdc_message";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_MSG_ID = "messageId";
		public static final String COLUMN_FILEID = "FileID";
		public static final String COLUMN_PROVIDER_ID ="ProviderID";
		public static final String COLUMN_STATUS = "STATUS";
		public static final String COLUMN_CREATE_DATETIME = "create_datetime";

		/**
		 * IF NOT EXISTS lets onCreate run against a database that already has the table without
		 * failing.
		 */
		public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME 
				+ "("
				+ COLUMN_ID  + " integer primary key autoincrement, "
				+ COLUMN_MSG_ID + " text, " 
				+ COLUMN_FILEID 	+ " text, "
				+ COLUMN_PROVIDER_ID + " text, " 
				+ COLUMN_STATUS + " text, "
				+ COLUMN_CREATE_DATETIME + " text);";

		public MDCMessageDBAdapter(Context context) {
			_context = context;
			Log.d(TAG, "Open MDCMessageDBAdapter");
			_dbHelper = new DBOpenHelper(context);
			Log.d(TAG, "dbHelper: " + (_dbHelper == null ? "NULL" : "OK"));
		}

		public static void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "Create mdc_message table");
			db.execSQL(CREATE_TABLE_SQL);
		}

		/**
		 * Dropping before onCreate erases every stored message whenever the database version
		 * rises.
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
		 * @return MDCMessageDBAdapter
		 * @throws SQLException
		 */
		public synchronized MDCMessageDBAdapter open() throws SQLException {
			Log.d(TAG, "Open writable MDCMessageDBAdapter");
			// Creates or upgrades the database through DBOpenHelper on first use, and may throw
			// SQLException if the database cannot be opened.
			_db = _dbHelper.getWritableDatabase();
			return this;
		}

		/**
		 * Close database
		 */
		public void close() {
			Log.d(TAG, "Close writable MDCMessageDBAdapter");
			_dbHelper.close();
		}

		/**
		 * Insert new MDCMessage
		 * 
		 * @param m
		 * @return long
		 */
		public long create(MessageVO m) {
			ContentValues values = createContentValues(m);
			// Returns the new _id, or -1 on failure. SQLite assigns _id because
			// createContentValues never puts it.
			return _db.insert(TABLE_NAME, null, values);
		}

		/**
		 * Update MDCMessage
		 * 
		 * @param m
		 * @return boolean
		 */
		public boolean update(MessageVO m) {
			ContentValues values = createContentValues(m);
			// Matches the row on m.getId(); returns false when no row has that id.
			return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + m.getId(),
					null) > 0;
		}

		/**
		 * Update MDC Message
		 * 
		 * @param m
		 * @param id
		 * @return boolean
		 */
		public boolean update(MessageVO m, int id) {
			ContentValues values = createContentValues(m);
			// Uses the explicit id instead of m.getId(); for example, update(m, 7) rewrites row 7.
			return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + id, null) > 0;
		}

		/**
		 * Delete MDC Message
		 * 
		 * @param m
		 * @return boolean
		 */
		public boolean delete(MessageVO m) {
			return delete(m.getId());
		}

		/**
		 * Delete MDC Message by row id
		 * 
		 * @param rowId
		 * @return boolean
		 */
		public boolean delete(long rowId) {
			return _db.delete(TABLE_NAME, COLUMN_ID + "=" + rowId, null) > 0;
		}

		public boolean deleteAll() {
			// Removes all rows and returns false when the table was already empty.
			return _db.delete(TABLE_NAME, null, null) > 0;
		}
		
		/**
		 * Get All MDC Message
		 * 
		 * @return Cursor
		 */
		public Cursor fetchAll() {
			// Rows come back in no fixed order, and the caller must close the cursor.
			return _db.query(TABLE_NAME, null, null, null, null, null, null);
		}

		/**
		 * Get MDC Message by id
		 * 
		 * @param rowId
		 * @return Cursor
		 */
		public Cursor fetch(long rowId) {
			// Runs a distinct query on one _id, and moveToFirst positions on the match. An empty
			// cursor is returned when no row has that id.
			Cursor mCursor = _db.query(true, TABLE_NAME, null, COLUMN_ID + "="
					+ rowId, null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}

		private ContentValues createContentValues(MessageVO m) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_ID, m.getMessageid());
			values.put(COLUMN_FILEID, m.getFileId());
			values.put(COLUMN_PROVIDER_ID, m.getProviderId());
			values.put(COLUMN_STATUS, m.getStatusMsg());
			values.put(COLUMN_CREATE_DATETIME, m.getCreateDatetime());			
			return values;
		}
}
