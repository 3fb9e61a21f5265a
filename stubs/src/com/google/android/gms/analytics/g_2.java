// Stands in for Google Analytics' tracker (obfuscated build: com.google.android.gms.analytics.g_2):
// G0 sets the screen name, h0 sends a hit (the map a hit builder made). This device stand-in has
// no analytics service to send to: it writes each hit, with the screen name, to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private static final String TAG = "AnalyticsTracker";

    private final String trackingId;
    private String screenName;

    public g_2(String trackingId) {
        this.trackingId = trackingId;
    }

    public void G0(String screenName) {
        this.screenName = screenName;
    }

    public void h0(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("&tid", trackingId);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        Log.i(TAG, sent.toString());
    }
}
