/*
 * Reads the server's version offer from a JSON object into VersionInfo. Missing text keys become
 * empty strings and missing flags become false.
 */
package com.jalrolix.dmscore.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The newest app version the server offers at login; an empty newVersion means no update.
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String newVersion;
    public boolean forceUpdate;
    public boolean clearOnUpdate;
    public String apkUrl;

    /** From the login reply's "versionInfo" object. */
    public static VersionInfo fromJson(JSONObject json) {
        // A null object yields null, so a reply without the object gives no VersionInfo at all
        // rather than an empty one.
        if (json == null) {
            return null;
        }
        VersionInfo v = new VersionInfo();
        v.newVersion = json.optString("newVersion", "");
        v.forceUpdate = json.optBoolean("forceUpdate");
        v.clearOnUpdate = json.optBoolean("clearOnUpdate");
        v.apkUrl = json.optString("apkUrl", "");
        return v;
    }
}
