/*
 * Wraps org.json's JSONObject so stored values read back as SqlRequest or ParamList trees and
 * every failure is reported as SqlException. Parsing and toRequest convert nested containers
 * recursively. The put methods store enums as text and return this for chaining, and maskField
 * overwrites sensitive values in place.
 */
package com.jalrolix.dmscore.db.sql.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One statement for the server, as a JSON object: {type, tableName, listParam, listWhereParam}, or one
 * {column, value, function} parameter of such a statement.
 */
public class SqlRequest extends JSONObject {

    public SqlRequest() {
        super();
    }

    public SqlRequest(String json) throws SqlException {
        super();
        try {
            // Keys are copied one by one so each value passes through toRequest. A nested object
            // becomes a SqlRequest whose own constructor converts its values in turn.
            JSONObject o = new JSONObject(json);
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                super.put(k, toRequest(o.get(k)));
            }
        } catch (JSONException | NullPointerException e) {
            // no text (a request that got no reply) reads as no statement
            throw new SqlException(e);
        }
    }

    /** Nested objects and arrays come back as SqlRequest and ParamList. */
    static Object toRequest(Object v) throws SqlException {
        // Values already of the wrapper types are returned as they are. Other containers are
        // rebuilt from their JSON text, so the result is a new copy, not a view of v.
        if (v instanceof JSONObject && !(v instanceof SqlRequest)) {
            return new SqlRequest(v.toString());
        }
        if (v instanceof JSONArray && !(v instanceof ParamList)) {
            return new ParamList(v.toString());
        }
        return v;
    }

    @Override
    public SqlRequest put(String name, Object value) throws SqlException {
        try {
            super.put(name, value instanceof Enum ? value.toString() : value);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
        return this;
    }

    @Override
    public SqlRequest put(String name, int value) throws SqlException {
        // The primitive overloads box and delegate, so they also return SqlRequest and share the
        // enum handling and error wrapping.
        return put(name, (Object) value);
    }

    @Override
    public SqlRequest put(String name, long value) throws SqlException {
        return put(name, (Object) value);
    }

    @Override
    public SqlRequest put(String name, double value) throws SqlException {
        return put(name, (Object) value);
    }

    @Override
    public SqlRequest put(String name, boolean value) throws SqlException {
        return put(name, (Object) value);
    }

    @Override
    public Object get(String name) throws SqlException {
        try {
            // A missing key throws, wrapped as SqlException.
            return super.get(name);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public String getString(String name) throws SqlException {
        try {
            return super.getString(name);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public int getInt(String name) throws SqlException {
        try {
            return super.getInt(name);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public long getLong(String name) throws SqlException {
        try {
            return super.getLong(name);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public double getDouble(String name) throws SqlException {
        try {
            return super.getDouble(name);
        } catch (JSONException e) {
            throw new SqlException(e);
        }
    }

    public SqlRequest getObject(String name) throws SqlException {
        // A plain JSONObject stored with put comes back as a converted copy, so changes to the
        // result do not reach the stored value. A stored SqlRequest is returned itself.
        Object v = toRequest(get(name));
        if (v instanceof SqlRequest) {
            return (SqlRequest) v;
        }
        throw new SqlException("Value at " + name + " is not an object");
    }

    public ParamList getParamList(String name) throws SqlException {
        Object v = toRequest(get(name));
        if (v instanceof ParamList) {
            return (ParamList) v;
        }
        throw new SqlException("Value at " + name + " is not an array");
    }

    /** Replaces the value of a field (a password, a key) by stars, e.g. before it is logged. */
    public SqlRequest maskField(String name) {
        // Only an existing key is overwritten; an absent key is not added.
        if (has(name)) {
            try {
                super.put(name, "******");
            } catch (JSONException e) {
                // a non-null value is always accepted
            }
        }
        return this;
    }
}
