// Stand-in for the device's blocked-numbers provider (com.android.blockednumber): in-memory SQLite, registered by tests only.
package systemproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Table blocked(_id, original_number UNIQUE, e164_number). Inserting a number already listed
 * keeps the one row and returns its uri.
 */
public class BlockedNumberStubProvider extends SqliteStubProvider {

    private static final int BLOCKED = 1, BLOCKED_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BlockedNumberContract.AUTHORITY, "blocked", BLOCKED);
        MATCHER.addURI(BlockedNumberContract.AUTHORITY, "blocked/#", BLOCKED_ID);
    }

    public BlockedNumberStubProvider() {
        super(BlockedNumberContract.BlockedNumbers.CONTENT_URI, "CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " original_number TEXT NOT NULL UNIQUE, e164_number TEXT)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // None of the methods checks the caller, unlike the platform provider, which lets only
        // system callers and the default dialer or SMS app read or write blocked numbers and
        // throws SecurityException for others.
        return helper.getReadableDatabase().query("blocked", projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String number = values.getAsString(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER);
        if (MATCHER.match(uri) != BLOCKED || number == null || number.isEmpty()) {
            throw new IllegalArgumentException("original_number is required");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        try (Cursor c = db.query("blocked", new String[]{"_id"}, "original_number = ?", new String[]{number}, null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id < 0) {
            ContentValues v = new ContentValues(values);
            if (!v.containsKey(BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER)) {
                v.put(BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER,
                        PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry()));
            }
            id = db.insertOrThrow("blocked", null, v);
            changed();
        }
        return ContentUris.withAppendedId(BlockedNumberContract.BlockedNumbers.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("blocked numbers cannot be updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = helper.getWritableDatabase().delete("blocked", where(uri, selection), args);
        if (n > 0) changed();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == BLOCKED_ID ? "vnd.android.cursor.item/blocked_number" : "vnd.android.cursor.dir/blocked_number";
    }

    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == BLOCKED_ID ? and("_id = " + ContentUris.parseId(uri), selection) : selection;
    }

}
