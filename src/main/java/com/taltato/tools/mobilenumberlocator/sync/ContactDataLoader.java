package com.taltato.tools.mobilenumberlocator.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

/**
 * Fills owner.contactVersions with each phone row's _ID mapped to its DATA_VERSION.
 */
class ContactDataLoader implements Runnable {

    final NumberSyncTask owner;

    ContactDataLoader(NumberSyncTask owner) {
        this.owner = owner;
    }

    // Queries the phone rows of contacts that have a phone number.
    public Cursor queryPhoneRows(Context context) {

        // Defines the text expression
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=?";

        // Defines the array to hold values that replace the ?
        String[] selectionArgs = {String.valueOf(1)};

        // Does a query against the table and returns a Cursor object
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        BaseColumns._ID,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
                        ContactsContract.Contacts.Entity.CONTACT_ID,
                        ContactsContract.Contacts.LOOKUP_KEY


                }, selection, selectionArgs, null);
    }

    @Override
    public void run() {
        // Cleared first so rows from an earlier pass cannot survive into this comparison.
        owner.contactVersions.clear();

        // Queries the phone rows and returns results
        Cursor cursor = queryPhoneRows(owner.context);

        // An empty cursor leaves the map empty, and applyChanges then counts every stored row as
        // removed. A null cursor leaves contactsRead false, so no changes are applied.
        if (cursor != null) {
            owner.contactsRead = true;
            if (cursor.moveToFirst()) {
                Long numberId;
                int version;
                do {
                    // getColumnIndex finds both columns because they are in the query's
                    // projection.
                    numberId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    // version of the phone row, used to detect changes
                    version = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION));

                    owner.contactVersions.put(numberId, version);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }
}
