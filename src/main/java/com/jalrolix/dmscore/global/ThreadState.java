package com.jalrolix.dmscore.global;

import android.os.SystemClock;

import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.navigation.NavigationHandler;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Status starts at -1, which matches neither STATUS_NONE (0) nor STATUS_ACTIVE (1), so a fresh or
 * reset state reads as "not yet set" rather than "none".
 */
public class ThreadState implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3232261198025401046L;

    /* Extra */
    public Object payload;
    public NavigationHandler navigationHandler;

    /* Default variable */
    public Request request;
    public Object data;
    public boolean finished;
    public int result;
    public Object info;
    public Object error;
    public String message;
    public Object extra;

    /* Status variable */
    public int retryCount = 0;
    private int status = -1;
    public boolean cancelled = false;

    /* STATUS */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACTIVE = 1;


    /* Thread priority */
    public int priority = 0;
    public boolean enabled = true;

    // Extra control or informations
    public Calendar createdAt = Calendar.getInstance();
    /**
     * This uses elapsed time since boot, so durations taken from it are not thrown off by
     * wall-clock changes. createdAt is the wall-clock counterpart.
     */
    public long startTime = SystemClock.elapsedRealtime();
    public long duration;
    public String name = "Thread S: " + DialogUtils.getLabel();

    public int getStatus() {
        return status;
    }

    /**
     * This clears only the result fields and returns status to -1. request, payload, message,
     * finished, retryCount, cancelled and the timing fields keep their values across a reset.
     */
    public void reset() {
        this.result = 0;
        this.data = null;
        this.extra = null;
        this.error = null;
        this.info = null;
        setStatus(-1);
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
