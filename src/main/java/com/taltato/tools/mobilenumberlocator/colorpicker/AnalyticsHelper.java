/*
 * Fetches the app tracker from a Service or Activity and sends hits through it. sendEvent reports
 * an action string as an exception hit with a fatal flag. sendEventValues builds an event hit from
 * positional strings. Both senders call getTracker first and send nothing when it yields null.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.TrackerType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {

    /**
     * Returns null for a null context, and for any context that is neither a Service nor an
     * Activity, such as an application context. Otherwise the owning application is cast to
     * CallerInfoApplication, which throws ClassCastException if it is another type.
     */
    public static Tracker getTracker(Context context) {

        Tracker tracker = null;
        if (context != null) {
            if (context instanceof Service) {
                CallerInfoApplication application = (CallerInfoApplication) ((Service) context).getApplication();
                tracker = application.getTracker(TrackerType.APP_TRACKER);
            } else if (context instanceof Activity) {
                CallerInfoApplication application = (CallerInfoApplication) ((Activity) context).getApplication();
                tracker = application.getTracker(TrackerType.APP_TRACKER);
            }
        }
        return tracker;
    }

    public static void sendEvent(Context context, String action, boolean value) {
        if (action == null) return;

        Tracker tracker = getTracker(context);
        if (tracker == null) return;

        // The action becomes the hit description and value becomes the fatal flag.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(action)
                .setFatal(value)
                .build());
    }

    /**
     * @param values the first two are required; a third and a fourth (a number) are optional, the fourth is only read when the third exists
     */
    public static void sendEventValues(Context context, String... values) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            // At least two values are required: with fewer, values[0] or values[1] throws
            // ArrayIndexOutOfBoundsException.
            builder.setCategory(values[0]);
            builder.setAction(values[1]);

            if (values.length > 2) {
                builder.setLabel(values[2]);
                if (values.length > 3) {
                    // The fourth value must parse as a long: "3" gives 3, but "3.5" or "" throws
                    // NumberFormatException.
                    builder.setValue(Long.parseLong(values[3]));
                }
            }

            tracker.send(builder.build());
        }
    }
}
