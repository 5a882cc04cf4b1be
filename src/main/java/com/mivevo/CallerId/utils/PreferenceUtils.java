package com.mivevo.CallerId.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings store in its own file, apart from {@link Preference}. init must run once
 * (the application does it in onCreate) before any read or write. Absent keys read as false, null
 * or 0.
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "app.CallerIdPref";
    /**
     * Created eagerly, but pref stays null until init. Any read or write before init throws
     * NullPointerException.
     */
    private static final PreferenceUtils instance = new PreferenceUtils();

    private SharedPreferences pref;

    public static PreferenceUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void putPreference(String key, boolean value) {
        // apply writes to disk in the background; reads see the new value at once.
        pref.edit().putBoolean(key, value).apply();
    }

    public void putPreference(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }
}
