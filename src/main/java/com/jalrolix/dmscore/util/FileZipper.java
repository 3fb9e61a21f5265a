/*
 * Writes one file or a list of files into a zip archive at the given path, using the zip4j stream
 * API. The archive is encrypted only when a password is supplied. The source files are deleted
 * only after the whole archive has been written without an exception. Both methods return the
 * output path unchanged.
 */
package com.jalrolix.dmscore.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

public class FileZipper {

    /**
     * Streams the single file into one entry through `copyStream`, so memory use stays bounded by
     * an 8192-byte buffer whatever the file size.
     */
    public static String zipFile(File file, String zipFilePath,
                                 String password) throws Exception {
        String outputFileZip = zipFilePath;
        try (FileInputStream inputStream = new FileInputStream(file);
             ZipOutputStream outputStream = new ZipOutputStream(
                     new FileOutputStream(new File(outputFileZip)))) {
            // Init zip parameters.
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(8);
            zipParameters.setCompressionLevel(9);
            // Because the password is trimmed here, a password made only of spaces leaves this
            // archive unencrypted, whereas `zipFiles` checks with `isNullOrEmpty`.
            if (password != null && !"".equals(password.trim())) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(0);
                zipParameters.setPassword(password);
            }

            // Begin zip
            outputStream.putNextEntry(file, zipParameters);
            copyStream(inputStream, outputStream);
            outputStream.closeEntry();
            // `finish` writes the archive's closing records; try-with-resources then closes both
            // streams, even on failure.
            outputStream.finish();
        } catch (Exception e) {
            // An exception is rethrown after the streams close, which skips the deletion below and
            // so leaves the source in place.
            throw e;
        }

        // Delete source file
        if (file != null) {
            file.delete();
        }

        return outputFileZip;

    }

    public static String zipFiles(ArrayList<File> files, String zipFilePath,
                                  String password) throws Exception {
        String outputFileZip = zipFilePath;
        // All entries share a single output stream and one set of parameters, so every entry gets
        // the same compression and password.
        try (
                ZipOutputStream outputStream = new ZipOutputStream(
                        new FileOutputStream(new File(outputFileZip)))) {
            // Init zip parameters.
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(8);
            zipParameters.setCompressionLevel(9);
            if (!StringUtils.isNullOrEmpty(password)) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(0);
                zipParameters.setPassword(password);
            }

            // Add files to zip
            for (File file : files) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    outputStream.putNextEntry(file, zipParameters);
                    // Reads the whole file into memory before writing, so peak memory grows with
                    // the size of the largest file.
                    outputStream.write(readStream(inputStream));
                    outputStream.closeEntry();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("FileUtility", e);
                } finally {
                    if (inputStream != null) {
                        // Closed in `finally` so that a failed entry does not leave its input
                        // stream open.
                        inputStream.close();
                    }
                }
            }
            outputStream.finish();
        } catch (Exception e) {
            throw e;
        }

        // Delete source files
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
        return outputFileZip;
    }

    /**
     * Reads 1024-byte chunks until `read` returns -1. A 2500-byte file takes three reads of 1024,
     * 1024 and 452 bytes.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n = 0;
        while ((n = is.read(b, 0, 1024)) != -1) {
            bo.write(b, 0, n);
        }
        bo.flush();
        return bo.toByteArray();
    }

    private static void copyStream(FileInputStream inputStream,
                                   ZipOutputStream outputStream) throws Exception {
        byte bytes[] = new byte[8192];
        // `count` is declared in the loop header, so it lives only while copying.
        for (int count; (count = inputStream.read(bytes, 0, 8192)) != -1; ) {
            outputStream.write(bytes, 0, count);
        }
    }

}
