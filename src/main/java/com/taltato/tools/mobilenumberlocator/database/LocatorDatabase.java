/*
 * Keeps one shared SQLite handle on a prebuilt database, copied from a raw resource the first time
 * it is opened. The database holds prefix tables for mobile series, STD codes and ISD codes, plus
 * local copies of the device's contacts, call log and SMS. The sync and import methods read the
 * platform providers and resolve each number through PhoneInfo and a lookup chain: mobile series,
 * then STD code, then ISD code when no country was derived. They then insert one row per record.
 * Query methods either return open cursors for the caller to close or collect rows into sets and
 * maps keyed by _id. The query, insert and delete methods all use the database field, so
 * getInstance must have opened it first.
 */
package com.taltato.tools.mobilenumberlocator.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The tables and reference rows come from the bundled file. The helper's create and upgrade hooks
 * are empty, and openDatabase opens the file path directly instead of going through the helper.
 */
public class LocatorDatabase extends SQLiteOpenHelper {
	/**
	 * Shared by every caller of getInstance; it is created once and never replaced.
	 */
	private static LocatorDatabase instance;
	/**
	 * A stored call sync mark of 0 makes the first incremental sync ask for every call with date >
	 * 0.
	 */
	private static final Long defaultCallSyncTime = 0L;
	/**
	 * Same starting mark for SMS: the first incremental sync reads every message with date > 0.
	 */
	private static final Long defaultSmsSyncTime = 0L;
	
	/**
	 * Handle opened by openDatabase, not by the helper. It stays null if the first copy of the
	 * bundled file fails, and both close() and copyDatabase close it.
	 */
	private SQLiteDatabase database;
	private Context context;
	
	private LocatorDatabase(Context context) {
		// The file name here must match the one openDatabase and copyDatabase resolve with
		// getDatabasePath, since those methods do the actual opening.
		super(context, "statecode_database.db", null, 2);
		this.context = context;
	}
	
	/**
	 * One handle is shared by every caller: it is opened on the first call and again only after it
	 * was closed. The stored context is always the one from the first call.
	 */
	public static synchronized LocatorDatabase getInstance(Context context) {
		if (instance == null)
			instance = new LocatorDatabase(context);
		// Also reopens after close(), including the close that copyDatabase performs. It retries
		// the copy when an earlier attempt failed and left the handle null.
		if (instance.database == null || !instance.database.isOpen())
			instance.openDatabase();
		return instance;
	}

