/*
 * Serves as a Picasso target: once the missed-call icon has loaded, it posts a missed-call
 * notification showing the name or number passed in. Tapping it starts SplashActivity in a new
 * task and dismisses the notification.
 */
package com.taltato.tools.mobilenumberlocator.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;

class MissedCallNotifier implements Target {

    final CallDetectorService service;
    final String phoneNumber;
    final Long callId;

    MissedCallNotifier(final CallDetectorService service, final String phoneNumber, final Long callId) {
        this.service = service;
        this.phoneNumber = phoneNumber;
        this.callId = callId;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom source) {
        Intent intent = new Intent(service, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All missed-call notifications share request code 0; the intent carries no extras, so
        // FLAG_UPDATE_CURRENT has nothing to overwrite.
        PendingIntent pi = PendingIntent.getActivity(service,
                0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bitmap)
                .setContentTitle(service.getString(R.string.missed_call))
                .setContentText(phoneNumber)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();

        NotificationManager notificationManager = (NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keyed by call-log id, so each missed call gets its own entry, and a repeated query for
        // the same call replaces it rather than adding another.
        notificationManager.notify(Integer.parseInt(String.valueOf(callId)), notification);
    }

    /**
     * If the icon fails to load, the notification is skipped.
     */
    @Override
    public void onBitmapFailed(final Drawable drawable) {
        // Intentionally left blank
    }

    @Override
    public void onPrepareLoad(final Drawable drawable) {
        // Intentionally left blank
    }
}
