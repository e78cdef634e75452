// Stand-in for Google Analytics' HitBuilders.EventBuilder as the app calls it (shrunk j;
// a(String) = setCategory, b(String) = setAction, c(String) = setLabel, a(long) = setValue,
// a() = build). The hit is the parameter map the real builder makes.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class j {

    private final Map<String, String> hit = new LinkedHashMap<>();

    public j() {
        hit.put("&t", "event");
    }

    public j a(String category) {
        hit.put("&ec", category);
        return this;
    }

    public j b(String action) {
        hit.put("&ea", action);
        return this;
    }

    public j c(String label) {
        hit.put("&el", label);
        return this;
    }

    public j a(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    public Map<String, String> a() {
        return new LinkedHashMap<>(hit);
    }
}
