// Stands in for Google Analytics' event hit builder (obfuscated build:
// com.google.android.gms.analytics.d_2.b_2): r category, q action, s label; d() builds the hit.
package com.google.android.gms.analytics.d_2;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, String> hit = new HashMap<>();

    public b_2() {
        hit.put("&t", "event");
    }

    public b_2 r(String category) {
        hit.put("&ec", category);
        return this;
    }

    public b_2 q(String action) {
        hit.put("&ea", action);
        return this;
    }

    public b_2 s(String label) {
        hit.put("&el", label);
        return this;
    }

    public Map<String, String> d() {
        return new HashMap<>(hit);
    }
}
