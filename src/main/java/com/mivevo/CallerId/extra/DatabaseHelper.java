/*
 * ORMLite open helper for the colorCaller.db SQLite file at schema version 3. Each DAO getter
 * creates its DAO on first use and caches it for the life of the helper instance. Callers such as
 * BlockHelper construct a helper, fetch a DAO, query and then call close. onCreate builds all five
 * tables on a fresh install, while onUpgrade only adds the reminder table, so changes to the other
 * tables are not applied to existing databases by this code.
 */
package com.mivevo.CallerId.extra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private Context context;

    private Dao<UserImageTable, Integer> mUserImageDao = null;
    private Dao<UserPhoneTable, Integer> mUserDao = null;
    private Dao<ReminderTable, Integer> mReminderDao = null;
    private Dao<SpeakUpKeywords, Integer> mSpeakUpKeywordsDao = null;
    private Dao<BlockListTable, Integer> mBlockListDao = null;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "colorCaller.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Drops the cached user, image and reminder DAOs and the context, then closes the underlying
     * connection.
     */
    @Override
    public void close() {
        mUserDao = null;
        this.context = null;
        mUserImageDao = null;
        mReminderDao = null;
        super.close();
    }

    /**
     * Created on first call and reused on later calls of this instance. A failure surfaces to the
     * caller as SQLException.
     */
    public Dao<BlockListTable, Integer> getBlockListDao() throws SQLException {
        if (mBlockListDao == null) mBlockListDao = getDao(BlockListTable.class);
        return mBlockListDao;
    }

    public Dao<SpeakUpKeywords, Integer> getSpeakUpKeywordsDao() throws SQLException {
        if (mSpeakUpKeywordsDao == null) mSpeakUpKeywordsDao = getDao(SpeakUpKeywords.class);
        return mSpeakUpKeywordsDao;
    }

    public Dao<UserImageTable, Integer> getUserImageDao() throws SQLException {
        if (mUserImageDao == null) mUserImageDao = getDao(UserImageTable.class);
        return mUserImageDao;
    }

    public Dao<UserPhoneTable, Integer> getUserPhoneDao() throws SQLException {
        if (mUserDao == null) mUserDao = getDao(UserPhoneTable.class);
        return mUserDao;
    }

    public Dao<ReminderTable, Integer> getmReminderDao() throws SQLException {
        if (mReminderDao == null) mReminderDao = getDao(ReminderTable.class);
        return mReminderDao;
    }

    /**
     * Each create is skipped if the table already exists. A failure is rethrown unchecked because
     * the override cannot declare SQLException, which aborts opening the database.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserImageTable.class);
            TableUtils.createTableIfNotExists(connectionSource, UserPhoneTable.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeakUpKeywords.class);
            TableUtils.createTableIfNotExists(connectionSource, BlockListTable.class);
            TableUtils.createTableIfNotExists(connectionSource, ReminderTable.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ReminderTable.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
