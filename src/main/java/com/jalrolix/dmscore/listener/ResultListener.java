/*
 * Callback that delivers an event code, an int result and data, with named result constants -1, 0
 * and 1.
 */
package com.jalrolix.dmscore.listener;

public interface ResultListener {

    public static final int NO_VALUE = -1;
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;

    public void onResult(int event, int result, Object data);
}
