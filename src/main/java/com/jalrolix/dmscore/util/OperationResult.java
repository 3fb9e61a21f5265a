/*
 * Holds the outcome of an operation: a payload object, a message, a numeric code, a kind and a
 * public pending flag. The MODE_ constants use the same values, 1 to 3, as ViewAccessController's
 * access constants, and the CODE_ constants are negative. The three constructors differ in which
 * of these fields they set.
 */
package com.jalrolix.dmscore.util;

public class OperationResult {
    public static final int MODE_EDITABLE = 2;
    public static final int MODE_HIDDEN = 1;
    public static final int MODE_LOCKED = 4;
    public static final int MODE_READ_ONLY = 3;

    public static final int CODE_FAILED = -3;
    public static final int CODE_NOT_FOUND = -2;
    public static final int CODE_UNKNOWN = -1;

    private Object payload;
    private String message;
    private int code;
    private int kind;

    public boolean pending;

    public OperationResult(Object payload, String message, int errCode, int resultKind) {
        this.payload = payload;
        this.message = message;
        this.kind = resultKind;
        // The code is stored through setCode, while the other fields are assigned directly.
        this.setCode(errCode);
        this.pending = false;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getKind() {
        return this.kind;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Code and kind keep Java's default of 0.
     */
    public OperationResult(Object payload, String message) {
        this.payload = payload;
        this.message = message;
        this.pending = false;
    }

    /**
     * Kind 2 sets code -1 (CODE_UNKNOWN) and kind 4 sets -3 (CODE_FAILED). Any other kind leaves
     * code at 0, and payload and message stay null.
     */
    public OperationResult(int defaultKind) {
        this.kind = defaultKind;
        if (defaultKind == 2) {
            this.code = -1;
        } else if (defaultKind == 4) {
            this.code = -3;
        }
    }
}
