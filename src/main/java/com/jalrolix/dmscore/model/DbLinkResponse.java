/*
 * Parses the server's database-link JSON into strings. Only version can be changed after parsing,
 * through setVersion.
 */
package com.jalrolix.dmscore.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's answer to the database request (33): where to download the database zip, its
 * version, the change log position it was built at, SQL to bring an older schema up, and an
 * action ("RESETDB" asks for a new database).
 */
public class DbLinkResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String downloadUrl;
    private String version;
    private String lastLogId;
    private String maxLogId;
    private String sqlUpdates;
    private String action;

    public static DbLinkResponse fromJson(JSONObject json) {
        // A null JSON object gives a null response, so callers must check the result before use.
        if (json == null) {
            return null;
        }
        DbLinkResponse r = new DbLinkResponse();
        // Missing keys get defaults: an empty string, or "0" for both log ids. optString also
        // turns a numeric value into its text, so a lastLogId of 57 arrives as "57".
        r.downloadUrl = json.optString("downloadUrl", "");
        r.version = json.optString("version", "");
        r.lastLogId = json.optString("lastLogId", "0");
        r.maxLogId = json.optString("maxLogId", "0");
        r.sqlUpdates = json.optString("sqlUpdates", "");
        r.action = json.optString("action", "");
        return r;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLastLogId() {
        return lastLogId;
    }

    public String getMaxLogId() {
        return maxLogId;
    }

    public String getSqlUpdates() {
        return sqlUpdates;
    }

    public String getAction() {
        return action;
    }
}
