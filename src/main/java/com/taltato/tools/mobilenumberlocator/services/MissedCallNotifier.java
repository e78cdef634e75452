package com.taltato.tools.mobilenumberlocator.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.be;

import com.a.a.aq;
import com.a.a.bi;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;

/**
 * Only the bitmap callback posts a notification. The drawable callbacks do nothing.
 */
class MissedCallNotifier implements bi {

    final CallDetectorService service;
    final String phoneNumber;
    final Long callId;

    MissedCallNotifier(final CallDetectorService service, final String phoneNumber, final Long callId) {
        this.service = service;
        this.phoneNumber = phoneNumber;
        this.callId = callId;
    }

    @Override
    public void a(final Bitmap bitmap, final aq source) {
        Intent intent = new Intent(service, SplashActivity.class);
        // NEW_TASK is required when starting an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared by every missed-call notice, so all of them open the same
        // splash intent.
        PendingIntent pi = PendingIntent.getActivity(service,
                0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new be(service)
                .a(R.drawable.ic_launcher)
                .a(bitmap)
                .a(service.getString(R.string.missed_call))
                .b(phoneNumber)
                .a(true)
                .a(pi)
                .a();

        NotificationManager notificationManager = (NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per call-log id, and a repeated id replaces the earlier notice. callId
        // must fit in an int or parseInt throws.
        notificationManager.notify(Integer.parseInt(String.valueOf(callId)), notification);
    }

    @Override
    public void a(final Drawable drawable) {
        // Intentionally left blank
    }

    @Override
    public void b(final Drawable drawable) {
        // Intentionally left blank
    }
}
