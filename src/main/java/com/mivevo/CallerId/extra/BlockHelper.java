package com.mivevo.CallerId.extra;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.mivevo.CallerId.application.ICallApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mitra.icall.dialer.callscreen.R;

import java.sql.SQLException;
import java.util.Date;

/**
 * Static helpers for the block list; each call opens its own DatabaseHelper over the same database
 * file and closes it once its query is done.
 */
public class BlockHelper {
    public static void addToBlockList(String phoneNumber, Context mContext) {
        // Uses the application context for the database and the toast, so the mContext argument is
        // never read here.
        Application context = ICallApplication.getApplication();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            Dao<BlockListTable, Integer> mBlockListDao = databaseHelper.getBlockListDao();
            BlockListTable obj = new BlockListTable();
            obj.setCreatedOn(new Date());
            obj.setPhnNumber(phoneNumber);
            // createOrUpdate keys on the table id, so a fresh object with no id set inserts a new
            // row each time rather than updating an existing entry for the number.
            mBlockListDao.createOrUpdate(obj);
            databaseHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database failure no toast is shown, so the user gets no confirmation.
            return;
        }

        try {
            // Any failure showing the toast is swallowed, because the row is already stored by
            // this point.
            Toast.makeText(context, phoneNumber + " " + context.getResources().getString(R.string.added_to_block_list), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static boolean isPhoneNumberInBlockedList(String phoneNumber, Context mContext) {
        try {
            // match on the last 8 digits only
            if (phoneNumber.length() >= 8) {
                // Keeps the trailing 8 characters, e.g. "+919876543210" becomes "%76543210", so
                // numbers saved with and without a country prefix can match by their ending. A
                // shorter number, an empty one included, must match a stored number exactly.
                phoneNumber = "%" + phoneNumber.substring(phoneNumber.length() - 8);
            }
            DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
            Dao<BlockListTable, Integer> mBlockListDao = databaseHelper.getBlockListDao();
            QueryBuilder<BlockListTable, Integer> queryBuilder = mBlockListDao.queryBuilder();
            Where<BlockListTable, Integer> where = queryBuilder.where();
            where.like("phnNumber", phoneNumber);
            PreparedQuery<BlockListTable> preparedQuery = queryBuilder.prepare();
            BlockListTable obj = mBlockListDao.queryForFirst(preparedQuery);
            databaseHelper.close();
            if (obj != null)
                return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached both when no row matches and when the query throws, so a database error reads as
        // not blocked.
        return false;
    }
}
