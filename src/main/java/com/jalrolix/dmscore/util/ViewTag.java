/*
 * Per-view access data: the lookup key, the mode, and flags that choose how a hidden view appears.
 */
package com.jalrolix.dmscore.util;

import java.io.Serializable;

public class ViewTag implements Serializable {
    private static final long serialVersionUID = -3828410456623028730L;

    public boolean  visible = true;
    public boolean  gone    = false;
    public int      mode;
    public String   key;
}
