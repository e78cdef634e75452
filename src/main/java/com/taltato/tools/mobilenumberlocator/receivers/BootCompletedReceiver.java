/*
 * Starts CallDetectorService whenever a broadcast reaches it, without checking the action;
 * starting a running service only delivers another start command.
 */
package com.taltato.tools.mobilenumberlocator.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        /* Start Incoming call detector service */
        Intent mainService = new Intent(context, CallDetectorService.class);
        context.startService(mainService);
    }
}
