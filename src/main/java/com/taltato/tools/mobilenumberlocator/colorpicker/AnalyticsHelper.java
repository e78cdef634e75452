package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.TrackerType;
import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.o;

public class AnalyticsHelper {

    /**
     * Only a Service or Activity context yields a tracker; null or any other context gives null.
     * The application must be a CallerInfoApplication, or the cast throws ClassCastException.
     */
    public static o getTracker(Context context) {

        o tracker = null;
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

    /**
     * Does nothing when action is null or no tracker is found.
     */
    public static void sendEvent(Context context, String action, boolean value) {
        if (action == null) return;

        o tracker = getTracker(context);
        if (tracker == null) return;

        tracker.a(new k()
                .a(action)
                .a(value)
                .a());
    }

    /**
     * @param values the first two are required; a third and a fourth (a number) are optional, the fourth is only read when the third exists
     */
    public static void sendEventValues(Context context, String... values) {
        // With a tracker, fewer than two values throws ArrayIndexOutOfBoundsException, and a
        // fourth value that is not a whole number throws NumberFormatException.
        o tracker = getTracker(context);
        if (tracker != null) {
            j builder = new j();

            builder.a(values[0]);
            builder.b(values[1]);

            if (values.length > 2) {
                builder.c(values[2]);
                if (values.length > 3) {
                    builder.a(Long.valueOf(values[3]));
                }
            }

            tracker.a(builder.a());
        }
    }
}
