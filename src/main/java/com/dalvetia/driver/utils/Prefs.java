/*
 * Wraps the app_prefs SharedPreferences with typed getters and setters. Objects are stored as Gson
 * JSON strings and read back by class.
 */
package com.dalvetia.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's preferences; objects are kept as JSON.
 */
public class Prefs {
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call, each over the same preferences file.
     */
    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * A String argument picks save(String, String) and is stored without quotes, but a boxed
     * Integer lands here and is stored as JSON text, which getInt cannot read.
     */
    public void save(String key, Object value) {
        save(key, new Gson().toJson(value));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // A missing key gives null without Gson being called.
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
