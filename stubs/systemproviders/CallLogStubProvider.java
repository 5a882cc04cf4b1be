// Stand-in for the device's call log provider (call_log): in-memory SQLite, registered by tests only.
package systemproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Table calls(_id, number, type, date, duration, subscription_id); the query parameters limit and
 * offset are honoured. Every write notifies CallLog.Calls.CONTENT_URI.
 */
public class CallLogStubProvider extends SqliteStubProvider {

    private static final int CALLS = 1, CALL_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
    }

    public CallLogStubProvider() {
        // The table has only these six columns, unlike the platform's calls table, which also
        // holds columns such as name and numberlabel; a projection or values that name any other
        // column fail here with SQLiteException.
        super(CallLog.Calls.CONTENT_URI, "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER DEFAULT 0, subscription_id TEXT)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String limit = null;
        String l = uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY);
        if (l != null) {
            String o = uri.getQueryParameter(CallLog.Calls.OFFSET_PARAM_KEY);
            limit = (o == null ? 0 : Integer.parseInt(o)) + "," + Integer.parseInt(l);
        }
        return helper.getReadableDatabase().query("calls", projection, where(uri, selection), args, null, null, sort, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) return null;
        long id = helper.getWritableDatabase().insertOrThrow("calls", null, values);
        changed();
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = helper.getWritableDatabase().update("calls", values, where(uri, selection), args);
        if (n > 0) changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = helper.getWritableDatabase().delete("calls", where(uri, selection), args);
        if (n > 0) changed();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CALL_ID ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
    }

    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == CALL_ID ? and("_id = " + ContentUris.parseId(uri), selection) : selection;
    }

}
