package com.jalrolix.dmscore.dto.syndata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One data sync (19) answer: the server's changes after the device's lastLogId, each a statement
 * row {type, tableName, listParam, listWhereParam, logId}, with the position reached (lastLogId),
 * the server's newest position (maxLogId) and the status: UPDATE_TO_DATE when both meet, CONTINUE
 * when more changes wait, RESET when the database has to be downloaded again.
 */
public class SyncDataResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private long lastLogId;
    private long maxLogId;
    private transient JSONArray data;

    public static SyncDataResponse fromJson(JSONObject json) {
        SyncDataResponse r = new SyncDataResponse();
        r.status = json.optString("status", "");
        r.lastLogId = json.optLong("lastLogId");
        r.maxLogId = json.optLong("maxLogId");
        r.data = json.optJSONArray("data");
        if (r.data == null) {
            r.data = new JSONArray();
        }
        return r;
    }

    public String getStatus() {
        return status;
    }

    public long getLastLogId() {
        return lastLogId;
    }

    public long getMaxLogId() {
        return maxLogId;
    }

    /** The changes to apply to the local database, oldest first. */
    public JSONArray getData() {
        return data;
    }
}
