/*
 * Builds an alert offering call, SMS and add-contact actions for one phone number. Each button
 * gets a listener that reads the number back from this object.
 */
package com.taltato.tools.mobilenumberlocator.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.taltato.tools.mobilenumberlocator.R;

public class PhoneOptionsDialog {

    String number;
    private String title;

    public PhoneOptionsDialog(String number) {
        this.number = number;
    }

    /**
     * Returns this so the title can be chained before show; without a title, the number itself
     * becomes the message.
     */
    public PhoneOptionsDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public void show(Context context) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // The positive, neutral and negative slots hold call, SMS and contact, and a fresh dialog
        // is built on every show call.
        alertBuilder.setMessage(title != null ? title : number)
                .setPositiveButton(context.getString(R.string.call), new CallClickListener(this, context))
                .setNeutralButton(context.getString(R.string.sms), new SmsClickListener(this, context))
                .setNegativeButton(context.getString(R.string.contact), new ContactClickListener(this, context))
                .create().show();
    }

}
