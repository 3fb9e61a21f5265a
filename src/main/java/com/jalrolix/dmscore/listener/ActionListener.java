package com.jalrolix.dmscore.listener;

/**
 * Generic coded action callback with an optional extra payload.
 */
public interface ActionListener {

    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;

    /**
     * Invoke an action
     *
     * @param action – action to invoke
     */
    public void onAction(int action, Object extra);
}
