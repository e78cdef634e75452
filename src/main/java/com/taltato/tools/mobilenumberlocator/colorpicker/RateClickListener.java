/*
 * Dialog button listener that calls AppActions.rateApp with the stored context, whichever button
 * index it receives.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.content.DialogInterface;

import com.taltato.common.util.AppActions;

final class RateClickListener implements DialogInterface.OnClickListener {
    final Context context;

    RateClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActions.rateApp(context);
    }
}
