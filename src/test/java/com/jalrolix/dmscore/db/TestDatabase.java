/*
 * Rebuilds the database for a login: it stores the role and shop ids in the app preferences,
 * deletes the file at SqlUtils' database path, recreates it from the schema script and the
 * caller's statements, and then returns the database that SqlUtils hands out. Each test that calls
 * it starts from an empty schema plus exactly its own rows.
 */
package com.jalrolix.dmscore.db;

import android.content.SharedPreferences;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Makes the login's database the way a download leaves it: the file SqlUtils opens, with the
 * tables of the shipped schema, then the given rows.
 */
public final class TestDatabase {
    /**
     * Private so that the class is only used through its static method.
     */
    private TestDatabase() {
    }

    /** Creates the database of role/shop from src/main/assets/schema.sql and runs the statements. */
    public static SQLiteDatabase create(String roleId, String shopId, String... statements) throws Exception {
        // commit writes synchronously, so the role and shop are stored before SqlUtils is asked
        // for the path and the database.
        SharedPreferences.Editor prefs = GlobalInfo.getInstance().getAppPreferences().edit();
        prefs.putString("com.jalrolix.vinamilk.roleId", roleId);
        prefs.putString("com.jalrolix.vinamilk.shopId", shopId);
        prefs.commit();
        File file = new File(SqlUtils.getDatabasePath());
        // Removes a file left by an earlier test; when no file exists the false result is ignored.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null);
        String schema = new String(Files.readAllBytes(Paths.get("src/main/assets/schema.sql")),
                StandardCharsets.UTF_8);
        // Line comments are stripped before splitting on ';' so that text in a comment cannot
        // split a statement; the pieces that are blank, such as the one after the final ';', are
        // skipped.
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        // The caller's statements run after the whole schema, in the order given, so they can rely
        // on every table existing.
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The connection is closed before returning so that SqlUtils opens the file through its
        // own path.
        db.close();
        return SqlUtils.getInstance().getDatabase();
    }
}
