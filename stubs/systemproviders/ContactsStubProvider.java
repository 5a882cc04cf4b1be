// Stand-in for the device's Contacts provider (com.android.contacts): in-memory SQLite, registered by tests only.
package systemproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Tables contacts(_id, display_name, starred, lookup, photo_uri, photo_thumb_uri) and
 * data(_id, contact_id, mimetype, data1, data2, data3, data15, account_type), served through views
 * that join both; a contact's photo is the data15 bytes of its photo row. Every write notifies
 * ContactsContract.Contacts.CONTENT_URI.
 */
public class ContactsStubProvider extends SqliteStubProvider {

    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_LOOKUP = 3, CONTACT_PHOTO = 4,
            DATA = 5, DATA_ID = 6, PHONES = 7, EMAILS = 8, PHONE_LOOKUP = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "phone_lookup", PHONE_LOOKUP);
    }

    public ContactsStubProvider() {
        // Data rows point straight at a contact through contact_id. The platform links data rows
        // to raw contacts by raw_contact_id and reaches contacts through those, so rows shaped for
        // the platform do not fit these tables.
        super(ContactsContract.Contacts.CONTENT_URI,
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " starred INTEGER NOT NULL DEFAULT 0, lookup TEXT, photo_uri TEXT, photo_thumb_uri TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT, data1, data2, data3, data15 BLOB, account_type TEXT)",
                "CREATE VIEW view_data AS SELECT data._id AS _id, contact_id, mimetype, data1, data2, data3,"
                        + " account_type, display_name, photo_uri, photo_thumb_uri, lookup, starred"
                        + " FROM data JOIN contacts ON contacts._id = data.contact_id",
                "CREATE VIEW view_contacts AS SELECT _id, display_name, starred, lookup, photo_uri,"
                        + " photo_thumb_uri, EXISTS (SELECT 1 FROM data WHERE data.contact_id = contacts._id"
                        + " AND mimetype = '" + PHONE + "') AS has_phone_number FROM contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // No method checks READ_CONTACTS or WRITE_CONTACTS, unlike the platform provider, which
        // throws SecurityException without them.
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, args, null, null, sort);
            case CONTACT_ID:
                return db.query("view_contacts", projection, and("_id = " + ContentUris.parseId(uri), selection), args, null, null, sort);
            case CONTACT_PHOTO:
                return db.query("data", projection, "contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), PHOTO}, null, null, null);
            case DATA:
                return db.query("view_data", projection, selection, args, null, null, sort);
            case DATA_ID:
                return db.query("view_data", projection, and("_id = " + ContentUris.parseId(uri), selection), args, null, null, sort);
            case PHONES:
                return db.query("view_data", projection, and("mimetype = '" + PHONE + "'", selection), args, null, null, sort);
            case EMAILS:
                return db.query("view_data", projection, and("mimetype = '" + EMAIL + "'", selection), args, null, null, sort);
            case PHONE_LOOKUP:
                return phoneLookup(db, uri, projection);
            // contacts/lookup queries land here and give null, while the platform resolves a
            // lookup uri to its contact.
            default:
                return null;
        }
    }

    /** One row per phone data row whose number matches loosely, in the PhoneLookup columns asked for. */
    private Cursor phoneLookup(SQLiteDatabase db, Uri uri, String[] projection) {
        String[] columns = {"_id", "number", "display_name", "photo_uri", "photo_thumb_uri", "type", "label", "lookup", "starred"};
        MatrixCursor result = new MatrixCursor(projection == null ? columns : projection);
        List<String> segments = uri.getPathSegments();
        String number = segments.size() > 1 ? segments.get(1) : "";
        if (number.isEmpty()) return result;
        try (Cursor c = db.rawQuery("SELECT contact_id, data1, display_name, photo_uri, photo_thumb_uri, data2, data3,"
                + " lookup, starred FROM view_data WHERE mimetype = ? ORDER BY _id", new String[]{PHONE})) {
            while (c.moveToNext()) {
                if (c.getString(1) == null || !PhoneNumberUtils.compare(c.getString(1), number)) continue;
                MatrixCursor.RowBuilder row = result.newRow();
                for (int i = 0; i < columns.length; i++) {
                    row.add(columns[i], c.getType(i) == Cursor.FIELD_TYPE_NULL ? null : c.getString(i));
                }
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            // The platform refuses direct inserts on this uri with UnsupportedOperationException,
            // since it builds contacts from raw contacts; this stub adds the row itself.
            case CONTACTS:
                long id = db.insertOrThrow("contacts", null, v);
                if (!v.containsKey("lookup")) {
                    ContentValues lookup = new ContentValues();
                    // A missing lookup key becomes "lookup" followed by the id, unlike the opaque
                    // keys that the platform makes.
                    lookup.put("lookup", "lookup" + id);
                    db.update("contacts", lookup, "_id = ?", new String[]{String.valueOf(id)});
                }
                result = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                break;
            case PHONES:
                v.put("mimetype", PHONE);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, v));
                break;
            case EMAILS:
                v.put("mimetype", EMAIL);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, v));
                break;
            case DATA:
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, v));
                break;
            default:
                return null;
        }
        changed();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                n = db.update("contacts", values, selection, args);
                break;
            case CONTACT_ID:
                n = db.update("contacts", values, and("_id = " + ContentUris.parseId(uri), selection), args);
                break;
            case DATA:
                n = db.update("data", values, "_id IN (SELECT _id FROM view_data" + where(selection) + ")", args);
                break;
            default:
                // data/# and other uris update nothing and give 0, whereas the platform also
                // updates a single data row by its id.
                return 0;
        }
        if (n > 0) changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        switch (MATCHER.match(uri)) {
            case CONTACT_ID:
            case CONTACT_LOOKUP:
                n = deleteContacts(db, contactsOf(uri), selection, args);
                break;
            case CONTACTS:
                n = deleteContacts(db, null, selection, args);
                break;
            case DATA:
                n = db.delete("data", "_id IN (SELECT _id FROM view_data" + where(selection) + ")", args);
                break;
            case DATA_ID:
                n = db.delete("data", and("_id = " + ContentUris.parseId(uri), selection), args);
                break;
            case PHONES:
                n = db.delete("data", "_id IN (SELECT _id FROM view_data WHERE mimetype = '" + PHONE + "'"
                        + (selection == null ? "" : " AND (" + selection + ")") + ")", args);
                break;
            default:
                return 0;
        }
        if (n > 0) changed();
        return n;
    }

    /** The contact _id condition of a contacts/<id> or contacts/lookup/<key>[/<id>] uri. */
    private static String contactsOf(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 2) return "_id = " + ContentUris.parseId(uri);
        if (s.size() == 4) return "_id = " + Long.parseLong(s.get(3));
        return "lookup = " + android.database.DatabaseUtils.sqlEscapeString(s.get(2));
    }

    private static int deleteContacts(SQLiteDatabase db, String idSelection, String selection, String[] args) {
        String where = and(idSelection, selection);
        db.delete("data", "contact_id IN (SELECT _id FROM contacts" + where(where) + ")", args);
        return db.delete("contacts", where, args);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
            case CONTACT_LOOKUP:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case EMAILS:
                return ContactsContract.CommonDataKinds.Email.CONTENT_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            default:
                return null;
        }
    }

    private static String where(String selection) {
        return selection == null || selection.isEmpty() ? "" : " WHERE " + selection;
    }
}
