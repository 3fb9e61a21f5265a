/*
 * Subclasses JSONException, so code catching JSONException also catches it. The cause constructor
 * copies the cause's message and keeps the cause itself.
 */
package com.jalrolix.dmscore.db.sql.request;

import org.json.JSONException;

/**
 * Error while building or reading a {@link SqlRequest} or {@link ParamList}.
 */
public class SqlException extends JSONException {
    public SqlException(String message) {
        super(message);
    }

    public SqlException(Throwable cause) {
        super(cause == null ? null : cause.getMessage());
        initCause(cause);
    }
}
