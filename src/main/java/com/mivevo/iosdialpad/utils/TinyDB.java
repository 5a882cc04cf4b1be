/*
 * Serialises values with one Gson instance into string entries of a single private preferences
 * file, opened through the application context. Reads parse the stored string back with the class
 * the caller passes. Writes use apply, so they return before the data is written to disk.
 */
package com.mivevo.iosdialpad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores objects and lists of objects as Gson JSON in shared preferences. An absent list reads as
 * an empty list, an absent object as null.
 */
public class TinyDB {

    private static final String PREF_NAME = "app.TinyDB";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // getParameterized builds the type ArrayList of mClass at run time, so the elements come
        // back as mClass objects rather than Gson's default maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public <T> T getObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, mClass);
    }

    public void putObject(String key, Object object) {
        preferences.edit().putString(key, gson.toJson(object)).apply();
    }
}
