/*
 * Stores the fields of a CreateFileLogVO as rows of one SQLite table, with columns split into req_
 * and res_ groups. DBOpenHelper calls the static onCreate and onUpgrade to build or rebuild the
 * table. Each instance wraps its own DBOpenHelper. open must run first, because it sets the
 * writable database that create, update, delete and both fetch methods use, and close releases it.
 */
package com.melbenex.rsa.th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melbenex.rsa.th.vo.CreateFileLogVO;

/**
 * 
 * {@link CreateFileLogVO} DB Table Adapter
 * 
 */
public class CreateFileLogDBAdapter {

	private static final String TAG = CreateFileLogDBAdapter.class.getName();

	private Context _context;
	/**
	 * Stays null until open runs, so every query method depends on open having been called first.
	 */
	private SQLiteDatabase _db;
	private DBOpenHelper _dbHelper;

	public static final String TABLE_NAME = "createfile_log";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_REQ_NAME = "req_name";
	public static final String COLUMN_REQ_SURNAME = "req_surname";
	public static final String COLUMN_REQ_MOBILE_PHONE = "req_mobile_phone";
	public static final String COLUMN_REQ_LICENCE_PLATE = "req_licence_plate";
	public static final String COLUMN_REQ_CHASSIS_NUMBER = "req_chassis_number";
	public static final String COLUMN_REQ_MODEL = "req_model";
	public static final String COLUMN_REQ_LATITUDE = "req_latitude";
	public static final String COLUMN_REQ_LONGITUDE = "req_longitude";
	public static final String COLUMN_REQ_REQUEST_TYPE = "req_request_type";
	public static final String COLUMN_REQ_DAMAGE_ID = "req_damage_id";
	public static final String COLUMN_REQ_NOTES = "req_notes";
	public static final String COLUMN_REQ_REGISTRATION_DATE = "req_registration_date";

	public static final String COLUMN_RES_FILE_ID = "res_file_id";
	public static final String COLUMN_RES_ESITO = "res_esito";
	public static final String COLUMN_RES_ERROR_CODE = "res_error_code";
	public static final String COLUMN_RES_ERROR_DESCRIPTION = "res_error_description";
	public static final String COLUMN_RES_STATUS_MESSAGE = "res_status_message";

