// Stand-in for Google Analytics' Tracker as the app calls it. No network: each hit gets the
// tracking id ("&tid"), is logged under the tag "GAv4" and is kept, the last 100 of them, for
// getHits().
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final int MAX_HITS = 100;

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put("&tid", trackingId);
        Log.i("GAv4", "hit " + hit);
        synchronized (hits) {
            if (hits.size() == MAX_HITS) {
                hits.remove(0);
            }
            hits.add(hit);
        }
    }

    /** The hits sent so far (the last 100), oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
