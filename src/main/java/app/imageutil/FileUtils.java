package app.imageutil;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

// Utils liên quan đến thao tác với file cache của ImageLoader:
// tìm, kiểm tra, xoá ảnh trong disk cache.
public final class FileUtils {

    private FileUtils() {}

    // Trả về file đã cache nếu tồn tại, ngược lại null
    public static File findExistingFile(String uri, DiskCache cache) {
        File file = cache.get(uri);
        // The cache can hand back a path with no file behind it, so existence is checked before
        // returning.
        if (file == null || !file.exists()) return null;
        return file;
    }

    // Xoá file cache của ảnh, trả về true nếu xoá thành công
    public static boolean deleteFile(String uri, DiskCache cache) {
        File file = cache.get(uri);
        return file != null && file.exists() && file.delete();
    }
}
