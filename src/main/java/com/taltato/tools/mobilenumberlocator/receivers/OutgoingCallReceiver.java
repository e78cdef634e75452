/*
 * Registers itself with the given context for new-outgoing-call broadcasts as soon as it is built
 * and passes each dialled number to its listener.
 */
package com.taltato.tools.mobilenumberlocator.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class OutgoingCallReceiver extends BroadcastReceiver {

    private Context context;
    private OutgoingNumberListener listener;

    public OutgoingCallReceiver(final Context context, OutgoingNumberListener listener) {
        this.context = context;
        this.listener = listener;
        /* Register as outgoing call receiver */
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
    }

    /**
     * Needs the same context used to register and may run only once; a second unregister throws
     * IllegalArgumentException.
     */
    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        listener.onOutgoingNumber(number);
    }
}
