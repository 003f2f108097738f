/*
 * Maps MessageVO objects to rows of the message SQLite table and reads them back as cursors. The
 * static onCreate and onUpgrade work on whatever database handle they are given. An instance
 * instead wraps its own DBOpenHelper. open() must run before any read or write, since it sets the
 * _db handle they all use, and close() releases the helper afterwards. Every write goes through
 * createContentValues, so insert and both updates store the same columns.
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
 * Database adapter for messages.
 */
public class MessageDBAdapter {

    private static final String TAG = MessageDBAdapter.class.getName();

    /**
     * Table name and fields
     */
    public static final String TABLE_NAME = "message";

    /**
     * Named _id because Android cursor adapters look up a column with exactly this name; SQLite
     * fills it on insert, since createContentValues never sets it.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_ID = "eventId";
    public static final String COLUMN_ETA = "eta";
    public static final String COLUMN_ISREAD = "isRead";
    public static final String COLUMN_CREATE_DATETIME = "create_datetime";
    public static final String COLUMN_UPDATE_DATETIME = "update_datetime";
    public static final String COLUMN_EXPIRE_DATETIME = "expire_datetime";

    public static final String COLUMN_MSG_ID = "messageId";
    public static final String COLUMN_ESITO = "estio";

    public static final String COLUMN_ERROR_CODE = "errorCode";
    public static final String COLUMN_ERROR_DESCRIPTION = "errorDescription";
    public static final String COLUMN_FILEID = "FileID";
    public static final String COLUMN_STATUS_MSG = "statusMessage";


    /**
     * Database creation SQL statement
     */

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MSG_ID + " text, "
            + COLUMN_ESITO + " text, "
            + COLUMN_ERROR_CODE + " text, "
            + COLUMN_ERROR_DESCRIPTION + " text, "
            + COLUMN_FILEID + " text, "
            + COLUMN_STATUS_MSG + " text, "
            + COLUMN_EVENT_ID + " integer, "
            + COLUMN_ETA + " text, "
            + COLUMN_ISREAD + " text, "
            + COLUMN_CREATE_DATETIME + " text, "
            + COLUMN_UPDATE_DATETIME + " text, "
            + COLUMN_EXPIRE_DATETIME + " text);";


    /**
     * Database and context.
     */
    private SQLiteDatabase _db;
    /**
     * Each adapter builds its own helper in the constructor; _db stays null until open() runs, so
     * earlier calls to any query or write method throw NullPointerException.
     */
    private DBOpenHelper _dbHelper;
    private Context _context;


    /**
     * Constructor
     *
     * @param context application context
     */
    public MessageDBAdapter(Context context) {
        _context = context;
        Log.d(TAG, "Open MessageDBAdapter");
        _dbHelper = new DBOpenHelper(context);

        String noNull = _dbHelper == null ? "NULL" : "OK";
        Log.d(TAG, "dbHelper: " + noNull);
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Create Message table");
        // IF NOT EXISTS makes a repeat call on a database that already has the table do nothing.
        database.execSQL(CREATE_TABLE_SQL);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Drops only this table and rebuilds it empty whatever the two version numbers are, so
        // every stored message is lost on any upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Open database connection
     *
     * @return MessageDBAdapter
     * @throws SQLException
     */
    public synchronized MessageDBAdapter open() throws SQLException {
        Log.d(TAG, "Open writable MessageDBAdapter");

        _db = _dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close database connection
     */
    public void close() {
        Log.d(TAG, "Close writable MessageDBAdapter");
        // Closes the helper's database but leaves _db pointing at it, so further queries need a
        // new open() first.
        _dbHelper.close();
    }

    /**
     * Create new Message
     *
     * @param message MessageVO
     * @return ID new message
     */
    public long create(MessageVO message) {
        ContentValues values = createContentValues(message);

        // Returns the new row's _id, or -1 when SQLite rejects the row, since insert reports
        // failure that way instead of throwing.
        return _db.insert(TABLE_NAME, null, values);
    }

    /**
     * Update message
     *
     * @param message MessageVO
     * @return true if updated more than a row, false otherwise.
     */
    public boolean update(MessageVO message) {
        ContentValues values = createContentValues(message);

        // Matches the row by the id carried in the message; an id with no row gives zero changed
        // rows and so false.
        return _db.update(TABLE_NAME, values, COLUMN_ID + "="
                + message.getId(), null) > 0;
    }

    /**
     * Writes the message's fields into the row with the given id and ignores the message's own id,
     * so one message's data can overwrite another row.
     */
    public boolean update(MessageVO message, int id) {
        ContentValues values = createContentValues(message);

        return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + id, null) > 0;
    }

    /**
     * Delete current row
     *
     * @param message MessageVO
     * @return true row deleted, false otherwise
     */
    public boolean delete(MessageVO message) {
        return delete(message.getId());
    }

    /**
     * Delete row whose ID is param
     *
     * @param id param
     * @return true row deleted, false otherwise
     */
    public boolean delete(long id) {
        // The numeric id is appended straight into the where clause, so no selection arguments are
        // needed; false means no row had that id.
        return _db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null) > 0;
    }

    public Cursor fetchAll() {
        // Null columns and clauses select every column of every row with no ordering; the caller
        // must close the returned cursor.
        return _db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    public Cursor fetch(long id) {
        // The cursor is moved to its first row so callers can read columns at once; when no row
        // matches, moveToFirst returns false unchecked, so callers must test getCount before
        // reading.
        Cursor mCursor = _db.query(true, TABLE_NAME, null, COLUMN_ID + "="
                + id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Leaves _id out, so inserts get a fresh key and updates never change it; two creates of the
     * same message give two rows with different _id values.
     */
    private ContentValues createContentValues(MessageVO message) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MSG_ID, message.getMessageid());
        values.put(COLUMN_ESITO, message.getEstio());
        values.put(COLUMN_ERROR_CODE, message.getErrorCode());
        values.put(COLUMN_ERROR_DESCRIPTION, message.getErrorDescription());
        values.put(COLUMN_FILEID, message.getFileId());
        values.put(COLUMN_STATUS_MSG, message.getStatusMsg());
        values.put(COLUMN_EVENT_ID, message.getEventId());
        values.put(COLUMN_ETA, message.getEta());
        values.put(COLUMN_ISREAD, message.isRead());
        values.put(COLUMN_CREATE_DATETIME, message.getCreateDatetime());
        values.put(COLUMN_UPDATE_DATETIME, message.getUpdateDatetime());
        values.put(COLUMN_EXPIRE_DATETIME, message.getExpireDatetime());

        return values;
    }
}
