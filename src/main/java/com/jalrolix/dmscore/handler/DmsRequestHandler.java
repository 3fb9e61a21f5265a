/*
 * Gives ActionNavigator one shared handler whose behaviour all comes from RequestController;
 * getInstance creates it lazily, synchronized so that two threads cannot make two.
 */
package com.jalrolix.dmscore.handler;

/**
 * The request layer of ActionNavigator. Its codes share RequestController's numbering and are
 * answered by RequestController's cases (152, 272, 282, 294, 320, 334, 338, 397, 399, 402);
 * a code with no case is answered with error 201.
 */
public class DmsRequestHandler extends RequestController {
    private static final long serialVersionUID = 1L;

    private static DmsRequestHandler handler;

    public static synchronized DmsRequestHandler getInstance() {
        if (handler == null) {
            handler = new DmsRequestHandler();
        }
        return handler;
    }
}
