/*
 * Adds only its own lazily made instance: getInstance here returns a different object from
 * SaleSyncRequest.getInstance, though both handle codes the same way.
 */
package com.jalrolix.dmscore.handler;

/**
 * The server requests of the quiet navigator (database link 33, data sync 19): the same services
 * and replies as SaleSyncRequest.
 */
public class SilentRequestHandler extends SaleSyncRequest {
    private static final long serialVersionUID = 1L;

    private static SilentRequestHandler instance;

    public static synchronized SilentRequestHandler getInstance() {
        if (instance == null) {
            instance = new SilentRequestHandler();
        }
        return instance;
    }
}
