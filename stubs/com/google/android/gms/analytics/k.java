// Stand-in for Google Analytics' HitBuilders.ExceptionBuilder as the app calls it (shrunk k;
// a(String) = setDescription, a(boolean) = setFatal, a() = build). The hit is the parameter map
// the real builder makes.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {

    private final Map<String, String> hit = new LinkedHashMap<>();

    public k() {
        hit.put("&t", "exception");
    }

    public k a(String description) {
        hit.put("&exd", description);
        return this;
    }

    public k a(boolean fatal) {
        hit.put("&exf", fatal ? "1" : "0");
        return this;
    }

    public Map<String, String> a() {
        return new LinkedHashMap<>(hit);
    }
}
