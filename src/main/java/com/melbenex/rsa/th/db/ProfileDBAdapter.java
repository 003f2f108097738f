/*
 * Stores ProfileVO objects in the profile SQLite table, with static onCreate and onUpgrade that
 * build or rebuild the table on a given database handle. An instance wraps its own DBOpenHelper.
 * open() must run first to set the _db handle used by fetchAll and the create, update and delete
 * methods, and close() releases it. Inserts and updates share createContentValues, which copies
 * the profile's id into the _id key.
 */
package com.melbenex.rsa.th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melbenex.rsa.th.vo.ProfileVO;

public class ProfileDBAdapter {

    private static final String TAG = ProfileDBAdapter.class.getName();

    /**
     * Table name and fields
     */
    public static final String TABLE_NAME = "profile";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FIRSTNAME = "firstname";
    public static final String COLUMN_LASTNAME = "lastname";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_CREATE_DATETIME = "create_datetime";

    /**
     * Database creation SQL statement
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FIRSTNAME + " text, "
            + COLUMN_LASTNAME + " text, "
            + COLUMN_PHONE_NUMBER + " text, "
            + COLUMN_EMAIL + " text, "
            + COLUMN_CREATE_DATETIME + " text);";


    /**
     * Database and context.
     */
    private SQLiteDatabase _db;
    /**
     * Built per adapter in the constructor; _db is null until open(), so calling a query or write
     * method earlier throws NullPointerException.
     */
    private DBOpenHelper _dbHelper;
    private Context _context;


    /**
     * Constructor
     *
     * @param context application context
     */
    public ProfileDBAdapter(Context context) {
        _context = context;
        Log.d(TAG, "Open ProfileDBAdapter");
        _dbHelper = new DBOpenHelper(context);

        String noNull = _dbHelper == null ? "NULL" : "OK";
        Log.d(TAG, "dbHelper: " + noNull);
    }


    public static void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Create PROFILE table");
        database.execSQL(CREATE_TABLE_SQL);
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Drops and recreates only the profile table, emptying it on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * Open database connection
     *
     * @return ProfileDBAdapter
     * @throws SQLException
     */
    public synchronized ProfileDBAdapter open() throws SQLException {
        Log.d(TAG, "Open writable ProfileDBAdapter");
        _db = _dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close database connection
     */
    public void close() {
        Log.d(TAG, "Close writable ProfileDBAdapter");
        _dbHelper.close();
    }


    public Cursor fetchAll() {
        return _db.query(TABLE_NAME, null, null, null, null, null, null);
    }


    public long createProfile(ProfileVO p) {
        ContentValues values = createContentValues(p);
        // Returns the new row's _id, or -1 when SQLite rejects the row, for example when the
        // profile's id already exists as a key.
        return _db.insert(TABLE_NAME, null, values);
    }


    public boolean updateProfile(ProfileVO p) {
        ContentValues values = createContentValues(p);
        // Matches by p.getId(), and createContentValues writes that same id into _id, so the key
        // is kept; false means no row had it.
        return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + p.getId(), null) > 0;
    }


    /**
     * Delete current row
     *
     * @param profile ProfileVo
     * @return true row deleted, false otherwise
     */
    public boolean deleteProfile(ProfileVO profile) {
        return deleteProfile(profile.getId());
    }


    /**
     * Delete row whose ID is param
     *
     * @param id param
     * @return true row deleted, false otherwise
     */
    public boolean deleteProfile(long id) {
        // True only when a row had this key; the id is numeric, so it is appended directly to the
        // where clause.
        return _db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null) > 0;
    }

    private ContentValues createContentValues(ProfileVO p) {
        ContentValues values = new ContentValues();
        // Copies the profile's id into the key column, so an insert uses that id instead of
        // letting autoincrement pick one. create_datetime is never set here, so inserted rows keep
        // it NULL and updates leave it as it was.
        values.put(COLUMN_ID, p.getId());
        values.put(COLUMN_FIRSTNAME, p.getFirstname());
        values.put(COLUMN_LASTNAME, p.getLastname());
        values.put(COLUMN_PHONE_NUMBER, p.getPhoneNumber());
        values.put(COLUMN_EMAIL, p.getEmail());

        return values;
    }

}
