/*
 * Stand-in for the app's back-end server (its data side): the server's own SQLite database, the
 * per role and shop database extract that the app downloads, the change log that data sync (19)
 * hands on, and the applying of the app's SQL change lists (listSql). StubServer is the HTTP side
 * and lists the protocol.
 */
package com.jalrolix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerStore {

    /** Failed password checks in a row after which a user is locked. */
    static final int MAX_FAILED_LOGINS = 5;
    /** Change log entries handed on by one sync (19) reply. */
    static final int SYNC_BATCH = 200;

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    final File dataDir;
    final File schemaFile;
    final File dbFile;
    final Connection db;

    public ServerStore(File dataDir, File schemaFile, File seedFile) throws Exception {
        this.dataDir = dataDir;
        this.schemaFile = schemaFile;
        dataDir.mkdirs();
        dbFile = new File(dataDir, "server.db");
        boolean fresh = !dbFile.exists();
        db = open(dbFile);
        if (fresh) {
            runScript(db, read(schemaFile));
            runScript(db, read(seedFile));
        }
    }

    /** Opens a SQLite file through the driver itself (not DriverManager, whose driver list is per class loader). */
    public static Connection open(File file) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new java.util.Properties());
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs each statement of a plain SQL file; a failing statement is reported and skipped. */
    static void runScript(Connection c, String sql) throws SQLException {
        StringBuilder clean = new StringBuilder();
        for (String line : sql.split("\n")) {
            if (!line.trim().startsWith("--")) {
                clean.append(line).append('\n');
            }
        }
        try (Statement st = c.createStatement()) {
            for (String s : clean.toString().split(";\\s*\n")) {
                if (s.trim().isEmpty()) {
                    continue;
                }
                try {
                    st.executeUpdate(s);
                } catch (SQLException e) {
                    System.err.println("stub server: skipped statement (" + e.getMessage() + "): "
                            + s.trim().split("\n")[0]);
                }
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password hash both sides use: hex SHA-256 of password + hashStr. */
    static String hashPassword(String password, String hashStr) {
        return digest("SHA-256", password + hashStr);
    }

    static String md5(String text) {
        return digest("MD5", text);
    }

    // ---------------------------------------------------------------- small query helpers

    synchronized List<JsonObject> query(String sql, Object... args) throws SQLException {
        List<JsonObject> rows = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    JsonObject row = new JsonObject();
                    for (int i = 1; i <= n; i++) {
                        Object v = rs.getObject(i);
                        String col = rs.getMetaData().getColumnLabel(i);
                        if (v == null) {
                            row.add(col, null);
                        } else if (v instanceof Number) {
                            row.addProperty(col, (Number) v);
                        } else {
                            row.addProperty(col, v.toString());
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    JsonObject first(String sql, Object... args) throws SQLException {
        List<JsonObject> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    String config(String key) throws SQLException {
        JsonObject row = first("SELECT VALUE FROM SRV_CONFIG WHERE KEY_NAME = ?", key);
        return str(row, "VALUE");
    }

    long maxLogId() throws SQLException {
        JsonObject row = first("SELECT IFNULL(MAX(LOG_ID), 0) AS M FROM SRV_CHANGE_LOG");
        return row.get("M").getAsLong();
    }

    /** Shops a user may work in under one role. */
    List<String> roleShops(String userName, String roleId) throws SQLException {
        List<String> shops = new ArrayList<>();
        for (JsonObject r : query("SELECT SHOP_ID FROM SRV_ROLE_SHOP WHERE USER_NAME = ? AND ROLE_ID = ?",
                userName, roleId)) {
            shops.add(str(r, "SHOP_ID"));
        }
        return shops;
    }

    // ---------------------------------------------------------------- database extract (33)

    /**
     * Builds (or reuses, unless forced) the zip holding {@code <roleId>_<shopId>_DMSCoreDatabase}:
     * the app's schema filled with the server's rows of the given shops (rows of tables without a
     * SHOP_ID column go to everyone).
     */
    synchronized File buildExtract(String roleId, String shopId, Set<String> shops, boolean force,
                                   long logId) throws Exception {
        File dir = new File(dataDir, "download");
        dir.mkdirs();
        String baseName = roleId + "_" + shopId + "_DMSCoreDatabase";
        File zip = new File(dir, roleId + "_" + shopId + "_" + logId + ".zip");
        if (zip.exists() && !force) {
            return zip;
        }
        File work = new File(dir, baseName);
        work.delete();
        try (Connection out = open(work)) {
            runScript(out, read(schemaFile));
            try (Statement st = out.createStatement()) {
                st.execute("ATTACH DATABASE '" + dbFile.getAbsolutePath().replace("'", "''") + "' AS srv");
                List<String> tables = new ArrayList<>();
                try (ResultSet rs = st.executeQuery(
                        "SELECT name FROM main.sqlite_master WHERE type = 'table'")) {
                    while (rs.next()) {
                        tables.add(rs.getString(1));
                    }
                }
                for (String table : tables) {
                    if ("LOG".equals(table)) {
                        continue; // the app's own upload queue
                    }
                    Set<String> cols = columns(out, "main", table);
                    cols.retainAll(columns(out, "srv", table));
                    if (cols.isEmpty()) {
                        continue;
                    }
                    String list = "\"" + String.join("\",\"", cols) + "\"";
                    String sql = "INSERT INTO main.\"" + table + "\" (" + list + ") SELECT " + list
                            + " FROM srv.\"" + table + "\"";
                    if (cols.contains("SHOP_ID")) {
                        sql += " WHERE SHOP_ID IS NULL OR CAST(SHOP_ID AS TEXT) IN ("
                                + String.join(",", java.util.Collections.nCopies(shops.size(), "?")) + ")";
                    }
                    try (PreparedStatement ps = out.prepareStatement(sql)) {
                        int i = 1;
                        if (cols.contains("SHOP_ID")) {
                            for (String s : shops) {
                                ps.setString(i++, s);
                            }
                        }
                        ps.executeUpdate();
                    }
                }
                // ids the phone gives its new rows (SequenceDao reads TABLE_ID) start after the
                // largest id of the table in every shop, so they don't clash with the server's rows
                for (String table : tables) {
                    if (!"TABLE_ID".equals(table) && columns(out, "srv", table).contains(table + "_ID")) {
                        try (PreparedStatement ps = out.prepareStatement("INSERT INTO main.TABLE_ID (TABLE_NAME, MAX_ID)"
                                + " SELECT ?, MAX(\"" + table + "_ID\") FROM srv.\"" + table + "\" HAVING COUNT(*) > 0")) {
                            ps.setString(1, table);
                            ps.executeUpdate();
                        }
                    }
                }
                st.execute("DETACH DATABASE srv");
            }
        }
        File tmp = new File(dir, zip.getName() + ".part");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp));
             FileInputStream in = new FileInputStream(work)) {
            zos.putNextEntry(new ZipEntry(baseName));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                zos.write(buf, 0, n);
            }
            zos.closeEntry();
        }
        work.delete();
        zip.delete();
        if (!tmp.renameTo(zip)) {
            throw new IOException("cannot write " + zip);
        }
        return zip;
    }

    static Set<String> columns(Connection c, String schema, String table) throws SQLException {
        Set<String> cols = new LinkedHashSet<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("PRAGMA " + schema + ".table_info(\"" + table + "\")")) {
            while (rs.next()) {
                cols.add(rs.getString("name"));
            }
        }
        return cols;
    }

    // ---------------------------------------------------------------- change lists (listSql)

    /**
     * Applies one listSql array in one transaction and records each applied statement in the
     * change log (values resolved, so every device gets the same rows). Returns the number applied.
     */
    synchronized int applyListSql(JsonArray listSql, String sourceImei, String sourceLogId) throws Exception {
        boolean auto = db.getAutoCommit();
        db.setAutoCommit(false);
        try {
            int n = 0;
            for (JsonElement e : listSql) {
                JsonObject stmt = e.isJsonObject() ? e.getAsJsonObject()
                        : JsonParser.parseString(e.getAsString()).getAsJsonObject();
                JsonObject applied = apply(stmt);
                String shop = shopOf(applied);
                try (PreparedStatement ps = db.prepareStatement(
                        "INSERT INTO SRV_CHANGE_LOG (SHOP_ID, SOURCE_IMEI, SOURCE_LOG_ID, STATEMENT, CREATE_DATE)"
                                + " VALUES (?, ?, ?, ?, ?)")) {
                    ps.setString(1, shop);
                    ps.setString(2, sourceImei);
                    ps.setString(3, sourceLogId);
                    ps.setString(4, applied.toString());
                    ps.setString(5, now());
                    ps.executeUpdate();
                }
                n++;
            }
            db.commit();
            return n;
        } catch (Exception ex) {
            db.rollback();
            throw ex;
        } finally {
            db.setAutoCommit(auto);
        }
    }

    static String shopOf(JsonObject stmt) {
        for (String key : new String[]{"listParam", "listWhereParam"}) {
            JsonArray params = arr(stmt, key);
            for (JsonElement p : params) {
                JsonObject o = p.getAsJsonObject();
                if ("SHOP_ID".equalsIgnoreCase(str(o, "column")) && o.has("value") && !o.get("value").isJsonNull()) {
                    return o.get("value").getAsString();
                }
            }
        }
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive()) {
            return JsonParser.parseString(e.getAsString()).getAsJsonArray();
        }
        return e.getAsJsonArray();
    }

    static String name(String s) {
        if (s == null || !NAME.matcher(s).matches()) {
            throw new IllegalArgumentException("bad name: " + s);
        }
        return s.toUpperCase();
    }

    /** A param's value, resolved for its function (NULL, SYSDATE, TRUNC, SEQUENCE, OPERATION). */
    private static class Value {
        String column;
        Object value;
        String function;
        boolean operation; // "*+n" / "*-n": add to the stored value
    }

    private static Object number(JsonElement raw) {
        java.math.BigDecimal d = raw.getAsBigDecimal();
        return d.stripTrailingZeros().scale() <= 0 ? (Object) d.longValue() : (Object) d.doubleValue();
    }

    private Value value(String table, JsonObject p) throws SQLException {
        Value v = new Value();
        v.column = name(str(p, "column"));
        v.function = str(p, "function").toUpperCase();
        JsonElement raw = p.get("value");
        v.value = raw == null || raw.isJsonNull() ? null
                : raw.isJsonPrimitive() && raw.getAsJsonPrimitive().isNumber() ? number(raw) : raw.getAsString();
        switch (v.function) {
            case "NULL":
                v.value = null;
                break;
            case "SYSDATE":
                v.value = now();
                break;
            case "TRUNC":
                v.value = v.value == null ? now().substring(0, 10) : v.value.toString().substring(0, Math.min(10, v.value.toString().length()));
                break;
            case "SEQUENCE": {
                JsonObject r = first("SELECT IFNULL(MAX(CAST(\"" + v.column + "\" AS INTEGER)), 0) + 1 AS N FROM \""
                        + table + "\"");
                v.value = r.get("N").getAsLong();
                break;
            }
            case "OPERATION": {
                String s = String.valueOf(v.value);
                if (s.startsWith("*+") || s.startsWith("*-")) {
                    String num = s.substring(2);
                    boolean minus = s.startsWith("*-");
                    if (num.startsWith("+") || num.startsWith("-")) {
                        minus = num.startsWith("-");
                        num = num.substring(1);
                    }
                    v.value = (minus ? "-" : "") + num;
                    v.operation = true;
                }
                break;
            }
            default:
                break;
        }
        return v;
    }

    private JsonObject apply(JsonObject stmt) throws SQLException {
        String type = str(stmt, "type").toUpperCase();
        String table = name(str(stmt, "tableName"));
        if (columns(db, "main", table).isEmpty()) {
            throw new SQLException("no such table: " + table);
        }
        List<Value> params = new ArrayList<>();
        for (JsonElement e : arr(stmt, "listParam")) {
            params.add(value(table, e.getAsJsonObject()));
        }
        List<Value> where = new ArrayList<>();
        for (JsonElement e : arr(stmt, "listWhereParam")) {
            where.add(value(table, e.getAsJsonObject()));
        }
        switch (type) {
            case "INSERT":
                insert(table, params, where);
                break;
            case "UPDATE":
                update(table, params, where);
                break;
            case "DELETE":
                delete(table, where);
                break;
            case "INSERTORUPDATE":
                if (update(table, params, where) == 0) {
                    insert(table, params, where);
                }
                break;
            default:
                throw new SQLException("unknown statement type: " + type);
        }
        JsonObject applied = new JsonObject();
        applied.addProperty("type", type);
        applied.addProperty("tableName", table);
        applied.add("listParam", resolved(params));
        applied.add("listWhereParam", resolved(where));
        return applied;
    }

    private static JsonArray resolved(List<Value> values) {
        JsonArray a = new JsonArray();
        for (Value v : values) {
            JsonObject o = new JsonObject();
            o.addProperty("column", v.column);
            if (v.operation) {
                o.addProperty("value", (v.value.toString().startsWith("-") ? "*" : "*+") + v.value);
                o.addProperty("function", "OPERATION");
            } else if (v.value == null) {
                o.add("value", null);
            } else if ("TRUNC".equals(v.function)) {
                o.addProperty("value", v.value.toString());
                o.addProperty("function", "TRUNC");
            } else if (v.value instanceof Number) {
                o.addProperty("value", (Number) v.value);
            } else {
                o.addProperty("value", v.value.toString());
            }
            a.add(o);
        }
        return a;
    }

    private void insert(String table, List<Value> params, List<Value> where) throws SQLException {
        List<Value> all = new ArrayList<>(params);
        for (Value w : where) {
            boolean present = false;
            for (Value p : params) {
                present |= p.column.equals(w.column);
            }
            if (!present) {
                all.add(w);
            }
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Value v : all) {
            cols.append(cols.length() == 0 ? "" : ",").append('"').append(v.column).append('"');
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        try (PreparedStatement ps = db.prepareStatement(
                "INSERT INTO \"" + table + "\" (" + cols + ") VALUES (" + marks + ")")) {
            int i = 1;
            for (Value v : all) {
                ps.setObject(i++, v.value);
            }
            ps.executeUpdate();
        }
    }

    private int update(String table, List<Value> params, List<Value> where) throws SQLException {
        if (params.isEmpty()) {
            return 0;
        }
        StringBuilder set = new StringBuilder();
        for (Value v : params) {
            set.append(set.length() == 0 ? "" : ",").append('"').append(v.column).append("\" = ");
            set.append(v.operation ? "IFNULL(\"" + v.column + "\", 0) + ?" : "?");
        }
        try (PreparedStatement ps = db.prepareStatement(
                "UPDATE \"" + table + "\" SET " + set + whereClause(where))) {
            int i = 1;
            for (Value v : params) {
                ps.setObject(i++, v.value);
            }
            for (Value v : where) {
                if (v.value != null) {
                    ps.setObject(i++, v.value);
                }
            }
            return ps.executeUpdate();
        }
    }

    private void delete(String table, List<Value> where) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("DELETE FROM \"" + table + "\"" + whereClause(where))) {
            int i = 1;
            for (Value v : where) {
                if (v.value != null) {
                    ps.setObject(i++, v.value);
                }
            }
            ps.executeUpdate();
        }
    }

    private static String whereClause(List<Value> where) {
        if (where.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < where.size(); i++) {
            Value v = where.get(i);
            sb.append(i == 0 ? "" : " AND ");
            if (v.value == null) {
                sb.append('"').append(v.column).append("\" IS NULL");
            } else if ("TRUNC".equals(v.function)) {
                sb.append("substr(\"").append(v.column).append("\", 1, 10) = ?");
            } else {
                sb.append("CAST(\"").append(v.column).append("\" AS TEXT) = CAST(? AS TEXT)");
            }
        }
        return sb.toString();
    }
}
