// Stands in for Google Analytics' timing hit builder (obfuscated build:
// com.google.android.gms.analytics.d_2.h_2): q category, s time in ms, t variable, r label; d()
// builds the hit.
package com.google.android.gms.analytics.d_2;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
    private final Map<String, String> hit = new HashMap<>();

    public h_2() {
        hit.put("&t", "timing");
    }

    public h_2 q(String category) {
        hit.put("&utc", category);
        return this;
    }

    public h_2 s(long millis) {
        hit.put("&utt", String.valueOf(millis));
        return this;
    }

    public h_2 t(String variable) {
        hit.put("&utv", variable);
        return this;
    }

    public h_2 r(String label) {
        hit.put("&utl", label);
        return this;
    }

    public Map<String, String> d() {
        return new HashMap<>(hit);
    }
}
