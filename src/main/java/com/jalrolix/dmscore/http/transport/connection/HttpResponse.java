/*
 * Carries the status and body stream from HttpConnection.execute() to the caller. The caller
 * either takes the raw stream or reads it all as text, but not both, since reading consumes the
 * stream.
 */
package com.jalrolix.dmscore.http.transport.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The status code and body stream of one answered HttpConnection.
 */
public class HttpResponse {

    private final int code;
    private final InputStream stream;

    public HttpResponse(int code, InputStream stream) {
        this.code = code;
        this.stream = stream;
    }

    public int getCode() {
        return code;
    }

    /** The body as it arrives; the caller reads it once. */
    public InputStream getStream() {
        return stream;
    }

    /** The whole body read as UTF-8 text; null when the answer has no body. */
    public String getBodyString() throws IOException {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop ends at end of stream (-1). With a 4096-byte buffer, read never returns 0 here.
        while ((n = stream.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The stream is closed only after a full read; an IOException while reading leaves it
        // open.
        stream.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
