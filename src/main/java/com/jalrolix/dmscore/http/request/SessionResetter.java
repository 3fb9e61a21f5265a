/*
 * Starts a fresh server session by clearing all stored cookies, optionally seeding a JSESSIONID
 * cookie with the given id, and clearing the connection field of the OAuthManager instance.
 */
package com.jalrolix.dmscore.http.request;

import java.util.Collections;

/**
 * Starts a new server session: the login drops the old session cookie before it logs in.
 */
public class SessionResetter {

    /** Drops every cookie; a non-null session id becomes the new JSESSIONID. */
    public static void resetSession(String sessionId) {
        CookieManager.clear();
        if (sessionId != null) {
            CookieManager.saveCookies(Collections.singletonList("JSESSIONID=" + sessionId));
        }
        // This runs whether or not a session id was given.
        OAuthManager.getInstance().connection = null;
    }
}
