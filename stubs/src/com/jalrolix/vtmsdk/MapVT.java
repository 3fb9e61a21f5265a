// Stands in for the map SDK's entry point com.jalrolix.vtmsdk.MapVT: set up once with the
// application context and the access token; the map views and map services read them from here.
package com.jalrolix.vtmsdk;

import android.content.Context;

public final class MapVT {
    private static MapVT instance;

    private final Context context;
    private final String accessToken;
    private boolean debugMode;

    private MapVT(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    /** Sets the SDK up on first use; a later call with a new token replaces it. */
    public static synchronized MapVT getInstance(Context context, String accessToken) {
        if (instance == null || (accessToken != null && !accessToken.equals(instance.accessToken))) {
            instance = new MapVT(context.getApplicationContext() != null ? context.getApplicationContext() : context, accessToken);
        }
        return instance;
    }

    private static MapVT get() {
        if (instance == null) {
            throw new IllegalStateException("MapVT.getInstance(Context, String) has not been called");
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return get().context;
    }

    public static String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }

    /** The map services use their debug URLs while this is true. */
    public static boolean getDebugMode() {
        return instance != null && instance.debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        get().debugMode = debugMode;
    }

    public static String getPackageName() {
        return get().context.getPackageName();
    }
}
