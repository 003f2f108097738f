package com.melbenex.rsa.th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.melbenex.rsa.th.vo.VehicleVO;

/**
 * Database adapter for vehicles. Call open() before any query and close() when finished.
 */
public class VehicleDBAdapter {

    private static final String TAG = VehicleDBAdapter.class.getName();

    /**
     * Table name and fields
     */
    public static final String TABLE_NAME = "Vehicle";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BRAND = "brand";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_CHASSIS_NUMBER = "chassis_number";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_LICENSE_NUMBER = "license_number";
    public static final String COLUMN_PROVINCE = "province";
    public static final String COLUMN_CREATE_DATETIME = "create_datetime";
    public static final String COLUMN_LAST_UPDATE_DATETIME = "last_update_datetime";

    /**
     * Database creation SQL statement
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_BRAND + " text, "
            + COLUMN_MODEL + " text, "
            + COLUMN_YEAR + " text, "
            + COLUMN_CHASSIS_NUMBER + " text, "
            + COLUMN_COLOR + " text, "
            + COLUMN_LICENSE_NUMBER + " text, "
            + COLUMN_PROVINCE + " text, "
            + COLUMN_CREATE_DATETIME + " text, "
            + COLUMN_LAST_UPDATE_DATETIME + " text);";


    /**
     * Database and context.
     */
    private SQLiteDatabase _db;
    private DBOpenHelper _dbHelper;
    private Context _context;


    /**
     * Constructor
     *
     * @param context application context
     */
    public VehicleDBAdapter(Context context) {
        _context = context;
        Log.d(TAG, "Open VehicleDBAdapter");
        _dbHelper = new DBOpenHelper(context);

        String noNull = _dbHelper == null ? "NULL" : "OK";
        Log.d(TAG, "dbHelper: " + noNull);
    }


    /**
     * Method to create table
     *
     * @param database database to create the table in
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Create VEHICLE table");
        database.execSQL(CREATE_TABLE_SQL);
    }


    /**
     * Method to upgrade database version
     *
     * @param db database to upgrade
     * @param oldVersion current version
     * @param newVersion target version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * Open database connection
     *
     * @return VehicleDBAdapter
     * @throws SQLException
     */
    public synchronized VehicleDBAdapter open() throws SQLException {
        Log.d(TAG, "Open writable VehicleDBAdapter");
        // All query and update methods use _db, so open() must run before them.
        _db = _dbHelper.getWritableDatabase();
        return this;
    }


    /**
     * Close database connection
     */
    public void close() {
        Log.d(TAG, "Close writable VehicleDBAdapter");
        _dbHelper.close();
    }


    /**
     * Return all vehicles.
     *
     * @return Cursor
     */
    public Cursor fetchAll() {
        return _db.query(TABLE_NAME, null, null, null, null, null, null);
    }


    public Cursor fetchByRowID(long rowid) {
        // rowid is SQLite's built-in row key. With an INTEGER PRIMARY KEY column it is the same
        // value as _id, so this matches the same row as an _id lookup.
        return _db.query(TABLE_NAME, null, "rowid = ?", new String[]{String.valueOf(rowid)}, null, null, null);
    }


    public Cursor fetchByVin(String vin) {
        // The VIN is bound as a parameter, and a null vin makes the bind throw
        // IllegalArgumentException. chassis_number has no unique constraint, so the cursor can
        // hold several rows.
        return _db.query(TABLE_NAME, null, "chassis_number = ?", new String[]{vin}, null, null, null);
    }


    /**
     * Method to create vehicle.
     *
     * @param vehicle VehicleVO
     * @return long rowId
     */
    public long createVehicle(VehicleVO vehicle) {

        Log.d(TAG, "Creating new Vehicle");
        ContentValues values = createContentValues(vehicle);
        // Returns the new row id, or -1 if the insert fails.
        return _db.insert(TABLE_NAME, null, values);
    }


    /**
     * Method to update vehicle.
     *
     * @param vehicle VehicleVO
     * @return true vehicle updated, false otherwise
     */
    public boolean updateVehicle(VehicleVO vehicle) {
        Log.d(TAG, "Updating Vehicle");
        ContentValues values = createContentValues(vehicle);
        // The id is concatenated into the WHERE clause, and at most one row changes.
        return _db.update(TABLE_NAME, values, COLUMN_ID + "=" + vehicle.getId(), null) > 0;
    }


    /**
     * Delete current row
     *
     * @param vehicle VehicleVO
     * @return true row deleted, false otherwise
     */
    public boolean deleteVehicle(VehicleVO vehicle) {
        return deleteVehicleById(vehicle.getId());
    }


    /**
     * Delete row whose ID is param
     *
     * @param id param
     * @return true row deleted, false otherwise
     */
    public boolean deleteVehicleById(long id) {
        return _db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null) > 0;
    }


    /**
     * Reset the autoincrement sequence kept by sqlite for the Vehicle table.
     */
    public void resetPriaryKeyOfVehicle() {
        // sqlite_sequence stores the highest id that AUTOINCREMENT has handed out. Removing the
        // Vehicle entry lets the next insert take max(_id)+1, so on an empty table ids start again
        // at 1. The name must match the table as created.
        _db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'Vehicle';");
    }


    /**
     * Method to get the count of Vehicle records.
     *
     * @return long
     */
    public long getCount() {
        // The table name is written out here and must change with TABLE_NAME.
        String sql = "SELECT COUNT(*) FROM Vehicle";
        SQLiteStatement statement = _db.compileStatement(sql);
        // COUNT(*) always returns one row, so the result is 0 for an empty table rather than an
        // error.
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }


    /**
     * _id is left out, so an insert gets an autoincrement id and an update keeps the existing one.
     */
    private ContentValues createContentValues(VehicleVO vehicle) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BRAND, vehicle.getBrand());
        values.put(COLUMN_MODEL, vehicle.getModel());
        values.put(COLUMN_YEAR, vehicle.getYear());
        values.put(COLUMN_CHASSIS_NUMBER, vehicle.getChassisNumber());
        values.put(COLUMN_COLOR, vehicle.getColor());
        values.put(COLUMN_LICENSE_NUMBER, vehicle.getLicensePlate());
        values.put(COLUMN_PROVINCE, vehicle.getProvince());
        values.put(COLUMN_CREATE_DATETIME, vehicle.getCreateDatetime());
        values.put(COLUMN_LAST_UPDATE_DATETIME, vehicle.getLastUpdateDatetime());

        return values;
    }
}
