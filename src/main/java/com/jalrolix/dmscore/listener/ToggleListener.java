package com.jalrolix.dmscore.listener;

/**
 * Receives the new state each time a toggle changes.
 */
public interface ToggleListener {

    /**
     * Handle when a toggle state changed
     *
     * @param on – new toggle state
     */
    public void onToggle(boolean on);
}
