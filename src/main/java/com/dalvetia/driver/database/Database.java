/*
 * Opens one SQLite file, driver_path.db at version 1, whose saved_path table holds rows of
 * latitude, longitude and time, and lets callers empty that table. getInstance hands every caller
 * the same helper. The helper is built on the application context rather than on the caller's
 * context.
 */
package com.dalvetia.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The path the driver has travelled on the current ride.
 */
public class Database extends SQLiteOpenHelper {
    private static Database instance;

    private Database(Context context) {
        super(context.getApplicationContext(), "driver_path.db", null, 1);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_path (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteSavedPath() {
        // A null where clause removes every row, but the table itself stays in place.
        getWritableDatabase().delete("saved_path", null, null);
    }
}
