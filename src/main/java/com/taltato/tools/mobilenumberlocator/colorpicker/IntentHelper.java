/*
 * Starts activities for a phone number: placing a call, opening an SMS composer, the
 * show-or-create contact screen and the dialer. The first three do nothing for a null context or a
 * null or empty number. dialNumber needs only a context and turns a null number into an empty one.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

public class IntentHelper {
    // call
    public static void callNumber(Context context, String number) {
        if (context != null && number != null && !number.isEmpty()) {
            // ACTION_CALL places the call without the dialer, so it needs the CALL_PHONE
            // permission; without it startActivity throws SecurityException.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            context.startActivity(callIntent);
        }
    }

    // open message app with the phone number populated
    public static void sendSms(Context context, String number) {
        if (context != null && number != null && !number.isEmpty()) {
            // create sms
            Uri smsUri = Uri.fromParts("sms", number, null);
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
            context.startActivity(smsIntent);
        }
    }

    // open add contact screen with phone number pre-filled
    public static void addContact(Context context, String number) {
        if (context != null && number != null && !number.isEmpty()) {
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            // Forces the create path, so the contact editor opens even if a contact already has
            // this number.
            intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
            context.startActivity(intent);
        }
    }

    // open phone dialer with the phone number populated
    public static void dialNumber(Context context, String number) {
        if (context != null) {
            // A null number becomes "tel:", which opens the dialer with no digits entered.
            if (number == null) number = "";
            Intent intentDial = new Intent(Intent.ACTION_DIAL);
            intentDial.setData(Uri.parse("tel:" + number));
            context.startActivity(intentDial);
        }
    }
}
