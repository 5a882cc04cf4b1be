/*
 * Stores blocked entries in one SQLite table of id, number and name, managed through
 * SQLiteOpenHelper. Callers insert rows, read them back as a cursor of distinct number and name
 * pairs, update or delete a row by id, or delete every row that matches a number.
 */
package com.mivevo.CallerId.BlockContact;

import static android.content.ContentValues.TAG;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BlockDataBase extends SQLiteOpenHelper {

    private Integer id;

    public BlockDataBase(Context context) {
        super(context, "blockdata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it
        // out, as InsertData does.
        db.execSQL("create table blocklisttable(id integer primary key,monumber text,name text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored entry and rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS blocklisttable");
        onCreate(db);

    }

    public void InsertData(String monumber, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("monumber", monumber);
        values.put("name", name);
        db.insert("blocklisttable", null, values);
        db.close();
        Log.e(TAG, "Insert data");
    }

    public Cursor RetiveData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT collapses rows with the same number and name into one, and id is not selected,
        // so rows from this cursor carry no id for OnUpdate or DeleteData.
        Cursor c = db.rawQuery("select DISTINCT monumber, name from blocklisttable", null);
        return c;
    }

    /**
     * The second value is the entry's number, written to the monumber column. Always returns true
     * whatever update returns.
     */
    public boolean OnUpdate(String name, String number, String s_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("monumber", number);
        values.put("id", s_id);

        db.update("blocklisttable", values, "id = ?", new String[]{s_id});
        db.close();
        Log.e(TAG, "Update the data");
        return true;
    }


    public boolean DeleteData(String s_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes at most one row, since id is the primary key.
        db.delete("blocklisttable", "id = ?", new String[]{s_id});
        Log.e(TAG, "Delete the data");
        return true;
    }

    public void deleteNumber(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose number matches, duplicates included, where DeleteData targets a
        // single id.
        db.delete("blocklisttable", "monumber = ?", new String[]{number});
        db.close();
    }
}
