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
     * Returns this so the title can be chained before show.
     */
    public PhoneOptionsDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public void show(Context context) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // The title falls back to the number when withTitle was never called or was given null.
        alertBuilder.b(title != null ? title : number)
                .a(context.getString(R.string.call), new CallClickListener(this, context))
                .c(context.getString(R.string.sms), new SmsClickListener(this, context))
                .b(context.getString(R.string.contact), new ContactClickListener(this, context))
                .b().show();
    }

}
