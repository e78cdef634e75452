/*
 * Builds and shows yes/no prompts whose message is a string resource with "?" appended. Yes hands
 * the context to RateClickListener or FeedbackClickListener; no has no listener and only closes
 * the dialog.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.taltato.tools.mobilenumberlocator.R;

public final class FeedbackDialogs {

    public static void showRateDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // create().show() displays the dialog at once, so this must run on the UI thread.
        builder.setMessage(context.getString(R.string.rate_5_stars) + "?")
                .setPositiveButton(context.getString(android.R.string.yes), new RateClickListener(context))
                .setNegativeButton(context.getString(android.R.string.no), null).create().show();
    }

    public static void showFeedbackDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.send_feedback) + "?")
                .setPositiveButton(context.getString(android.R.string.yes), new FeedbackClickListener(context))
                .setNegativeButton(context.getString(android.R.string.no), null).create().show();
    }
}
