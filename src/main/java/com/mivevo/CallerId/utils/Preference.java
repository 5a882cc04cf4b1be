/*
 * Wraps one private SharedPreferences file with typed getters and setters. A single editor is
 * created in the constructor and reused by every setter, each of which commits synchronously
 * before returning. Getters fall back to a default when a key is missing.
 */
package com.mivevo.CallerId.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private static final String PREF_NAME = "app.VideoStatusPref";

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * The editor is opened here without a commit, which is why the lint warning is suppressed; the
     * setters do the committing.
     */
    @SuppressLint("CommitPrefEdits")
    public Preference(Context context)
    {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void clearPrefrence() {
        // Removes every key in this preferences file, not only keys written through this instance.
        editor.clear();
        editor.commit();
    }


    public Boolean getBoolean(String key,boolean def_bool){
        return pref.getBoolean(key,def_bool);
    }



    public String getDefaultFakeChannelID() {
        return pref.getString("fake_channel_id","fake_channel_id_1111");
    }

    public float getFloat(String key, float defFolat) {
        return pref.getFloat(key,defFolat);
    }

    public Integer getInteger(String key) { return  pref.getInt(key,0); }

    public String getString(String key) {
        return pref.getString(key,null);
    }

    /**
     * Returns the text {} rather than null when the key is absent.
     */
    public String getStringEmpty(String key) {
        return pref.getString(key,"{}");
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key,value);
        editor.commit();
    }

    public void setBoolean(String key,Boolean val){
        editor.putBoolean(key,val);
        editor.commit();
    }

    public void setDefaultFakeChannelID(String tag) {
        editor.putString("fake_channel_id",tag);
        editor.commit();
    }

    public void setInteger(String key,Integer val) {
        editor.putInt(key,val);
        editor.commit();
    }

    public void setString(String key, String value) {
        editor.putString(key,value);
        editor.commit();
    }

    public Boolean getBoolean(String key) {
        return pref.getBoolean(key,false);
    }

    public Integer getInteger(String key,int def_int) {
        return pref.getInt(key,def_int);
    }

    public String getString(String key, String defValue) {
        return pref.getString(key,defValue);
    }

}
