// Part of the stand-ins for the device's system providers: in-memory SQLite behind a ContentProvider.
package systemproviders;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** A fresh in-memory database with the given schema; every write is announced on one uri. */
abstract class SqliteStubProvider extends ContentProvider {

    private final Uri changes;
    private final String[] schema;
    SQLiteOpenHelper helper;

    SqliteStubProvider(Uri changes, String... schema) {
        this.changes = changes;
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        // A null name keeps the data in memory only, unlike the device's on-disk providers.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    void changed() {
        getContext().getContentResolver().notifyChange(changes, null);
    }

    /** Both conditions; a missing one is left out. */
    static String and(String a, String b) {
        if (a == null) return b;
        return b == null || b.isEmpty() ? a : a + " AND (" + b + ")";
    }
}
