/*
 * Static helpers that move bytes between streams. downloadFile fetches a url over HTTP into a
 * temporary .part file and renames it into place, unzipFile flattens a zip into one folder, and
 * copyFile copies a single file. All three share the private copy loop, which reads 8 KB at a
 * time. Streams are opened in try-with-resources, so they close even when a copy throws.
 */
package com.jalrolix.dmscore.nativelib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads files (the database zip, the app, native libraries), unpacks zips and copies files.
 */
public class FileCopier {

    /** A download the server refused; the message tells why. */
    public static class DownloadException extends IOException {
        public DownloadException(String message) {
            super(message);
        }
    }

    /**
     * These timeouts are in milliseconds: 120000 is two minutes to connect, and 360000 is six
     * minutes allowed between reads.
     */
    private static final int CONNECT_TIMEOUT = 120000;
    private static final int READ_TIMEOUT = 360000;

    /** Downloads the url into dest (in dir, which is made when missing); a failed download leaves no file. */
    public static void downloadFile(String url, File dest, File dir) throws IOException {
        // dir may be null; in that case the folder of dest must already exist.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            // getResponseCode performs the request. Any status other than 200, even another 2xx
            // such as 206, throws DownloadException before anything is written.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("HTTP " + code + " " + connection.getResponseMessage());
            }
            // Writing to a sibling .part file means an existing dest is touched only after the
            // copy has finished, so a half-written download never replaces it.
            File part = new File(dest.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            // renameTo may fail onto an existing file on some platforms, so the old dest is
            // deleted first.
            if (dest.exists()) {
                dest.delete();
            }
            if (!part.renameTo(dest)) {
                part.delete();
                throw new IOException("cannot write " + dest);
            }
        } finally {
            // The connection is disconnected on success and on failure alike.
            connection.disconnect();
        }
    }

    /** Unpacks every file of the zip into dir (entries keep their file names only). */
    public static void unzipFile(Context context, File zip, File dir) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last name part of each entry is kept, so a/x.txt and b/x.txt both land
                // as dir/x.txt, and the later one overwrites the earlier.
                File out = new File(dir, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy reads the zip stream only up to the end of the current entry, so the
                    // next getNextEntry call continues with the following entry.
                    copy(in, os);
                }
            }
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        // dest is created or overwritten; if source does not exist, FileInputStream throws
        // FileNotFoundException.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop stops when read returns -1 at the end of the stream; because the buffer is not
        // empty, read does not return 0 here.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
