/*
 * Wraps one HttpURLConnection exchange, and the call order matters. connect() must run first: the
 * timeout setters, addHeader and execute() all use the connection it creates and would throw
 * NullPointerException without it. writeBody can come at any point before execute(). execute()
 * writes the kept body with a fixed length, reads the status, and passes the matching stream to
 * HttpResponse. getSetCookies reads the answer's headers, so it belongs after execute().
 */
package com.jalrolix.dmscore.http.transport.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP exchange over HttpURLConnection. connect() only opens the connection object, so
 * headers and the body can still be given afterwards; execute() sends them and returns the answer.
 */
public class HttpConnection {

    private final String url;
    private final String method;
    private HttpURLConnection connection;
    private byte[] body;

    public HttpConnection(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void connect() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Caches are turned off so every call reaches the server.
        connection.setUseCaches(false);
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnectTimeout(int timeout, TimeUnit unit) {
        // The timeout is converted to milliseconds and cast to int, the type HttpURLConnection
        // takes.
        connection.setConnectTimeout((int) unit.toMillis(timeout));
    }

    public void setReadTimeout(int timeout, TimeUnit unit) {
        connection.setReadTimeout((int) unit.toMillis(timeout));
    }

    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /** Keeps the body; execute() sends it. */
    public void writeBody(byte[] data) {
        body = data;
    }

    /** Sends the request and returns the status with the body stream (the error stream if not 2xx). */
    public HttpResponse execute() throws IOException {
        if (body != null) {
            connection.setDoOutput(true);
            // A fixed length lets the body stream out without being buffered first, and exactly
            // that many bytes must then be written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        // Codes outside 200 to 299 read the error stream. That stream is null when the server sent
        // no body, and getBodyString then returns null.
        InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
        return new HttpResponse(code, in);
    }

    /** The Set-Cookie headers of the answer. */
    public List<String> getSetCookies() {
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // Header names are compared ignoring case. The status line's null key never matches,
            // because equalsIgnoreCase(null) is false.
            if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        // The result is null, not an empty list, when no cookie header came back.
        return null;
    }
}
