/*
 * Resolves where the app keeps its files and manages its native libraries. The static path
 * constants are computed once, when the class loads, from the application context held by
 * GlobalInfo, so that context must already exist before this class is first used. Native libraries
 * move through three steps: downloadNativeLib fetches and unzips an archive into the DMSLib
 * folder, copyLibsToInternal copies the .so files and newlibs.txt from there into the internal
 * files folder, and loadNativeLibs loads each library named in newlibs.txt. The directory getters
 * create their folders on demand, and getExternalDir picks an external location with fallbacks
 * down to the internal cache.
 */
package com.jalrolix.dmscore.nativelib;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.CrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Inside the internal files folder, this file names the libraries to load, one file name per
     * line. Its presence, together with at least one .so file, also lets loadNativeLibs skip the
     * copy from DMSLib.
     */
    private static final String NEW_LIBS_FILE = "newlibs.txt";
    private static final String EXTERNAL_STORAGE_NAME = "ExternalStorage";
    private static final String ANDROID_DATA_PATH = "/Android/data/";
    private static final String FILES_PATH = "/files/";
    private static final String DATA_DATA_PATH = "/data/data/";
    private static final String DATABASES_PATH = "/databases/";
    public static final String TAKEN_PHOTOS_DIR = "TAKEN_PHOTOS";
    public static final String MAP_CACHE_DIR = "MAP_CACHE";
    public static final String SYN_DATA_DIR = "SYN_DATA";
    public static final String DOCUMENTS_DIR = "DOCUMENTS";
    public static final String PRODUCTS_DIR = "PRODUCTS";
    public static final String SYSTEM_USR_PATH = "/system/usr";
    public static final String ICU_DATA_FILE = "icudt46l.dat";
    public static final String ICU_DIR = "icu";
    public static final String ATTACH_FILE_DIR = "ATTACH_FILE";
    /**
     * mot url chua prefix nay la url day du, load nguyen nhu vay (khong ghep host)
     */
    public static final String URL_PREFIX = "http";
    /**
     * Static buffer shared by every call to buildExternalPath; that method clears it before
     * appending, so its contents only matter within one call.
     */
    private static StringBuilder pathBuilder = new StringBuilder();
    /**
     * root den /storage/sdcard0/
     */
    public static final String EXTERNAL_STORAGE_ROOT = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").toString();

    /**
     * root app cache
     * /storage/sdcard0/android/data/package_name/cache/
     */
    public static final String APP_CACHE_ROOT = new StringBuilder().append(getAppCacheDir().getAbsolutePath()).append("/").toString();

    /**
     * Runs during static initialisation of APP_CACHE_ROOT, so DATABASE_DIR follows whichever cache
     * folder was chosen at class load. getExternalCacheDir returns null when external storage is
     * unavailable, and the internal cache is used instead.
     */
    private static File getAppCacheDir() {
        Context context = GlobalInfo.getInstance().getApplicationContext();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Candidate mount points, tried in this order by getExternalDir when getExternalFilesDir gave
     * no folder; the first readable and writable directory is used.
     */
    private static final String[] EXT_SD_PATHS = { "/emmc", "/sdcard/ext_sd", "/sdcard-ext", "/sdcard/sd", "/sdcard/sdcard" };

    /**
     * thu muc root cua app
     * /storage/sdcard0/FIELD_APP
     */
    public static final String APP_ROOT_DIR = EXTERNAL_STORAGE_ROOT + "FIELD_APP" + "/";

    /********************* CAC FOLDER QUAN TRONG - KO DUOC DOI TEN************************/
    /**
     * thu muc chua database
     */
    public static final String DATABASE_DIR = APP_CACHE_ROOT + "DATABASE";

    /**
     * thu muc APP
     */
    public static final String APP_DIR = APP_ROOT_DIR + "APP";

    /**
     * thu muc chua native lib
     */
    public static final String DMS_LIB_DIR = GlobalInfo.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/DMSLib";


    /********************* END CAC FOLDER QUAN TRONG - KO DUOC DOI TEN ************************/

    /**
     * thu muc cache image
     */
    private static final String IMAGE_CACHE_DIR = APP_ROOT_DIR + "IMAGE_CACHE";

    /**
     * Builds root + /Android/data/<package>/files/<type>, the same layout that getExternalFilesDir
     * uses. For example, root /emmc, package com.x and type DOCS give
     * /emmc/Android/data/com.x/files/DOCS.
     */
    private static File buildExternalPath(Context context, File root, String type) {
        pathBuilder.setLength(0);
        pathBuilder.append(ANDROID_DATA_PATH);
        pathBuilder.append(context.getPackageName());
        pathBuilder.append(FILES_PATH);
        pathBuilder.append(type);
        return new File(root, pathBuilder.toString());
    }

    /**
     * check thu vien nativeLib
     *
     * @param context
     * @return
     */
    public static synchronized boolean loadNativeLibs(Context context) {
        // Returns true only when every line of newlibs.txt loaded and there was at least one line.
        // countLib is set only after the loop finishes, so a missing file or link error returns
        // false. For example, with three entries where the third is missing, the first two stay
        // loaded but the result is false. The method is synchronized on the class, so it shares a
        // lock with copyLibsToInternal.
        DebugLog.debug("checkNativeLib", "start");
        boolean result = false;
        try {
            File filesDir = context.getFilesDir();

            // needMore becomes true only when the files folder already holds both newlibs.txt and
            // at least one .so file; in every other case the libraries are recopied from DMSLib.
            boolean needMore = false;

            // neu ko co file newLib.txt -> luon luon copy lib tu thu muc DMSLib vao
            boolean newLibFile = filesDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && NEW_LIBS_FILE.equals(pathname.getName());
                }
            }).length > 0;
            if (newLibFile) {
                File[] files = filesDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile() && pathname.getName().endsWith(".so");
                    }
                });
                if(files != null && files.length > 0) {
                    // neu co file newLib.txt va co lib ton tai -> thi khong can
                    // copy tu thu muc DMSLib vao nua
                    needMore = true;
                }
            }
            // A copy failure, such as an absent or empty DMSLib folder, goes to the outer catch,
            // which logs it and returns false without trying to load anything.
            if (!needMore) {
                copyLibsToInternal(context);
            }
            String dirInternalPath = filesDir.getAbsolutePath();
            int countLib = 0;
            BufferedReader reader = null;
            InputStreamReader inputStrReader = null;
            FileInputStream fis = null;
            try {
                // openFileInput reads from the same internal files folder that copyLibsToInternal
                // writes into with openFileOutput.
                fis = context.openFileInput(NEW_LIBS_FILE);
                inputStrReader = new InputStreamReader(fis);
                reader = new BufferedReader(inputStrReader);
                String line = null;
                int i = 0;
                while ((line = reader.readLine()) != null) {
                    // Each trimmed line is a file name relative to the files folder, and libraries
                    // are loaded in the order they are listed.
                    String pathLib = dirInternalPath + "/" + line.trim();
                    File file = new File(pathLib);
                    if (!file.exists()) {
                        // This explicit check logs a missing entry by name; it is caught below, so
                        // the loop stops and the result is false.
                        throw new FileNotFoundException("not found " + line.trim());
                    }
                    System.load(pathLib);
                    i++;
                }
                countLib = i;
            } catch (UnsatisfiedLinkError err) {
                DebugLog.error("checkNativeLib", String.valueOf(err));
            } catch (Exception ex) {
                DebugLog.error("checkNativeLib", CrashHandler.getStackTraceText(ex));
            } finally {
                // An IOException from closing these streams goes to the outer catch, which leaves
                // the result false.
                if (reader != null) {
                    reader.close();
                }
                if (inputStrReader != null) {
                    inputStrReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
            if(countLib <= 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception ex) {
            AppLogger2.writeLog("checkNativeLib", CrashHandler.getStackTraceText(ex), false, 0);
        }
        DebugLog.debug("checkNativeLib", "end " + result);
        return result;
    }

    /**
     * xoa noi dung thu muc
     *
     * @param context
     * @param type
     */
    public static void clearDir(Context context, String type) {
        // getExternalDir creates the folder if it is missing. Only direct children are deleted.
        // File.delete does not remove a non-empty subfolder, and in that case the folder itself
        // also remains.
        File dir = getExternalDir(context, type);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /**
     * Copies the byte-contents of one {@link FileInputStream} to another {@link FileOutputStream}.
     * Closes both the input and output stream upon completion.
     *
     * @param in  the file to read from
     * @param out the file to copy to
     */
    public static void copyStream(FileInputStream in, FileOutputStream out) throws Exception {
        // transferTo copies from position 0 up to the input size in a single call. Both streams
        // are closed in finally even when the copy fails, so callers must not reuse them
        // afterwards.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // now close each stream
            if (in != null) in.close();
            if (out != null) out.close();
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    /**
     * Copies every .so file and newlibs.txt from DMSLib into the internal files folder,
     * overwriting files with the same name. It throws FileNotFoundException when DMSLib is absent
     * or holds no matching file. On any failure it deletes every destination path recorded so far
     * and then rethrows. This keeps a partial set, including a copied newlibs.txt, from passing
     * the skip check in loadNativeLibs.
     */
    private static synchronized void copyLibsToInternal(Context context) throws Exception {
        DebugLog.debug("copySDCardLib2Internal", "start");
        List<String> paths = new ArrayList<>();
        File dir = new File(DMS_LIB_DIR);
        if (!dir.exists()) {
            throw new FileNotFoundException();
        }
        FileFilter dynamicLibFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && (file.getName().endsWith(".so")
                        || file.getName().equals(NEW_LIBS_FILE));
            }
        };
        try {
            File[] files = dir.listFiles(dynamicLibFilter);
            if (files == null || files.length <= 0) {
                throw new FileNotFoundException();
            }
            String des = context.getFilesDir().getAbsolutePath();
            for (File f : files) {
                FileInputStream in = null;
                FileOutputStream out = null;
                if (f != null && f.isFile()) {
                    // The path is recorded before the output is opened, so the rollback also
                    // removes a file that was only half written.
                    paths.add(des + "/" + f.getName());
                    out = context.openFileOutput(f.getName(), Context.MODE_PRIVATE);
                    in = new FileInputStream(f.getAbsolutePath());
                    FileUtils.copyStream(in, out);
                }
            }
            DebugLog.debug("copySDCardLib2Internal", "end");
        } catch (Exception ex) {
            for (String path : paths) {
                try {
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Exception ex2) {
                    DebugLog.error("copySDCardLib2Internal delete when error",
                            CrashHandler.getStackTraceText(ex2));
                }
            }
            DebugLog.error("copySDCardLib2Internal", CrashHandler.getStackTraceText(ex));
            throw ex;
        }
    }

    /**
     * xoa all file trong thu muc va thu muc con
     *
     * @param path
     * @throws Exception
     */
    public static void deleteRecursively(File path) throws Exception {
        // Deletes depth first: children go first, and a folder is deleted only if it is empty
        // afterwards, so a child that could not be deleted keeps its parents. A null path does
        // nothing.
        if (path != null) {
            if (path.isDirectory()) {
                String[] list = path.list();
                if (list != null && list.length > 0) {
                    for (String dir : list) {
                        deleteRecursively(new File(path, dir));
                    }
                }

                if (path.list() != null && path.list().length == 0) {
                    path.delete();
                }
            } else {
                path.delete();
            }
        }
    }

    /**
     * xoa cac file lib ben trong thu muc files/ cua app
     *
     * @param context
     */
    private static void deleteNativeLibs(Context context) {
        // Removes only the top-level .so files and newlibs.txt; errors are logged, not thrown.
        // Without newlibs.txt, the next loadNativeLibs call copies from DMSLib again.
        try {
            File filesDir = context.getFilesDir();
            File[] files = filesDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() &&
                            (pathname.getName().endsWith(".so") || pathname.getName().equals(NEW_LIBS_FILE));
                }
            });
            if(files != null){
                for(File file : files){
                    deleteRecursively(file);
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("deleteNativeLibInternal", ex);
        }

    }

    /**
     * xoa cac file lib
     * trong thu muc files/ cua app
     * va thu muc DMSLib/
     *
     * @param context
     */
    public static void removeNativeLibs(Context context) {
        // getDmsLibDir creates DMSLib if it is missing, and then it is deleted. Afterwards
        // loadNativeLibs finds no DMSLib to copy from and returns false until downloadNativeLib
        // runs again.
        try {
            deleteRecursively(getDmsLibDir());
            deleteNativeLibs(context);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
    }

    /**
     * download file lib tu link qua
     *
     * @param link
     * @throws Exception
     */
    public static void downloadNativeLib(String link, Context context) throws Exception {
        DebugLog.debug("downloadNativeLib", "start");
        /** file zip tam nam trong thu muc DMSLib/ **/
        File dir = getDmsLibDir();
        // The archive is unzipped into the same DMSLib folder and deleted in finally, whether the
        // steps succeed or fail. The copy filter takes only .so files and newlibs.txt, so temp.zip
        // is never copied.
        File file = new File(dir.getPath() + "/temp.zip");
        try {
            FileCopier.downloadFile(link, file, dir);
            FileCopier.unzipFile(context, file, dir);
            copyLibsToInternal(context);
            DebugLog.debug("downloadNativeLib", "end");
        } catch (Exception ex) {
            DebugLog.errorStackTrace("downloadNativeLib", ex);
            throw ex;
        } finally {
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
    }

    /**
     * thu muc attach file
     *
     * @return
     */
    public static File getAttachFileDir() {
        // The root is created first because mkdir creates only a single level; the same pattern is
        // repeated in the other folder getters.
        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + ATTACH_FILE_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;
    }

    /**
     * tinh duong dan /data/data/package_name/databases/
     *
     * @param context
     * @return
     */
    public static File getPackageDatabaseDir(Context context) {
        // Builds the path from the fixed /data/data prefix and the package name; no folder is
        // created.
        String packageName = context.getPackageName();
        File file = new File(DATA_DATA_PATH + packageName + DATABASES_PATH);
        return file;
    }

    /**
     * lay thu muc DOCUMENTS_DIR
     *
     * @return
     */
    public static File getDocumentsDir() {
        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + DOCUMENTS_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;
    }

    /**
     * lay thu muc APP_DIR
     *
     * @param context
     * @return
     */
    public static File getAppDir(Context context) {
        // Only the APP level is created here, so APP_ROOT_DIR must already exist for the mkdir to
        // succeed.
        File file = new File(APP_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;

    }

    /**
     * lay thu muc DATABASE trong external cache cua app
     *
     * @param context
     * @return
     */
    public static File getDatabaseDir(Context context) {
        // DATABASE_DIR sits under the cache folder chosen at class load, so mkdir only needs to
        // add the final DATABASE level.
        File file = new File(DATABASE_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;

    }

    /** The folder the database is backed up from and to (the database folder). */
    public static File getBackupDirectory(Context context) {
        // Backups and the live database share one folder, including any creation that
        // getDatabaseDir does.
        return getDatabaseDir(context);
    }

    /**
     * lay thu muc IMAGE_CACHE_DIR
     *
     * @return
     */
    public static File getImageCacheDir() {

        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        // IMAGE_CACHE_DIR already holds the full path under APP_ROOT_DIR, unlike the other
        // getters, which join the root and the name here.
        File profileDir = new File(IMAGE_CACHE_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;

    }

    /**
     * lay thu muc MAP_CACHE_DIR
     *
     * @return
     */
    public static File getMapCacheDir() {

        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + MAP_CACHE_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;

    }

    /**
     * lay thu muc dms lib
     * DMSLib/
     *
     * @return
     */
    public static File getDmsLibDir() {
        File profileDir = new File(DMS_LIB_DIR);

        // mkdirs creates every missing level, not just DMSLib itself.
        if (!profileDir.exists()) profileDir.mkdirs();

        return profileDir;

    }

    /**
     * lay thu muc SYN_DATA_DIR
     *
     * @return
     */
    public static File getSynDataDir() {

        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + SYN_DATA_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;

    }

    /**
     * lay thu muc PRODUCTS_DIR
     *
     * @return
     */
    public static File getProductsDir() {

        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + PRODUCTS_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;

    }

    /**
     * lay duong dan den thu muc external (sdcard thuong / ext _sdcard)
     *
     * @param context
     * @param type
     * @return
     */
    public static File getExternalDir(Context context, String type) {
        File dir = null;
        // Resolution order: when storage is mounted, getExternalFilesDir is called through
        // reflection, and any reflection failure rebuilds the same layout by hand under primary
        // storage. If no folder results, the EXT_SD_PATHS candidates are tried. If none works, or
        // the chosen folder cannot be created, <cacheDir>/<type> is used. For example, with
        // storage unmounted and no usable candidate, type DOCS gives <cacheDir>/DOCS.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                Method method = Context.class.getMethod("getExternalFilesDir", new Class[] { String.class });
                dir = (File)method.invoke(context, type);
            } catch(NoSuchMethodException nsme) {
                DebugLog.errorStackTrace("", nsme);
                dir = buildExternalPath(context, Environment.getExternalStorageDirectory(), type);
            } catch(IllegalArgumentException iae) {
                DebugLog.errorStackTrace("", iae);
                dir = buildExternalPath(context, Environment.getExternalStorageDirectory(), type);
            } catch(IllegalAccessException iae) {
                DebugLog.errorStackTrace("", iae);
                dir = buildExternalPath(context, Environment.getExternalStorageDirectory(), type);
            } catch(InvocationTargetException ite) {
                DebugLog.errorStackTrace("", ite);
                dir = buildExternalPath(context, Environment.getExternalStorageDirectory(), type);
            }
        }
        // Reached when storage is not mounted or when getExternalFilesDir returned null.
        if(dir == null) {
            for(int i=0; i<EXT_SD_PATHS.length; ++i) {
                File file = new File(EXT_SD_PATHS[i]);
                if(file.exists() && file.isDirectory() && file.canRead() && file.canWrite()) {
                    dir = buildExternalPath(context, file, type);
                    break;
                }
            }
        }
        if(dir != null) {
            // A folder is returned here only if it exists or mkdirs could create it; otherwise
            // control falls through to the internal cache.
            if(dir.exists() || dir.mkdirs()) {
                return dir;
            }
        }
        // Last fallback, always under the internal cache; the result of mkdirs is not checked.
        File alternate = new File(context.getCacheDir() + File.separator + type);
        alternate.mkdirs();
        return alternate;
    }

    /**
     * lay thu muc phai TAKEN_PHOTOS_DIR
     *
     * @param context
     * @return
     */
    public static File getTakenPhotosDir(Context context) {
        File dirRoot = new File(FileUtils.APP_ROOT_DIR);
        if (!dirRoot.exists()) {
            dirRoot.mkdir();
        }
        File profileDir = new File(FileUtils.APP_ROOT_DIR + TAKEN_PHOTOS_DIR);
        if (!profileDir.exists()) {
            profileDir.mkdir();
        }
        return profileDir;

    }

    /**
     * lay dung luong con lai cua external storage (MB)
     *
     * @return
     */
    public static double getAvailableExternalSpace() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying. For example, 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000, which is larger than the int maximum.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        // Converts bytes to MB using 1024 × 1024, so the example above gives 4,096,000,000 /
        // 1,048,576 = 3906.25.
        return bytesAvailable / (1024.0 * 1024.0);
    }
}
