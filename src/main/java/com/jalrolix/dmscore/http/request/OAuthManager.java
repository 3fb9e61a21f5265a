/*
 * Hands HttpExecutor a new HttpConnection for each request through one lazily made singleton. Only
 * getInstance is synchronized; createRequest overwrites the public connection field on every call,
 * so the field holds whichever connection was made last.
 */
package com.jalrolix.dmscore.http.request;

import com.jalrolix.dmscore.http.transport.connection.HttpConnection;

/**
 * Makes the connection of each request; connection holds the latest one and is cleared after a
 * server error so that nothing of it is kept.
 */
public class OAuthManager {

    private static OAuthManager instance;

    public HttpConnection connection;

    public static synchronized OAuthManager getInstance() {
        if (instance == null) {
            instance = new OAuthManager();
        }
        return instance;
    }

    /** A new connection for the url and method, or null when the url is empty. */
    public HttpConnection createRequest(String url, String method) {
        // A null or empty url gives null, which HttpExecutor reports as status 500.
        if (url == null || url.isEmpty()) {
            return null;
        }
        connection = new HttpConnection(url, method);
        return connection;
    }
}
