/*
 * Keeps named settings as text in one SQLite table, settings. Because name is the primary key,
 * each name holds at most one value. The public update methods write through put, which replaces
 * any existing row. getDriverServiceRun reads through get, which falls back to a default when no
 * row exists. One shared instance, made on the application context, serves every caller.
 */
package com.dalvetia.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The driver's stored settings: the mode the app runs in, the push intent flag, and whether the
 * location service may run.
 */
public class Database2 extends SQLiteOpenHelper {
    private static Database2 instance;

    private Database2(Context context) {
        super(context.getApplicationContext(), "driver_settings.db", null, 1);
    }

    public static synchronized Database2 getInstance(Context context) {
        if (instance == null) {
            instance = new Database2(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE makes a second put of the same name overwrite its value instead of
        // failing on the primary key.
        getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String name, String defValue) {
        Cursor cursor = getReadableDatabase().query("settings", new String[]{"value"}, "name = ?",
                new String[]{name}, null, null, null);
        try {
            // No row for the name gives defValue; the finally block closes the cursor even if
            // reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : defValue;
        } finally {
            cursor.close();
        }
    }

    public void updateUserMode(String mode) {
        put("user_mode", mode);
    }

    public void updateDriverGcmIntent(int gcmIntent) {
        // Stored as text, so 1 becomes "1".
        put("driver_gcm_intent", String.valueOf(gcmIntent));
    }

    /** "yes" until something stores "no". */
    public String getDriverServiceRun() {
        return get("driver_service_run", "yes");
    }
}
