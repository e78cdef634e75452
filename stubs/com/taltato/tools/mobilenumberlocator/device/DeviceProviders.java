// Stand-in for the phone's own contacts, call log and SMS providers (a device), which the host
// (Robolectric) does not have. One plain ContentProvider backed by an in-memory SQLite database;
// it serves each authority in AUTHORITIES. Register one instance per authority, e.g. in a test:
//     for (String authority : DeviceProviders.AUTHORITIES)
//         Robolectric.setupContentProvider(DeviceProviders.class, authority);
// and fill it through the ContentResolver with insert (Phone.CONTENT_URI, CallLog.Calls.CONTENT_URI,
// content://sms). Query honours projection, selection with arguments and sort order; delete and
// update honour selection with arguments.
//
// URIs and columns:
//   content://com.android.contacts/data/phones[/#] (Phone.CONTENT_URI), table phone: _id,
//     contact_id (defaults to _id), display_name, data1 (Phone.NUMBER), data2 (Phone.TYPE, default
//     2 = mobile), has_phone_number (default 1), version and data_version (default 1), lookup
//     (defaults to "lookup" + contact_id), photo_uri, number_key (the last 10 digits of data1).
//   .../data/phones/filter/TEXT (Phone.CONTENT_FILTER_URI): phone rows whose number ends with
//     TEXT's digits (at most its last 10), or whose display_name contains TEXT.
//   .../phone_lookup/NUMBER (PhoneLookup.CONTENT_FILTER_URI): _id (the contact id), number, type,
//     display_name, lookup, photo_uri of the phone rows whose last 10 digits equal NUMBER's.
//   .../contacts[/#] (Contacts.CONTENT_URI): _id (the contact id), display_name, lookup,
//     photo_uri, has_phone_number, one row per contact.
//   content://call_log/calls[/#] (CallLog.Calls.CONTENT_URI), table calls: _id, number, date
//     (defaults to now), duration (0), type (1 incoming, 2 outgoing, 3 missed; default 1), new (1),
//     name; sorted by date DESC unless a sort order is given.
//   content://sms[/#], table sms: _id, thread_id, address, person, date (defaults to now), read
//     (0), type (1 inbox, 2 sent; default 1), subject, body, locked (0); sorted by date DESC unless
//     a sort order is given.
package com.taltato.tools.mobilenumberlocator.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceProviders extends ContentProvider {

    public static final String SMS_AUTHORITY = "sms";
    public static final String[] AUTHORITIES = {ContactsContract.AUTHORITY, CallLog.AUTHORITY, SMS_AUTHORITY};

    private static final int PHONES = 1, PHONE_ID = 2, PHONE_FILTER = 3, PHONE_LOOKUP = 4,
            CONTACTS = 5, CONTACT_ID = 6, CALLS = 7, CALL_ID = 8, SMS = 9, SMS_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONE_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
        MATCHER.addURI(SMS_AUTHORITY, null, SMS);
        MATCHER.addURI(SMS_AUTHORITY, "#", SMS_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " display_name TEXT, data1 TEXT, data2 INTEGER DEFAULT 2, has_phone_number INTEGER DEFAULT 1,"
                        + " version INTEGER DEFAULT 1, data_version INTEGER DEFAULT 1, lookup TEXT, photo_uri TEXT,"
                        + " number_key TEXT)");
                db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, data1 AS number, data2 AS type,"
                        + " display_name, lookup, photo_uri, number_key FROM phone");
                db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup, photo_uri,"
                        + " MAX(has_phone_number) AS has_phone_number FROM phone GROUP BY contact_id");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER DEFAULT 0, type INTEGER DEFAULT 1, new INTEGER DEFAULT 1, name TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, subject TEXT,"
                        + " body TEXT, locked INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The last 10 digits of a number, or all its digits when it has fewer. */
    static String numberKey(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The table or view behind a URI; a condition of the URI itself goes into where and args. */
    private static String resolve(Uri uri, StringBuilder where, List<String> args) {
        int match = MATCHER.match(uri);
        switch (match) {
            case PHONE_ID:
            case CONTACT_ID:
            case CALL_ID:
            case SMS_ID:
                where.append("_id=?");
                args.add(uri.getLastPathSegment());
                break;
            case PHONE_FILTER:
                String text = uri.getLastPathSegment();
                where.append("display_name LIKE ?");
                args.add("%" + text + "%");
                if (!numberKey(text).isEmpty()) {
                    where.append(" OR number_key LIKE ?");
                    args.add("%" + numberKey(text));
                }
                break;
            case PHONE_LOOKUP:
                where.append("number_key=?");
                args.add(numberKey(uri.getLastPathSegment()));
                return "phone_lookup";
        }
        switch (match) {
            case PHONES:
            case PHONE_ID:
            case PHONE_FILTER:
                return "phone";
            case CONTACTS:
            case CONTACT_ID:
                return "contacts";
            case CALLS:
            case CALL_ID:
                return "calls";
            case SMS:
            case SMS_ID:
                return "sms";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The URI's own condition and the caller's selection, both required; args follow suit. */
    private static String combine(StringBuilder where, List<String> args, String selection, String[] selectionArgs) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (TextUtils.isEmpty(selection)) {
            return where.length() == 0 ? null : where.toString();
        }
        return where.length() == 0 ? selection : "(" + where + ") AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        String table = resolve(uri, where, args);
        if (sortOrder == null && (table.equals("calls") || table.equals("sms"))) {
            sortOrder = "date DESC";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection,
                combine(where, args, selection, selectionArgs), args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder where = new StringBuilder();
        String table = resolve(uri, where, new ArrayList<>());
        if (where.length() > 0 || table.equals("contacts")) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (table.equals("phone")) {
            row.put("number_key", numberKey(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        } else if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(table, null, row);
        if (table.equals("phone") && !row.containsKey("contact_id")) {
            db.execSQL("UPDATE phone SET contact_id=_id WHERE _id=?", new Object[]{id});
        }
        if (table.equals("phone") && !row.containsKey("lookup")) {
            db.execSQL("UPDATE phone SET lookup='lookup' || contact_id WHERE _id=?", new Object[]{id});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        String table = resolve(uri, where, args);
        int count = helper.getWritableDatabase().delete(table,
                combine(where, args, selection, selectionArgs), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        String table = resolve(uri, where, args);
        ContentValues row = new ContentValues(values);
        if (table.equals("phone") && row.containsKey(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
            row.put("number_key", numberKey(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }
        int count = helper.getWritableDatabase().update(table, row,
                combine(where, args, selection, selectionArgs), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Closes the database; for tests, as ContentProvider.shutdown() says. */
    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
