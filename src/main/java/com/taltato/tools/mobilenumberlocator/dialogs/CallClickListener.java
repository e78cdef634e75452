/*
 * Positive-button handler of PhoneOptionsDialog that starts a call to the dialog's number through
 * IntentHelper.
 */
package com.taltato.tools.mobilenumberlocator.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;

class CallClickListener implements DialogInterface.OnClickListener {
    private final PhoneOptionsDialog owner;
    private final Context context;

    CallClickListener(PhoneOptionsDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Reads the number from the owner at click time, so it uses whatever the owner's number
        // field holds then.
        IntentHelper.callNumber(context, owner.number);
    }
}
