/*
 * Negative-button handler of PhoneOptionsDialog that asks IntentHelper to add the dialog's number
 * to the contacts.
 */
package com.taltato.tools.mobilenumberlocator.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;

class ContactClickListener implements DialogInterface.OnClickListener {
    private final PhoneOptionsDialog owner;
    private final Context context;

    ContactClickListener(PhoneOptionsDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Reads the number from the owner at click time, so it uses whatever the owner's number
        // field holds then.
        IntentHelper.addContact(context, owner.number);
    }
}
