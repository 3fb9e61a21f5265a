package com.jalrolix.dmscore.handler;

/**
 * The request layer of TbhvActionHandler. Its codes share RequestController's numbering and are
 * answered by RequestController's cases (117, 261, 320);
 * a code with no case is answered with error 201.
 */
public class SyncRequest extends RequestController {
    private static final long serialVersionUID = 1L;

    private static SyncRequest handler;

    public static synchronized SyncRequest getInstance() {
        if (handler == null) {
            handler = new SyncRequest();
        }
        return handler;
    }
}