	/**
	 * Every column except _id is text, so latitude, longitude and dates are stored as strings. IF
	 * NOT EXISTS lets onCreate run on a database that already holds the table without failing.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_REQ_NAME
			+ " text, "
			+ COLUMN_REQ_SURNAME
			+ " text, "
			+ COLUMN_REQ_MOBILE_PHONE
			+ " text, "
			+ COLUMN_REQ_LICENCE_PLATE
			+ " text, "
			+ COLUMN_REQ_CHASSIS_NUMBER
			+ " text, "
			+ COLUMN_REQ_MODEL
			+ " text, "
			+ COLUMN_REQ_LATITUDE
			+ " text, "
			+ COLUMN_REQ_LONGITUDE 
			+ " text, "
			+ COLUMN_REQ_REQUEST_TYPE 
			+ " text, "
			+ COLUMN_REQ_DAMAGE_ID 
			+ " text, "
			+ COLUMN_REQ_NOTES 
			+ " text, " 
			+ COLUMN_REQ_REGISTRATION_DATE
			+ " text, " 
			+ COLUMN_RES_FILE_ID
			+ " text, " 
			+ COLUMN_RES_ESITO
			+ " text, " 
			+ COLUMN_RES_ERROR_CODE
			+ " text, " 
			+ COLUMN_RES_ERROR_DESCRIPTION
			+ " text, " 
			+ COLUMN_RES_STATUS_MESSAGE
			+ " text);";

	/**
	 * Only builds the helper; no database file is opened or created until open calls
	 * getWritableDatabase.
	 */
	public CreateFileLogDBAdapter(Context context) {
		_context = context;
		Log.d(TAG, "Open IncidentLogDBAdapter");
		_dbHelper = new DBOpenHelper(context);
		Log.d(TAG, "dbHelper: " + (_dbHelper == null ? "NULL" : "OK"));
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Create incident_log table");

		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Drops the table and recreates it empty, so every logged row is lost whenever the database
	 * version rises.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * getWritableDatabase creates the database through DBOpenHelper.onCreate on first use, or runs
	 * onUpgrade if the stored version is older, and may throw if the file cannot be opened.
	 * Returns this so open can be chained with the first query.
	 */
	public synchronized CreateFileLogDBAdapter open() throws SQLException {
		Log.d(TAG, "Open writable IncidentLogDBAdapter");
		_db = _dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper and the database taken from it, so this adapter must call open again
	 * before any further query.
	 */
	public void close() {
		Log.d(TAG, "Close writable IncidentLogDBAdapter");
		_dbHelper.close();
	}

	/**
	 * Returns the new row's _id, or -1 if the insert fails. The object's own id is not written, so
	 * SQLite assigns the next key.
	 */
	public long create(CreateFileLogVO cLog) {
		ContentValues values = createContentValues(cLog);
		return _db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Overwrites every data column of the row whose _id equals cLog.getId(). Returns true only
	 * when at least one row matched, so an unknown id gives false.
	 */
	public boolean update(CreateFileLogVO cLog) {
		ContentValues values = createContentValues(cLog);
		return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + cLog.getId(), null) > 0;
	}

	/**
	 * Targets the row given by id and ignores the id held in cLog; for example, update(vo, 5)
	 * rewrites row 5 whatever vo.getId() returns.
	 */
	public boolean update(CreateFileLogVO cLog, int id) {
		ContentValues values = createContentValues(cLog);
		return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + id, null) > 0;
	}

	/**
	 * Delegates to delete(long) and is true only when a row with that id was removed.
	 */
	public boolean delete(CreateFileLogVO cLog) {
		return delete(cLog.getId());
	}

	public boolean delete(long rowId) {
		return _db.delete(TABLE_NAME, COLUMN_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns every row in no fixed order; the caller owns the cursor and must close it.
	 */
	public Cursor fetchAll() {
		return _db.query(TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * Runs a distinct query for one _id and moves to the first row. If no row matches, the cursor
	 * is simply empty, so callers should check it before reading.
	 */
	public Cursor fetch(long rowId) {
		Cursor mCursor = _db.query(true, TABLE_NAME, null, COLUMN_ID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Builds the column map shared by create and both updates. _id is never put, so updates keep
	 * the key and inserts get an assigned one.
	 */
	private ContentValues createContentValues(CreateFileLogVO cLog) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_REQ_NAME, cLog.getName());
		values.put(COLUMN_REQ_SURNAME, cLog.getSurname());
		values.put(COLUMN_REQ_MOBILE_PHONE, cLog.getMobilePhone());
		values.put(COLUMN_REQ_LICENCE_PLATE, cLog.getLicencePlate());
		values.put(COLUMN_REQ_CHASSIS_NUMBER, cLog.getChassisNumber());
		values.put(COLUMN_REQ_MODEL, cLog.getmodel());
		values.put(COLUMN_REQ_LATITUDE, cLog.getLatitude());
		values.put(COLUMN_REQ_LONGITUDE, cLog.getLongitude());
		values.put(COLUMN_REQ_REQUEST_TYPE, cLog.getRequestType());
		values.put(COLUMN_REQ_DAMAGE_ID, cLog.getDamageId());
		values.put(COLUMN_REQ_NOTES, cLog.getNotes());
		values.put(COLUMN_REQ_REGISTRATION_DATE, cLog.getRegistrationDate());
		values.put(COLUMN_RES_FILE_ID, cLog.getFileId());
		values.put(COLUMN_RES_ESITO, cLog.getEsito());
		values.put(COLUMN_RES_ERROR_CODE, cLog.getErrorCode());
		values.put(COLUMN_RES_ERROR_DESCRIPTION, cLog.getErrorDescription());
		values.put(COLUMN_RES_STATUS_MESSAGE, cLog.getStatusMessage());
		return values;
	}
}
