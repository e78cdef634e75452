package com.taltato.tools.mobilenumberlocator;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Application that hands out one analytics tracker per TrackerType, all reporting under the
 * subclass's tracking id, and knows whether one of the app's activities is in front.
 */
public abstract class TrackedApplication extends Application {

    private static volatile boolean activityVisible;

    private final Map<TrackerType, Tracker> trackers = new EnumMap<>(TrackerType.class);

    protected abstract String getTrackingId();

    /**
     * Created on first request and kept, so every caller of a type shares one tracker.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        Tracker tracker = trackers.get(trackerType);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getTrackingId());
            trackers.put(trackerType, tracker);
        }
        return tracker;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
