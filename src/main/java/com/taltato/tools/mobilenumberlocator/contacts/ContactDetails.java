/*
 * Looks up device contacts by phone number through the Android contacts provider. searchContacts
 * hands back a raw filter cursor for typed text, while loadDetails fills a caller-supplied
 * ContactDetails from the phone-lookup matches. One instance can be reused across lookups, since
 * loadDetails clears it with reset before each query, so an empty or failed lookup leaves empty
 * strings and a contact id of 0 rather than stale data.
 */
package com.taltato.tools.mobilenumberlocator.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;

public class ContactDetails {

    private String displayName;
    private String label;
    private String lookupKey;
    private Long contactId;

    /**
     * Returns null when the context is null or the query is null or empty; otherwise returns
     * whatever the resolver gives, which the caller owns and has to close. The query text is
     * URI-encoded and appended as a path segment of the phone filter URI, so the provider does the
     * matching.
     */
    public static Cursor searchContacts(Context context, String str) {
        Cursor c = null;
        if (context != null && str != null && !str.isEmpty()) {
            Uri baseUri =
                    Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                            Uri.encode(str));
            String projection[] = new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
            c = context.getContentResolver().query(baseUri, projection, null, null, null);
        }
        return c;
    }

    /**
     * Does nothing at all, not even a reset, when any argument is null or the number is empty, so
     * the details keep their earlier values in that case. Only contact id, display name and lookup
     * key are written; label stays as reset left it.
     */
    public static void loadDetails(Context context, String number, ContactDetails details) {
        if (context != null && number != null &&
                !number.isEmpty() && details != null) {
            Cursor c = null;
            details.reset();
            try {
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String[] mPhoneNumberProjection =
                        {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup.LOOKUP_KEY,
                                ContactsContract.PhoneLookup.PHOTO_URI};

                c = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null,
                        null, null);
                // An empty result skips the loop entirely, so the details stay exactly as reset
                // left them.
                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    // prefer the first match that has a photo, otherwise keep the last match
                    do {
                        String imgUri = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                        if (imgUri != null && !imgUri.isEmpty()) {
                            details.setContactId(c.getLong(
                                    c.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                            details.setDisplayName(c.getString(
                                    c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                            details.setLookupKey(c.getString(
                                    c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)));
                            break;
                        } else {
                            details.setContactId(c.getLong(
                                    c.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                            details.setDisplayName(c.getString(
                                    c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                            details.setLookupKey(c.getString(
                                    c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)));
                        }
                    } while (c.moveToNext());

                }
            } catch (Exception e) {
                // Any failure in the query or the column reads is swallowed after logging and an
                // analytics event, so the caller sees whatever fields were set before it.
                e.printStackTrace();
                AnalyticsHelper.sendEvent(context,
                        "Contact.getDetailsFromDevice failed for " + number + ", error = %s", true);
            } finally {
                // The cursor is closed here on every path, including after the break and after an
                // exception.
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setContactId(Long id) {
        contactId = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    /**
     * Clears label too, which loadDetails never fills, and uses 0 as the no-contact id.
     */
    public void reset() {
        displayName = label = lookupKey = "";
        contactId = 0L;
    }
}
