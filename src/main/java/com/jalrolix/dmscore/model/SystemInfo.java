/*
 * Serializable pair of the sync queue's log entries and pending count; the list starts empty.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * State of the local sync queue after a sync run: its rows and how many are still to be sent.
 */
public class SystemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<LogEntry> logEntries = new ArrayList<LogEntry>();
    public int pendingCount;
}
