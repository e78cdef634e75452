package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.support.v7.app.ab;

import com.taltato.tools.mobilenumberlocator.R;

public final class FeedbackDialogs {

    /**
     * The yes label is paired with RateClickListener, which calls AppActions.rateApp; the no label
     * gets a null listener.
     */
    public static void showRateDialog(final Context context) {
        final ab builder = new ab(context);
        builder.b(context.getString(R.string.rate_5_stars) + "?")
                .a(context.getString(android.R.string.yes), new RateClickListener(context))
                .b(context.getString(android.R.string.no), null).b().show();
    }

    /**
     * The yes label is paired with FeedbackClickListener, which calls AppActions.sendFeedback; the
     * no label gets a null listener.
     */
    public static void showFeedbackDialog(final Context context) {
        final ab builder = new ab(context);
        builder.b(context.getString(R.string.send_feedback) + "?")
                .a(context.getString(android.R.string.yes), new FeedbackClickListener(context))
                .b(context.getString(android.R.string.no), null).b().show();
    }
}
