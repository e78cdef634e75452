/*
 * Serves as a Picasso target: once the icon bitmap has loaded, it posts a notification titled with
 * the phone number that asks whether to add it to contacts. Tapping it opens
 * NotificationHandlerActivity with ACTION_ADD_CONTACT and the number as an extra.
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
import com.taltato.tools.mobilenumberlocator.activities.NotificationHandlerActivity;

class AddContactNotifier implements Target {

    final CallDetectorService service;
    final String phoneNumber;
    final Long callId;

    AddContactNotifier(final CallDetectorService service, final String phoneNumber, final Long callId) {
        this.service = service;
        this.phoneNumber = phoneNumber;
        this.callId = callId;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom source) {
        Intent intent = new Intent(service, NotificationHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("ACTION_ADD_CONTACT");
        intent.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);

        // The call id, as an int, is the request code, so pending intents for different ids stay
        // apart and FLAG_UPDATE_CURRENT only refreshes the extras for the same id; an id outside
        // int range makes parseInt throw.
        PendingIntent pi = PendingIntent.getActivity(service,
                Integer.parseInt(String.valueOf(callId)),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bitmap)
                .setContentTitle(phoneNumber)
                .setContentText(service.getString(R.string.add_to_contacts) + "?")
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();

        NotificationManager notificationManager = (NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as the request code, so a later notification for that id replaces this one.
        notificationManager.notify(Integer.parseInt(String.valueOf(callId)), notification);
    }

    /**
     * If the bitmap fails to load, no notification is posted.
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
