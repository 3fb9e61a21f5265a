/*
 * Two independent file helpers that report failure by throwing IOException. unzipDatabase puts a
 * downloaded database in place by renaming it within its folder. zipFile writes a single file into
 * a new zip archive.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns the downloaded plain database into the app's database and zips files for support.
 */
public class ZipUtils {

    private static final String PLAIN_NAME = "PlaintDMSCoreDatabase";
    private static final String DATABASE_NAME = "DMSCoreDatabase";

    /**
     * Makes {@code <roleId>_<shopId>_PlaintDMSCoreDatabase} the app's
     * {@code <roleId>_<shopId>_DMSCoreDatabase} beside it. The app's database is opened with an
     * empty passphrase, so the plain file is the database as it is and is moved into place.
     */
    public static void unzipDatabase(String plainPath, Context context) throws IOException {
        File plain = new File(plainPath);
        if (!plain.exists()) {
            throw new IOException("no database file " + plainPath);
        }
        // Only the name changes and the folder stays the same, e.g. /d/3_17_PlaintDMSCoreDatabase
        // becomes /d/3_17_DMSCoreDatabase; replace changes every occurrence of the marker.
        File database = new File(plain.getParentFile(), plain.getName().replace(PLAIN_NAME, DATABASE_NAME));
        // The old database is deleted first, because File.renameTo is not guaranteed to overwrite
        // an existing target.
        if (database.exists() && !database.delete()) {
            throw new IOException("cannot replace " + database);
        }
        // renameTo only returns false on failure, so the failure is turned into an exception here.
        if (!plain.renameTo(database)) {
            throw new IOException("cannot move " + plainPath);
        }
    }

    /** Zips one file into zipPath under its own name. */
    public static void zipFile(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        // zipPath is created or truncated. Closing the ZipOutputStream also writes the archive's
        // directory, so the zip is incomplete until the try block ends.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
             FileInputStream in = new FileInputStream(source)) {
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
        }
    }
}
