package com.jalrolix.dmscore.global;

import android.os.SystemClock;

import com.jalrolix.dmscore.http.request.Request;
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
    /** The navigator that last took this request over (NavigationHandler). */
    public Object navigator;

    /* The request: its action code, the screen or object that sent it and gets the answer */
    public int requestCode;
    public Object listener;
    /** Second code passed with the action (BaseFragment.sendRequestWithCode). */
    public int extraCode;
    /** Variant of the request that its answer is handled by (BaseFragment.sendRequestWithTag). */
    public int tag;
    /** Variant of the action (e.g. 11). */
    public int mode;
    /** 0: sent now and its log written on reply; other values: logged first, sent later. */
    public int syncMode;
    /** The log row of a logged request. */
    public Object logId;
    /** Made after an offline login: its log row is dated by the phone and checked against the server's date. */
    public boolean offline = DialogUtils.isOfflineLogin();
    public boolean async;
    public boolean pending;
    public boolean flag;
    public boolean paging = true;
    public boolean forceRequest;
    public boolean showLoading;
    /** Sent without the progress dialog. */
    public boolean silent;
    public String lastLogId;
    public ThreadState parentState;
    public Object view;
    public Object customerItem;
    public Object actionLog;
    public Object objectList;
    public Object headerTotals;
    public long waitStart;
    public long waitEnd;

    /* Default variable */
    public Request request;
    public Object data;
    public boolean finished;
    public int result;
    public Object info;
    public Object error;
    public String message;
    /** Run id of the sync that sent it (TransactionProcessManager). */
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
