/*
 * Carries the count of pending device changes as a serializable broadcast extra.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * Sent with broadcast 505 when changes made on the device are still waiting to be sent.
 */
public class NotifyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int pendingCount;
}
