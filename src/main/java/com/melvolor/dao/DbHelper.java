package com.melvolor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvolor.application.ApplicationController;

/**
 * The app's one SQLite database. init sets up the shared helper; openDatabase and closeDatabase
 * are counted, so nested users share one connection and the last close really closes it.
 * Positional INSERTs (location_updates, TOUR_END_TABLE) rely on the column order below.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "taxijet.db";
    /**
     * Raising this drops and recreates every table in onUpgrade, losing all cached rows and
     * pending uploads.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * This must name every table in CREATE_TABLES. A table left out survives an upgrade, and
     * CREATE IF NOT EXISTS then keeps its old columns.
     */
    private static final String[] TABLES = {"location_updates", "TOUR_TABLE", "FARE_DETAIL_TABLE", "TOUR_GPS_TABLE",
            "JOB_BOOKING_HISTORY_TABLE", "NOTIFICATION_TABLE", "STATE_TABLE", "CITY_TABLE", "TOUR_END_TABLE"};

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS location_updates (id INTEGER PRIMARY KEY AUTOINCREMENT, location_time INTEGER,"
                    + " lat REAL, lng REAL, accuracy REAL, speed REAL, is_valid INTEGER)",
            "CREATE TABLE IF NOT EXISTS TOUR_TABLE (tour_id TEXT PRIMARY KEY, stime INTEGER, slat REAL, slng REAL,"
                    + " status TEXT, dlat REAL, dlng REAL, phone TEXT, date_time TEXT, first_name TEXT, last_name TEXT,"
                    + " d_address TEXT, s_address TEXT, charges TEXT, rating REAL, is_acknowledged TEXT, photo_url TEXT,"
                    + " user_tour_id TEXT, is_start_api_called TEXT, dtime REAL)",
            "CREATE TABLE IF NOT EXISTS FARE_DETAIL_TABLE (tour_id TEXT, approximate_distance REAL, distance REAL,"
                    + " fare_json TEXT)",
            "CREATE TABLE IF NOT EXISTS TOUR_GPS_TABLE (tour_id TEXT, time INTEGER, lat REAL, lng REAL, accuracy REAL,"
                    + " speed REAL, is_valid INTEGER)",
            "CREATE TABLE IF NOT EXISTS JOB_BOOKING_HISTORY_TABLE (tour_id TEXT PRIMARY KEY, first_name TEXT,"
                    + " last_name TEXT, s_lat REAL, s_lng REAL, s_address TEXT, d_lat REAL, d_lng REAL, d_address TEXT,"
                    + " phone TEXT, email TEXT, date_time TEXT, status TEXT, driver_id TEXT, passenger_id TEXT,"
                    + " user_trip_id TEXT, is_invoice TEXT, total TEXT, charges TEXT, invoice_data TEXT)",
            "CREATE TABLE IF NOT EXISTS NOTIFICATION_TABLE (notification_message_id TEXT, message TEXT,"
                    + " created_at INTEGER)",
            "CREATE TABLE IF NOT EXISTS STATE_TABLE (state_id INTEGER PRIMARY KEY, country_id INTEGER, state_name TEXT)",
            "CREATE TABLE IF NOT EXISTS CITY_TABLE (city_id INTEGER PRIMARY KEY, state_id INTEGER, country_id INTEGER,"
                    + " city_name TEXT, latitude REAL, longitude REAL)",
            "CREATE TABLE IF NOT EXISTS TOUR_END_TABLE (tour_id TEXT PRIMARY KEY, post_json TEXT)"};

    private static DbHelper sharedDbHelper;

    private final Context appContext;
    private int openCount;
    private SQLiteDatabase database;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = context;
    }

    /**
     * Sets up the shared helper for this application; calling it again for the same application
     * keeps the existing one.
     */
    public static synchronized void init(Context context) {
        // The static helper holds the application context, never an activity that could be
        // destroyed.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This compares identity: the same application keeps the existing helper together with its
        // open count and connection.
        if (sharedDbHelper == null || sharedDbHelper.appContext != appContext) {
            sharedDbHelper = new DbHelper(appContext);
        }
    }

    /**
     * The shared helper; set up from the application context when no init has run yet.
     */
    public static synchronized DbHelper sharedDbHelper() {
        if (sharedDbHelper == null) {
            init(ApplicationController.getContext());
        }
        return sharedDbHelper;
    }

    /**
     * One call on a TaxiJetDAO, run by withDao.
     */
    public interface DaoCall<T> {
        T run(TaxiJetDAO dao);
    }

    /**
     * Runs one DAO call on the shared database and always closes it again. An exception is only
     * printed, and the fallback is returned instead.
     */
    public static <T> T withDao(DaoCall<T> call, T fallback) {
        // Each open here is matched by the close in finally, also when the call throws and the
        // fallback is returned.
        SQLiteDatabase database = sharedDbHelper().openDatabase();
        try {
            return call.run(new TaxiJetDAO(database));
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        } finally {
            sharedDbHelper().closeDatabase();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Every open is counted, including the one that reopens the connection.
        openCount++;
        // This reopens the connection if it was closed elsewhere, so callers always get an open
        // database.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Surplus closes never push the count below zero.
        if (openCount > 0) {
            openCount--;
        }
        // Only the last of nested closes really closes. For example, open, open, close leaves the
        // connection open with count 1.
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This also runs from onUpgrade after the drops, so every statement must work on an empty
        // database.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * The tables only cache server data and pending uploads of this version's format, so an
     * upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // IF EXISTS tolerates tables the old version never created.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