	/**
	 * Left empty because the tables arrive with the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { }

	/**
	 * Also empty, so no migration runs when the version changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/**
	 * Counts rows of the call table: 0 counts every call, and any other value matches the type
	 * column, e.g. 2 builds select * from call where type=2. The count comes from Cursor.getCount
	 * on a full select. Any failure is reported through AnalyticsHelper and yields 0.
	 */
	public int getCallCount(int callType) {
        String selectCount = null;
        if (callType == 0) {
            selectCount = String.format("select * from %s", "call");
        } else {
            selectCount = String.format("select * from %s where %s=%s", "call", "type", String.valueOf(callType));
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectCount, null);
            return (cursor != null) ? cursor.getCount() : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getCallCount failed, " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

	/**
	 * Reads the _id of each row into a set of Long values. It returns an empty set for zero rows,
	 * and null when the cursor is null, moveToFirst fails or reading throws. The cursor is closed
	 * whenever it exists, so callers hand it over and must not reuse it.
	 */
	private HashSet getCallLogIds(Cursor cursor) {
        HashSet ids = null;
        if (cursor == null) {
            if (cursor != null)
                cursor.close();
        } else {
            try {
                if (cursor.getCount() == 0) {
                    ids = new HashSet();
                } else if (cursor.moveToFirst()) {
                    ids = new HashSet();
                    do {
                        ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
                    } while(cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AnalyticsHelper.sendEvent(context, "getCallLogIdsFrom failed, error = " + ex.toString(), false);
                ids = null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return ids;
    }

	/**
	 * Substring search over code, district, city and state of the stdcode table, sorted by code. A
	 * null or empty constraint returns null instead of a cursor. The term is bound once per LIKE,
	 * and the caller closes the returned cursor.
	 */
	public Cursor searchStdCodes(String constraint) {
        if (constraint == null || constraint.isEmpty())
            return null;

        String like = "%" + constraint + "%";
        String searchQuery = String.format("select * from %s where (%s like ? or %s like ? or %s like ? or %s like ?)" +
                        "order by %s", "stdcode", "code", "district", "city", "state", "code");
        return database.rawQuery(searchQuery, new String[] {like, like, like, like});
    }

	/**
	 * Removes call rows by _id. The ids are joined into one list, e.g. {5, 9} gives delete from
	 * call where _id in (5,9). Each element must be a Long or the cast throws.
	 */
	public void deleteCallLogs(HashSet callIds) {
        if (callIds == null || callIds.isEmpty())
            return;

        String ids = "";
        Iterator i = callIds.iterator();
        while(i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty())
                ids = String.valueOf(id);
            else
                ids += "," + id;
        }
        String deleteQuery = String.format("delete from %s where %s in (%s)", "call", "_id", ids);
        database.execSQL(deleteQuery);
    }
	
	/**
	 * Maps contact._id to a ContactDetails holding the display name. A null or empty set selects
	 * every contact; otherwise the listed ids are left out.
	 */
	public HashMap getContactsNotIn(HashSet contactIds) {
        String selectQuery = null;
        if (contactIds == null || contactIds.isEmpty()) {
            selectQuery = String.format("select %s,%s,%s from %s", "_id", "display_name",
                    "number", "contact");
        } else {
            String ids = "";
            Iterator i = contactIds.iterator();
            while (i.hasNext()) {
                Long id = (Long) i.next();
                if (ids.isEmpty()) {
                    ids += id;
                } else {
                    ids += ", " + id;
                }
            }

            selectQuery = String.format("select %s,%s,%s from %s where %s not in (%s)", "_id", "display_name",
                    "number", "contact", "_id", ids);
        }

        // This same map is also returned after an exception, holding the rows read before the
        // failure. Null comes only from a missing cursor or a failed moveToFirst, and zero rows
        // give the empty map.
        HashMap idNameMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return idNameMap;

            if (!cursor.moveToFirst())
                return null;

            do {
                ContactDetails cInfo = new ContactDetails();
                cInfo.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
                // The stored phone number is put into the label field.
                cInfo.setLabel(cursor.getString(cursor.getColumnIndex("number")));
                idNameMap.put(cursor.getLong(cursor.getColumnIndex("_id")), cInfo);
            } while (cursor.moveToNext());

            return idNameMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getAllContactIds failed, error = " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return idNameMap;
    }

    /**
     * Same scheme as getCallCount on the sms table: 0 counts every message, another value filters
     * on type, and failures are reported and give 0.
     */
    public int getSmsCount(int smsType) {
        String selectQuery = null;
        if (smsType == 0) {
            selectQuery = String.format("select * from %s", "sms");
        } else {
            selectQuery = String.format("select * from %s where %s=%s", "sms", "type", String.valueOf(smsType));
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            return (cursor != null) ? cursor.getCount() : 0;
        } catch(Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getSmsCount failed, " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

	/**
	 * Runs one parameterised delete per address, so n addresses cost n statements. String.valueOf
	 * binds a null element as the text null.
	 */
	public void deleteSmsByAddress(HashSet smsAddresses) {
        if (smsAddresses == null || smsAddresses.isEmpty())
            return;

        Iterator i = smsAddresses.iterator();
        while(i.hasNext()) {
            String address = (String) i.next();
            String deleteQuery = String.format("delete from %s where %s=?", "sms", "address");
            database.execSQL(deleteQuery, new Object[] {String.valueOf(address)});
        }
    }
	
	/**
	 * Deletes contact rows whose _id is in the set; that _id is the Phone data-row id written by
	 * importContacts. For example, {3, 8} builds delete from contact where _id in (3, 8).
	 */
	public void deleteContacts(Set contactIds) {
        if (contactIds == null || contactIds.isEmpty())
            return;

        String ids = "";
        Iterator i = contactIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids = String.valueOf(id);
            } else {
                ids += ", " + id;
            }
        }
        String deleteQuery = String.format("delete from %s where %s in (%s)", "contact", "_id", ids);
        database.execSQL(deleteQuery);
    }

	/**
	 * Returns every row of the platform Phone data table, one per phone number, with the seven
	 * columns importContacts reads. The caller owns the cursor, and importContacts closes it. It
	 * uses the context passed in rather than the stored one.
	 */
	public Cursor queryPhoneContacts(Context context) {
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] phonesProjection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
        };
        return context.getContentResolver().query(phonesUri, phonesProjection, null, null, null);
    }

	/**
	 * Inserts one contact row per Phone row. Returns false for a null cursor or a failed
	 * moveToFirst, and true for zero rows or after the loop. Insert failures are not caught and
	 * reach the caller, while the finally block still closes the cursor.
	 */
	public boolean importContacts(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.getCount() == 0) {
                return true;
            }
            if (!cursor.moveToFirst()) {
                return false;
            }

            // One PhoneInfo serves every row; setNumber is called on it before each lookup.
            PhoneInfo phoneInfo = new PhoneInfo();
            do {
                // The name goes through PhoneTextUtils.lettersOnly and then loses its double
                // quotes. An empty result falls back to the platform's unknown-name string.
                String displayName = PhoneTextUtils.lettersOnly(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                if (displayName == null || displayName.isEmpty()) {
                    displayName = context.getString(android.R.string.unknownName);
                } else {
                    displayName = displayName.replaceAll("\"", "");
                }

                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows without a number are skipped. Inside a do-while, continue jumps to the
                // moveToNext condition, so the loop goes on with the next row.
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    continue;
                }

                phoneInfo.setNumber(phoneNumber);
                // The lookup runs only when PhoneInfo derived a prefix from the number. The ISD
                // fallback is enabled only when it derived no country.
                if (phoneInfo.getPrefix() != null && !phoneInfo.getPrefix().isEmpty()) {
                    fillNumberInfo(phoneInfo.getPrefix(), (phoneInfo.getCountry().isEmpty()), phoneInfo);
                }

                // Column mapping: region is stored as capital, city as mobile_number_type, type as
                // number_type and state as telecom_circle. Both sync methods use the same mapping.
                String country = phoneInfo.getCountry();
                String capital = phoneInfo.getRegion();
                String mobileNumberType = phoneInfo.getCity();
                String numberType = phoneInfo.getType();
                String operator = phoneInfo.getOperator();
                String circle = phoneInfo.getState();
                // The Phone data-row _ID is stored as contact._id.
                Long phoneRowId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                Long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
				String lookupUriStr = lookupUri != null ? lookupUri.toString() : null;
				// The photo URI is the contacts content URI with contactId appended. It is stored
				// as text next to the lookup URI.
				Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				String photoUriStr = photoUri != null ? photoUri.toString() : null;
                // Fifteen columns and fifteen placeholders; the value array below must list its
                // values in exactly this column order.
                String insertQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values" +
                                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        "contact", "data_version", "display_name", "has_phone_number", "number",
                        "_id", "country", "capital", "mobile_number_type", "number_type",
                        "operator", "telecom_circle", "contact_id", "lookup", "lookup_uri", "photo_uri");

                // String.valueOf stores any null field as the four-letter text null rather than
                // SQL NULL, so later LIKE searches and comparisons see that text.
                database.execSQL(insertQuery, new Object[] {
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION)),
                        String.valueOf(displayName),
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)),
                        String.valueOf(phoneNumber), phoneRowId, String.valueOf(country), String.valueOf(capital),
                        String.valueOf(mobileNumberType), String.valueOf(numberType), String.valueOf(operator),
                        String.valueOf(circle), contactId, String.valueOf(lookupKey), String.valueOf(lookupUriStr),
                        String.valueOf(photoUriStr)});
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

	/**
	 * Fills phoneInfo from the lookup tables for the given prefix, with isLandLine enabling the
	 * ISD fallback. It throws IllegalArgumentException for a null or empty prefix or a null
	 * phoneInfo. Failures inside the lookup are only printed and the error text is dropped, so
	 * callers can tell a miss only by which fields were set.
	 */
	public void fillNumberInfo(String prefix, boolean isLandLine, PhoneInfo phoneInfo) {
        if (prefix == null || prefix.isEmpty() || phoneInfo == null)
            throw new IllegalArgumentException("number or phonnumber is null");

        try {
            lookupNumber(database, prefix, isLandLine, phoneInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Returns null once a table matched; otherwise it returns the message of the last failed
	 * lookup. The ISD table is tried only when both location lookups miss and isLandLine is true.
	 */
	private String lookupNumber(SQLiteDatabase db, String prefix, boolean isLandLine, PhoneInfo phoneInfo) {
        String error = lookupLocation(db, prefix, phoneInfo);
        if (isLandLine && (error != null)) {
            error = lookupIsdCode(db, prefix, phoneInfo);
        }
        return error;
    }

	/**
	 * Mobile series are tried before STD codes. The STD lookup runs only when the mobile lookup
	 * returned an error.
	 */
	private String lookupLocation(SQLiteDatabase db, String prefix, PhoneInfo phoneInfo) {
        String error = lookupMscCode(db, prefix, phoneInfo);
        if (error != null) {
            error = lookupStdCode(db, prefix, phoneInfo);
        }
        return error;
    }

	/**
	 * Finds msccodes rows whose series is a leading part of prefix. In String.format %% becomes a
	 * single %, so the clause reads ? LIKE (series || '%'). Rows with an empty or NULL circle are
	 * left out, because length(NULL) != 0 is not true. The descending sort puts the longest match
	 * first: for prefix 98765, series 9876 and 98 both match and 9876 is used, since only the
	 * first row is read.
	 */
	private String lookupMscCode(SQLiteDatabase db, String prefix, PhoneInfo phoneInfo) {
        String errorStr = null;
        if (db == null) {
            errorStr = "db is null";
        } else {
            String selectQuery = String.format("SELECT * FROM %s WHERE length(%s) != 0 AND ? LIKE (%s || '%%') ORDER BY %s DESC",
                    "msccodes", "circle", "series", "series");

            Cursor cursor = db.rawQuery(selectQuery, new String[] {prefix});
            try {
                // Zero rows and a failed moveToFirst both count as a miss, and the query text is
                // returned as the error.
                if ((cursor == null) || (cursor.getCount() == 0) || (!cursor.moveToFirst())) {
                    errorStr = String.format("no results found for %s", selectQuery);
                } else {
                    fillMobileInfo(cursor, phoneInfo);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return errorStr;
    }

	/**
	 * Finds stdcode rows whose code starts prefix, as lookupMscCode does, but sorted ascending, so
	 * the shortest match wins. For prefix 11234, codes 11 and 112 both match and 11 is used.
	 */
	private String lookupStdCode(SQLiteDatabase db, String prefix, PhoneInfo phoneInfo) {
        String errorStr = null;
        String selectQuery = String.format("SELECT * FROM %s WHERE ? LIKE (%s || '%%') ORDER BY %s", "stdcode",
                "code", "code");

        Cursor cursor = db.rawQuery(selectQuery, new String[] {prefix});
        try {
            if ((cursor == null) || (cursor.getCount() == 0) || (!cursor.moveToFirst())) {
                errorStr = String.format("no results found for %s", selectQuery);
            } else {
                fillLandlineInfo(cursor, phoneInfo);
                // The code is read as a number, so this text holds that number's digits. The digit
                // of prefix right after them picks the operator.
                String stdCodeStr = String.valueOf(cursor.getLong(cursor.getColumnIndex("code")));
                try {
                    // Example: code 11 and prefix 11234 give substring 234 and digit 2. When
                    // prefix is no longer than the code, this throws
                    // StringIndexOutOfBoundsException, which the catch below takes, and the
                    // operator is left unchanged. Digits other than 2, 3, 4 and 6 also leave it
                    // unchanged.
                    char circleChar = (prefix.substring(stdCodeStr.length())).charAt(0);
                    if (circleChar == '2') {
                        phoneInfo.setOperator("BSNL");
                    } else if (circleChar == '3') {
                        phoneInfo.setOperator("Reliance Infocomm");
                    } else if (circleChar == '4') {
                        phoneInfo.setOperator("AirTel");
                    } else if (circleChar == '6') {
                        phoneInfo.setOperator("MTNL");
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return errorStr;
    }

	/**
	 * Finds isdcode rows whose code starts prefix. The descending sort puts the longest match
	 * first, and country and capital are copied from that row.
	 */
	private String lookupIsdCode(SQLiteDatabase db, String prefix, PhoneInfo phoneInfo) {
        String errorStr = null;
        String selectQuery = String.format("SELECT * FROM %s WHERE ? LIKE (%s || '%%') ORDER BY %s DESC", "isdcode",
                "isdcode", "isdcode");

        Cursor cursor = db.rawQuery(selectQuery, new String[] {prefix});
        try {
            if ((cursor == null) || (cursor.getCount() == 0) || (!cursor.moveToFirst())) {
                errorStr = String.format("no results found for %s", selectQuery);
            } else {
                fillIsdInfo(cursor, phoneInfo);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return errorStr;
    }

	/**
	 * Sets fixed country and region texts, then builds the state line from the row: city, then
	 * district when it differs from city, then state. City A, district B and state C give "A, B,
	 * C"; a district equal to the city gives "A, C".
	 */
	private void fillLandlineInfo(Cursor cursor, PhoneInfo phoneInfo) {
        phoneInfo.setCountry("India");
        phoneInfo.setRegion("New Delhi");
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String district = cursor.getString(cursor.getColumnIndex("district"));
        String state = city;
        if (!city.equals(district)) {
            state += (", " + district);
        }
        state += (", " + cursor.getString(cursor.getColumnIndex("state")));
        phoneInfo.setState(state);
        phoneInfo.setType("LANDLINE");
    }

	/**
	 * Only country and region change; operator, city, state and type keep whatever values
	 * phoneInfo already held.
	 */
	private void fillIsdInfo(Cursor cursor, PhoneInfo phoneInfo) {
        phoneInfo.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        phoneInfo.setRegion(cursor.getString(cursor.getColumnIndex("capital")));
    }

    /**
     * The operators column becomes the operator, gsmcdma the city and telecomcircle the state. The
     * gsmcdma value therefore ends up in the mobile_number_type column of the mirror tables.
     */
    private void fillMobileInfo(Cursor cursor, PhoneInfo phoneInfo) {
        phoneInfo.setCountry("India");
        phoneInfo.setRegion("New Delhi");
        phoneInfo.setOperator(cursor.getString(cursor.getColumnIndex("operators")));
        phoneInfo.setCity(cursor.getString(cursor.getColumnIndex("gsmcdma")));
        phoneInfo.setState(cursor.getString(cursor.getColumnIndex("telecomcircle")));
        phoneInfo.setType("MOBILE");
    }

	/**
	 * Copies SMS provider rows with a date greater than the stored mark into the sms table, or
	 * every row when fullSync is true, adding location fields from the lookup chain. The largest
	 * date seen is saved as the new mark only after the loop finishes. Zero rows or any exception
	 * leave the mark unchanged, so the next incremental sync reads the same range again.
	 */
	public void syncSmsLog(boolean fullSync) {
        PreferenceStore prefs = new PreferenceStore(context);
        Long smsSyncTill = prefs.getLong("PREF_SYNCED_SMS_TILL", defaultSmsSyncTime);

        Long syncFrom = 0L;
        if (!fullSync)
            syncFrom = smsSyncTill;

        Uri smsUri = Uri.parse("content://sms/");
        String[] smsProjection = new String[] {
                "_id",
                "address",
                "body",
                "date",
                "locked",
                "read",
                "subject",
                "type",
        };
        String selection = "date>?";
        String[] selectionArgs = new String[] {String.valueOf(syncFrom)};
        Cursor cursor = context.getContentResolver().query(smsUri, smsProjection, selection, selectionArgs, null);

        try {
            // A null cursor is turned into an exception so that the catch block reports it like
            // any other failure.
            if (cursor == null)
                throw new RuntimeException("syncSms: cursor is null");

            if (cursor.getCount() > 0) {
                if (!cursor.moveToFirst())
                    throw new RuntimeException("syncSms: !cursor.moveToFirst()");

                PhoneInfo phoneInfo = new PhoneInfo();
                // Example: rows dated 100, 250 and 180 leave dateTill at 250, and the next
                // incremental run asks for date>250.
                Long dateTill = 0L;
                ContactDetails contactDetails = new ContactDetails();
                do {
                    Long date = cursor.getLong(cursor.getColumnIndex("date"));
                    // Updated before the address check, so rows skipped for an empty address still
                    // move the mark forward.
                    if (date > dateTill)
                        dateTill = date;

                    // Double quotes are removed from body and subject. A null body or subject
                    // stays null until String.valueOf stores it as the text null.
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    if (body != null && !body.isEmpty()) {
                        body = body.replaceAll("\"", "");
                    }
                    String subject = cursor.getString(cursor.getColumnIndex("subject"));
                    if (subject != null && !subject.isEmpty()) {
                        subject = subject.replaceAll("\"", "");
                    }

                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    if (address == null || address.isEmpty()) {
                        continue;
                    }
                    // reset clears the previous message's result before loadDetails looks up the
                    // contact for this address.
                    contactDetails.reset();
                    ContactDetails.loadDetails(context, address, contactDetails);

                    phoneInfo.setNumber(address);
                    if (phoneInfo.getPrefix() != null && !phoneInfo.getPrefix().isEmpty()) {
                        fillNumberInfo(phoneInfo.getPrefix(), (phoneInfo.getCountry().isEmpty()), phoneInfo);
                    }

                    String country = phoneInfo.getCountry();
                    String capital = phoneInfo.getRegion();
                    String mobileNumberType = phoneInfo.getCity();
                    String numberType = phoneInfo.getType();
                    String operator = phoneInfo.getOperator();
                    String circle = phoneInfo.getState();

                    // Here capital comes before country, unlike the contact insert; the value
                    // array follows this order.
                    String insertQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)" +
                                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            "sms", "_id", "address", "body", "date", "locked",
                            "read", "subject", "type", "capital", "country",
                            "mobile_number_type", "number_type", "operator", "telecom_circle", "contact_id");

                    database.execSQL(insertQuery, new Object[] {
                            cursor.getLong(cursor.getColumnIndex("_id")),
                            String.valueOf(address), String.valueOf(body),
                            cursor.getLong(cursor.getColumnIndex("date")),
                            cursor.getInt(cursor.getColumnIndex("locked")),
                            cursor.getInt(cursor.getColumnIndex("read")),
                            String.valueOf(subject),
                            cursor.getInt(cursor.getColumnIndex("type")),
                            String.valueOf(capital), String.valueOf(country), String.valueOf(mobileNumberType),
                            String.valueOf(numberType), String.valueOf(operator), String.valueOf(circle),
                            contactDetails.getContactId()});
                } while (cursor.moveToNext());

                prefs.putLong("PREF_SYNCED_SMS_TILL", dateTill);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "syncSms failed: " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

	/**
	 * Sets contact_id on every sms row with this address. The id is written into the SQL as a
	 * number, and the address is bound as a parameter. A null or empty address, or a contactId
	 * that is null or not positive, does nothing.
	 */
	public void linkSmsToContact(String address, Long contactId) {
        if (address == null || address.isEmpty() || contactId == null || contactId <= 0)
            return;

        String updateQuery = String.format("update %s set %s=%s where %s=?", "sms", "contact_id", String.valueOf(contactId), "address");
        database.execSQL(updateQuery, new Object[] {address});
    }

	/**
	 * Substring search over eight contact columns, with the term bound once per LIKE and results
	 * sorted by display name without regard to case. A null or empty constraint returns all
	 * contacts instead.
	 */
	public Cursor searchContacts(String constraint) {
        if (constraint == null || constraint.isEmpty())
            return getAllContacts();

        String like = "%" + constraint + "%";
        String searchQuery = String.format("select * from %s where(%s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ?) order by %s collate nocase",
                "contact", "display_name", "number", "country", "capital",
                "telecom_circle", "operator", "number_type", "mobile_number_type",
                "display_name");
        return database.rawQuery(searchQuery, new String[] {like, like, like, like, like, like, like, like});
    }

	/**
	 * Every contact, sorted by display name without regard to case; the caller closes the cursor.
	 */
	public Cursor getAllContacts() {
        String selectQuery = String.format("select * from %s order by %s collate nocase", "contact", "display_name");
        return database.rawQuery(selectQuery, null);
    }

	/**
	 * Joins sms to contact on contact_id and groups by address, so each address gives one row.
	 * That row carries number_of_times as its message count, plus the contact's name and URIs. A
	 * match on the contact name or on any of seven sms columns keeps the group, and an empty
	 * constraint falls back to all messages.
	 */
	public Cursor searchSms(String constraint) {
        String searchQuery = null;
        if (constraint == null || constraint.isEmpty()) {
            return getSmsByType(0);
        }

        String sortColumn = "date";
        String like = "%" + constraint + "%";
        // Outside the count, SQLite takes the a.* values from one row of each group.
        searchQuery = String.format("select a.*,b.%s,b.%s,b.%s,count(a.%s) as %s from %s a left join %s b on a.%s=b.%s" +
                        " where (b.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ?" +
                        " OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ?) group by a.%s order by %s desc", "display_name", "lookup_uri",
                "photo_uri", "_id", "number_of_times", "sms", "contact", "contact_id", "contact_id", "display_name",
                "address", "country", "capital", "telecom_circle",
                "operator", "number_type", "mobile_number_type", "address", sortColumn);

        return database.rawQuery(searchQuery, new String[] {like, like, like, like, like, like, like, like});
    }

	/**
	 * Lists sms rows grouped by address, with the contact's name and URIs and the message count
	 * per address. Type 0 lists every type; another value filters in a subquery first. sortBy and
	 * sortOrder are pasted into the SQL with defaults date and desc, so they must be a column name
	 * and a direction. A non-null limit is appended: querySms(1, null, null, 20) ends in order by
	 * date desc limit 20.
	 */
	public Cursor querySms(int smsType, String sortBy, String sortOrder, Integer limit) {
        String searchQuery = null;
        String sortColumn = "date";
        if (smsType == 0) {
            searchQuery = String.format("select a.*,b.%s,b.%s,b.%s,count(a.%s) as %s from %s a left join %s b on a.%s=b.%s group by a.%s " +
                            "order by %s %s", "display_name", "lookup_uri", "photo_uri", "_id", "number_of_times",
                    "sms", "contact", "contact_id", "contact_id", "address", (sortBy == null || sortBy.isEmpty())
                            ? sortColumn : sortBy, (sortOrder == null || sortOrder.isEmpty()) ? "desc" : sortOrder);
        } else {
            searchQuery = String.format("select a.*,%s,%s,%s,count(a.%s) as %s from" +
                            " (select * from %s where %s=%s) a left join (select %s,%s,%s,%s from %s) b on a.%s=b.%s group by a.%s order by %s %s",
                    "lookup_uri", "photo_uri", "display_name", "_id", "number_of_times", "sms", "type",
                    String.valueOf(smsType), "contact_id", "lookup_uri", "photo_uri", "display_name", "contact", "contact_id",
                    "contact_id", "address", (sortBy == null || sortBy.isEmpty()) ? sortColumn : sortBy,
                    (sortOrder == null || sortOrder.isEmpty()) ? "desc" : sortOrder);
        }

        if (limit != null)
            searchQuery += (" limit " + limit);
        return database.rawQuery(searchQuery, null);
    }

	/**
	 * Copies call log rows newer than the stored mark into the call table, or all rows when
	 * fullSync is true, following the same steps as syncSmsLog. The mark advances only after a
	 * complete loop. Empty numbers are skipped but still count toward the mark, and failures are
	 * reported through AnalyticsHelper.
	 */
	public void syncCallLog(boolean fullSync) {
        PreferenceStore prefs = new PreferenceStore(context);
        Long callSyncTill = prefs.getLong("PREF_SYNCED_CALL_TILL", defaultCallSyncTime);

        Long syncFrom = 0L;
        if (!fullSync)
            syncFrom = callSyncTill;

        Uri callLogsUri = CallLog.Calls.CONTENT_URI;
        String[] callLogsProjection = {
                CallLog.Calls._ID,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.NUMBER,
                CallLog.Calls.NEW,
                CallLog.Calls.TYPE,
        };
        String selection = CallLog.Calls.DATE + ">?";
        String[] selectionArgs = new String[] {String.valueOf(syncFrom)};
        Cursor cursor = context.getContentResolver().query(callLogsUri, callLogsProjection, selection, selectionArgs, null);

        try {
            if (cursor == null)
                throw new RuntimeException("syncCalls: cursor is null");

            if (cursor.getCount() > 0) {
                if (!cursor.moveToFirst())
                    throw new RuntimeException("syncCalls: !cursor.moveToFirst()");

                ContactDetails contactDetails = new ContactDetails();
                PhoneInfo phoneInfo = new PhoneInfo();
                Long dateTill = 0L;
                do {
                    Long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                    if (date > dateTill)
                        dateTill = date;

                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    if (number == null || number.isEmpty()) {
                        continue;
                    }
                    contactDetails.reset();
                    ContactDetails.loadDetails(context, number, contactDetails);

                    // The contact id is read right after loadDetails fills the freshly reset
                    // ContactDetails, before the PhoneInfo lookup.
                    Long contactId = contactDetails.getContactId();
                    phoneInfo.setNumber(number);
                    if (phoneInfo.getPrefix() != null && !phoneInfo.getPrefix().isEmpty()) {
                        fillNumberInfo(phoneInfo.getPrefix(), (phoneInfo.getCountry().isEmpty()), phoneInfo);
                    }

                    String country = phoneInfo.getCountry();
                    String capital = phoneInfo.getRegion();
                    String mobileNumberType = phoneInfo.getCity();
                    String numberType = phoneInfo.getType();
                    String operator = phoneInfo.getOperator();
                    String circle = phoneInfo.getState();

                    // Thirteen columns and placeholders; the stored date is the same value that
                    // feeds the mark.
                    String insertQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values" +
                                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            "call", "_id", "date", "duration", "number", "new", "type", "country",
                            "capital", "mobile_number_type", "number_type", "operator", "telecom_circle", "contact_id");

                    database.execSQL(insertQuery, new Object[] {
                            cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID)),
                            date,
                            cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)), String.valueOf(number),
                            cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW)),
                            cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)),
                            String.valueOf(country), String.valueOf(capital), String.valueOf(mobileNumberType),
                            String.valueOf(numberType), String.valueOf(operator), String.valueOf(circle), contactId});
                } while (cursor.moveToNext());

                prefs.putLong("PREF_SYNCED_CALL_TILL", dateTill);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "syncCalls failed: " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

	/**
	 * callType is used only when text is empty; a non-empty text searches calls of every type.
	 * Results are grouped by number with number_of_times as the call count, matched on the contact
	 * name or seven call columns, and sorted by date, newest first.
	 */
	public Cursor searchCallLogs(int callType, String text) {
        String searchQuery = null;
        if (text == null || text.isEmpty()) {
            return getCallLogsByType(callType);
        }

        String sortColumn = "date";
        String like = "%" + text + "%";
        searchQuery = String.format("select a.*,b.%s,b.%s,b.%s,count(a.%s) as %s from %s a left join %s b on a.%s=b.%s" +
                        " where (b.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ?" +
                        " OR a.%s LIKE ? OR a.%s LIKE ? OR a.%s LIKE ?) group by a.%s order by %s desc", "display_name", "lookup_uri",
                "photo_uri", "_id", "number_of_times", "call", "contact", "contact_id", "contact_id", "display_name",
                "number", "country", "capital", "telecom_circle",
                "operator", "number_type", "mobile_number_type", "number", sortColumn);

        return database.rawQuery(searchQuery, new String[] {like, like, like, like, like, like, like, like});
    }

	/**
	 * Call counterpart of querySms: rows are grouped by number, and type 0 lists every type.
	 * sortBy and sortOrder are pasted into the SQL with defaults date and desc, and an optional
	 * limit is appended.
	 */
	public Cursor queryCallLogs(int callType, String sortBy, String sortOrder, Integer limit) {
		String searchQuery = null;
		String sortColumn = "date";
        if (callType == 0) {
			searchQuery = String.format("select a.*,b.%s,b.%s,b.%s,count(a.%s) as %s from %s a left join %s b on a.%s=b.%s group by a.%s " +
					"order by %s %s", "display_name", "lookup_uri", "photo_uri", "_id", "number_of_times",
					"call", "contact", "contact_id", "contact_id", "number", (sortBy == null || sortBy.isEmpty())
					? sortColumn : sortBy, (sortOrder == null || sortOrder.isEmpty()) ? "desc" : sortOrder);
        } else {
			searchQuery = String.format("select a.*,%s,%s,%s,count(a.%s) as %s from" +
			" (select * from %s where %s=%s) a left join (select %s,%s,%s,%s from %s) b on a.%s=b.%s group by a.%s order by %s %s",
					"lookup_uri", "photo_uri", "display_name", "_id", "number_of_times", "call", "type",
					String.valueOf(callType), "contact_id", "lookup_uri", "photo_uri", "display_name", "contact", "contact_id",
					"contact_id", "number", (sortBy == null || sortBy.isEmpty()) ? sortColumn : sortBy,
					(sortOrder == null || sortOrder.isEmpty()) ? "desc" : sortOrder);
		}

		if (limit != null)
			searchQuery += (" limit " + limit);
		return database.rawQuery(searchQuery, null);
	}

	/**
	 * Takes the defaults of queryCallLogs: sorted by date, newest first, with no limit.
	 */
	public Cursor getCallLogsByType(int callType) {
        return queryCallLogs(callType, null, null, null);
	}

	/**
	 * Takes the defaults of querySms: sorted by date, newest first, with no limit.
	 */
	public Cursor getSmsByType(int type) {
		return querySms(type, null, null, null);
	}

    /**
     * Substring search over isdcode, capital and country, sorted by code. A null or empty
     * constraint returns null.
     */
    public Cursor searchIsdCodes(String constraint) {
        if (constraint == null || constraint.isEmpty())
            return null;

        String like = "%" + constraint + "%";
        String searchQuery = String.format("select * from %s where (%s like ? OR %s like ? OR %s like ?) order by %s",
                "isdcode", "isdcode", "capital", "country", "isdcode");
        return database.rawQuery(searchQuery, new String[] {like, like, like});
    }

    public Cursor getAllIsdCodes() {
        String selectQuery = String.format("select * from %s order by %s", "isdcode", "isdcode");
        return database.rawQuery(selectQuery, null);
    }

    /**
     * Returns the ids of every call that shares the number of call callId, that call included. If
     * calls 7, 12 and 30 have the same number, callId 7 gives {7, 12, 30}. An id that is not found
     * gives an empty set; a null or non-positive callId gives null.
     */
    public HashSet getCallNumbersById(Long callId) {
        if (callId == null || callId <= 0)
            return null;

        String selectQuery = String.format("select %s from %s where %s in (select %s from %s where %s=%s)",
                "_id", "call", "number", "number", "call", "_id", String.valueOf(callId));

        Cursor cursor = database.rawQuery(selectQuery, null);
        HashSet callIds = getCallLogIds(cursor);
        return callIds;
    }

    /**
     * Writes contactId into contact_id of the call row whose _id equals callId. A callId of 0 or a
     * non-positive contactId does nothing.
     */
    public void linkCallToContact(Long callId, Long contactId) {
        if (callId == null || callId == 0 || contactId == null || contactId <= 0)
            return;

        String updateQuery = String.format("update %s set %s=%s where %s='%s'", "call", "contact_id", String.valueOf(contactId), "_id", String.valueOf(callId));
        database.execSQL(updateQuery);
    }

    /**
     * Ids of stdcode rows outside the given set. A null or empty set returns null rather than
     * every id. Zero remaining rows give an empty set, and failures give null.
     */
    public HashSet getStdCodesExcluding(HashSet stdCodeIds) {
        if (stdCodeIds == null || stdCodeIds.isEmpty())
            return null;

        String ids = "";
        Iterator i = stdCodeIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ("," + id);
            }
        }

        String selectQuery = String.format("select %s from %s where %s not in (%s)", "_id", "stdcode", "_id", ids);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return new HashSet();

            if (!cursor.moveToFirst())
                return null;

            HashSet stdCodeIdSet = new HashSet();
            do {
                stdCodeIdSet.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());

            return stdCodeIdSet;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getSTDCodesNotIn failed, " + ex.toString(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same contract as getStdCodesExcluding, for the isdcode table.
     */
    public HashSet getIsdIdsExcluding(HashSet isdCodeIds) {
        if (isdCodeIds == null || isdCodeIds.isEmpty())
            return null;

        String ids = "";
        Iterator i = isdCodeIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ("," + id);
            }
        }

        String selectQuery = String.format("select %s from %s where %s not in (%s)", "_id", "isdcode", "_id", ids);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return new HashSet();

            if (!cursor.moveToFirst())
                return null;

            HashSet isdCodeIdSet = new HashSet();
            do {
                isdCodeIdSet.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());

            return isdCodeIdSet;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getAllISDCodesNotIn failed, " + ex.toString(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps isdcode._id to a PhoneInfo holding that row's prefix, region and country. The
     * column-count check does not catch zero rows; those return null through the failed
     * moveToFirst. After an exception the map is returned with the rows read so far.
     */
    public HashMap getIsdCodeDetails(HashSet rowIds) {
        if (rowIds == null || rowIds.isEmpty())
            return null;

        String ids = "";
        Iterator i = rowIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ("," + id);
            }
        }

        String selectQuery = String.format("select * from %s where %s in (%s)", "isdcode", "_id", ids);
        Cursor cursor = null;
        HashMap isdInfoMap = new HashMap();
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getColumnCount() == 0)
                return null;

            if (!cursor.moveToFirst())
                return null;

            do {
                PhoneInfo phoneInfo = new PhoneInfo();
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                phoneInfo.setPrefix(cursor.getString(cursor.getColumnIndex("isdcode")));
                phoneInfo.setRegion(cursor.getString(cursor.getColumnIndex("capital")));
                phoneInfo.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                isdInfoMap.put(id, phoneInfo);
            } while (cursor.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getISDCodeDetails failed, " + ex.toString(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isdInfoMap;
    }

    public Cursor getAllStdCodes() {
        String selectQuery = String.format("select * from %s order by %s", "stdcode", "code");
        return database.rawQuery(selectQuery, null);
    }

    /**
     * Maps stdcode._id to a PhoneInfo whose fields carry other data here: code goes to prefix,
     * district to carrier, city to operatorCircle and state to label. Zero rows or any failure
     * return null.
     */
    public HashMap getStdCodeDetails(HashSet rowIds) {
        if (rowIds == null || rowIds.isEmpty())
            return null;

        String ids = "";
        Iterator i = rowIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ("," + id);
            }
        }

        String selectQuery = String.format("select * from %s where %s in (%s)", "stdcode", "_id", ids);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if ((cursor == null) || (cursor.getCount() == 0) || (!cursor.moveToFirst())) {
                return null;
            }

            HashMap stdIdInfoMap = new HashMap();
            do {
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                PhoneInfo phoneInfo = new PhoneInfo();
                phoneInfo.setPrefix(cursor.getString(cursor.getColumnIndex("code")));
                phoneInfo.setCarrier(cursor.getString(cursor.getColumnIndex("district")));
                phoneInfo.setOperatorCircle(cursor.getString(cursor.getColumnIndex("city")));
                phoneInfo.setLabel(cursor.getString(cursor.getColumnIndex("state")));
                stdIdInfoMap.put(id, phoneInfo);
            } while (cursor.moveToNext());

            return stdIdInfoMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getSTDCodeDetails failed, " + ex.toString(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps number to call _id for calls whose contact_id is 0. When several calls share a number,
     * each later row replaces the earlier id, so one id per number remains. No rows gives null,
     * not an empty map.
     */
    public HashMap getUnlinkedCallNumbers() {
        String selectQuery = String.format("select %s,%s from %s where %s=%s", "_id", "number", "call", "contact_id",
                String.valueOf(0));
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return null;

            if (!cursor.moveToFirst())
                return null;

            HashMap callIdNumberMap = new HashMap();
            do {
                callIdNumberMap.put(cursor.getString(cursor.getColumnIndex("number")),
                        cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());

            return callIdNumberMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getNumbersFromCallLogs failed, error = " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Call ids not in the set; a null or empty set selects every call id. Both paths hand the
     * cursor to getCallLogIds, which closes it and turns zero rows into an empty set.
     */
    public HashSet getCallIdsExcluding(HashSet callIds) {
        String selectQuery = null;
        if (callIds == null || callIds.isEmpty()) {
            selectQuery = String.format("select %s from %s", "_id", "call");
            Cursor cursor = database.rawQuery(selectQuery, null);
            return getCallLogIds(cursor);
        }

        String ids = "";
        Iterator i = callIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ("," + id);
            }
        }

        selectQuery = String.format("select %s from %s where %s not in (%s)", "_id", "call", "_id", ids);
        Cursor cursor = database.rawQuery(selectQuery, null);
        return getCallLogIds(cursor);
    }

    /**
     * Maps address to sms _id for messages with contact_id 0. A repeated address keeps the id of
     * the last row read, and no rows gives null.
     */
    public HashMap getUnlinkedSmsAddresses() {
        String selectQuery = String.format("select %s,%s from %s where %s=%s", "_id", "address", "sms", "contact_id",
                String.valueOf(0));
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return null;

            if (!cursor.moveToFirst())
                return null;

            HashMap smsAddrIdMap = new HashMap();
            do {
                smsAddrIdMap.put(cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());

            return smsAddrIdMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getNumbersFromCallLogs failed, error = " + ex.toString(), true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Distinct addresses of sms rows outside the given set, with each excluded address bound to
     * its own placeholder. For example, {a, b} gives not in (?,?) with arguments a and b. A null
     * or empty set returns null. Rows whose address is NULL are not returned, since NULL not in
     * (...) is not true.
     */
    public HashSet getSmsAddressesExcluding(HashSet addresses) {
        String selectQuery = null;
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }

        String addrs = "";
        String[] addrArgs = new String[addresses.size()];
        int argIndex = 0;
        Iterator i = addresses.iterator();
        while (i.hasNext()) {
            String address = (String) i.next();
            addrArgs[argIndex++] = String.valueOf(address);
            if (!addrs.isEmpty()) {
                addrs = addrs + ",?";
            } else {
                addrs = "?";
            }
        }

        selectQuery = String.format("select %s from %s where %s not in (%s)", "address", "sms", "address", addrs);
        Cursor cursor = database.rawQuery(selectQuery, addrArgs);
        HashSet addrSet = getAddresses(cursor);
        return addrSet;
    }

    /**
     * Address counterpart of getCallLogIds. It returns an empty set for zero rows, and null for a
     * null cursor, a failed moveToFirst or an exception. The cursor is closed whenever it exists.
     */
    private HashSet getAddresses(Cursor cursor) {
        HashSet addresses = null;
        if (cursor == null) {
            if (cursor != null)
                cursor.close();
        } else {
            try {
                if (cursor.getCount() == 0) {
                    addresses = new HashSet();
                } else if (cursor.moveToFirst()) {
                    addresses = new HashSet();
                    do {
                        addresses.add(cursor.getString(cursor.getColumnIndex("address")));
                    } while(cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AnalyticsHelper.sendEvent(context, "getAddressesFrom failed, error = " + ex.toString(), false);
                addresses = null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return addresses;
    }

    /**
     * Maps contact._id to a ContactDetails holding the name, the number in its label, the id and
     * the lookup key. A null or empty set, no matching rows or any failure returns null.
     */
    public HashMap getContactsByIds(HashSet contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return null;
        }

        String ids = "";
        Iterator i = contactIds.iterator();
        while (i.hasNext()) {
            Long id = (Long) i.next();
            if (ids.isEmpty()) {
                ids += id;
            } else {
                ids += ", " + id;
            }
        }

        String selectQuery = String.format("select * from %s where %s in (%s)", "contact", "_id", ids);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                return null;
            }

            HashMap contactIdMap = new HashMap();
            do {
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                Long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
				String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                ContactDetails contactDetails = new ContactDetails();
                contactDetails.setDisplayName(displayName);
                contactDetails.setLabel(number);
                contactDetails.setContactId(contactId);
				contactDetails.setLookupKey(lookupKey);
                contactIdMap.put(contactId, contactDetails);
            } while (cursor.moveToNext());

            return contactIdMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsHelper.sendEvent(context, "getContactDetails failed for " + contactIds + ", error = " + ex.toString(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


	/**
	 * Closes the directly opened handle as well as anything the helper opened. The next
	 * getInstance call reopens it.
	 */
	@Override
	public synchronized void close() {
		if (database != null){
		    database.close();
		}
		super.close();
	}
	
	// copies the bundled database on first use, then opens it
    public void openDatabase() {
        // When the copy fails, the handle keeps its previous value (null on first use), and the
        // next getInstance tries the copy again.
        boolean available = true;
        if (!context.getDatabasePath("statecode_database.db").exists()) {
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                available = false;
            }
        }
        if (available) {
            // Opens the file itself rather than through the helper, so this path does not run
            // onCreate or onUpgrade. NO_LOCALIZED_COLLATORS skips setting up the locale collator.
            database = SQLiteDatabase.openDatabase(context.getDatabasePath("statecode_database.db").getAbsolutePath(), null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    /**
     * Streams the raw resource into a temporary file in 1024-byte chunks, then renames that file
     * over the database path. The parent directory is the path up to its last separator and is
     * created when missing. An IOException from reading, writing or the rename reaches the caller,
     * and openDatabase treats it as the database being unavailable.
     */
    public void copyDatabase() throws IOException {
        InputStream input =
                context.getResources().openRawResource(R.raw.statecode_database);
        String databasePath = context.getDatabasePath("statecode_database.db").getAbsolutePath();
        String parentDirPath = databasePath.substring(0, databasePath.lastIndexOf(File.separatorChar));
        File parentDir = new File(parentDirPath);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Written beside the database and moved over it only when complete, so a copy that fails
        // part way leaves no truncated database behind.
        File partFile = new File(databasePath + ".part");
        OutputStream output = new FileOutputStream(partFile);

        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length=input.read(buffer))>0) {
                output.write(buffer, 0, length);
            }

            output.flush();
        } finally {
            output.close();
            input.close();
        }
        // Closes the shared handle, which would go on reading the replaced file; the next
        // getInstance opens the new one.
        close();
        if (!partFile.renameTo(new File(databasePath))) {
            throw new IOException("could not move " + partFile + " to " + databasePath);
        }
    }

    /**
     * Imports every phone row from the provider without deleting existing contact rows first, and
     * returns importContacts' result.
     */
    public boolean importAllContacts() {
        Cursor cursor = queryPhoneContacts(context);
        return importContacts(cursor);
    }

    /**
     * Re-reads only the Phone rows whose _ID is in ids, the same values stored as contact._id, and
     * inserts them. The ids are joined into the selection text, e.g. {4, 9} gives _id in (4, 9).
     * The result of importContacts is not used.
     */
    public void importContactsByIds(Set ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] phonesProjection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
        };

        String contactIdsString = "";
        Iterator i = ids.iterator();
        while(i.hasNext()) {
            Long id = (Long) i.next();
            if (contactIdsString.isEmpty()) {
                contactIdsString = String.valueOf(id);
            } else {
                contactIdsString += ", " + id;
            }
        }
        String whereSelection = String.format("%s in (%s)", ContactsContract.CommonDataKinds.Phone._ID, contactIdsString);
        Cursor cursor = contentResolver.query(phonesUri, phonesProjection, whereSelection, null, null);

        importContacts(cursor);
    }

    /**
     * Maps contact._id to its stored data_version, and zero rows give an empty map. A null cursor
     * or a failed moveToFirst throws a RuntimeException that reaches the caller, since nothing
     * here catches it.
     */
    public HashMap getContactVersions() {
        Cursor cursor = null;
        HashMap idVersionMap = new HashMap();
        String selectQuery = String.format("select %s,%s from %s", "_id", "data_version", "contact");
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor == null)
                throw new RuntimeException("getContactPhoneNumberVersions: cursor is null");

            if (cursor.getCount() > 0) {
                if (!cursor.moveToFirst())
                    throw new RuntimeException("getContactPhoneNumberVersions: !cursor.moveToFirst()");
                do {
                    idVersionMap.put(cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex("data_version")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return idVersionMap;
    }

    /**
     * Replaces the given contact rows with current provider data. Deleting first means a changed
     * row is not left next to its new copy.
     */
    public void refreshContacts(Set changedIds) {
        deleteContacts(changedIds);
        importContactsByIds(changedIds);
    }
}
