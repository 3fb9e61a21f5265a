/*
 * Wraps org.json's JSONArray so that elements read back as SqlRequest objects or as text, and
 * every read failure surfaces as SqlException. Parsing converts nested objects and arrays through
 * SqlRequest.toRequest. Writes through put and add store enums as their toString text.
 */
package com.jalrolix.dmscore.db.sql.request;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of statements ({@link SqlRequest}) or of a statement's parameters.
 */
public class ParamList extends JSONArray {

    public ParamList() {
        super();
    }

    /**
     * Each parsed element goes through SqlRequest.toRequest, so nested objects become SqlRequest
     * and nested arrays become ParamList, recursively.
     */
    public ParamList(String json) throws SqlException {
        super();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                super.put(SqlRequest.toRequest(a.get(i)));
            }
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    public ParamList add(Object value) {
        super.put(value instanceof Enum ? value.toString() : value);
        return this;
    }

    /**
     * Routed through add so that enum values are stored as text whichever method is called.
     */
    @Override
    public ParamList put(Object value) {
        return add(value);
    }

    public int size() {
        return length();
    }

    /** The element at index as a statement or parameter object. */
    @Override
    public SqlRequest get(int index) throws SqlException {
        Object v;
        try {
            v = SqlRequest.toRequest(super.get(index));
        } catch (JSONException e) {
            throw new SqlException(e);
        }
        // A plain JSONObject element has already been converted to a fresh SqlRequest here.
        // Numbers, strings and arrays fall through to the error.
        if (v instanceof SqlRequest) {
            return (SqlRequest) v;
        }
        throw new SqlException("Value at " + index + " is not an object");
    }

    public SqlRequest getRequest(int index) throws SqlException {
        return get(index);
    }

    @Override
    public String getString(int index) throws SqlException {
        // opt returns null past the end of the array, which throws. Any other value becomes text
        // through String.valueOf, so a stored 42 reads as "42".
        Object v = opt(index);
        if (v == null) {
            throw new SqlException("Value at " + index + " is null");
        }
        return String.valueOf(v);
    }

    @Override
    public int getInt(int index) throws SqlException {
        try {
            // The text is trimmed first, so " 42 " gives 42. "4.5" or "x" throws SqlException
            // wrapping the NumberFormatException.
            return Integer.parseInt(getString(index).trim());
        } catch (NumberFormatException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public long getLong(int index) throws SqlException {
        try {
            return Long.parseLong(getString(index).trim());
        } catch (NumberFormatException e) {
            throw new SqlException(e);
        }
    }

}
