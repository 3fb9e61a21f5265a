package app.imageutil;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// Utils hỗ trợ tạo và thao tác với cache key của ImageLoader:
// sinh key (uri + size), tìm/lọc key theo prefix.
public final class CacheKeys {

    private static final String KEY_SEPARATOR = "_";
    private static final String DIMENSION_SEPARATOR = "x";

    private CacheKeys() {}

    // Trả Comparator so sánh phần key trước dấu "_" cuối cùng (bỏ phần kích thước)
    public static Comparator<String> prefixComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Every key must contain "_", or substring throws. Only the last one is cut, so
                // "a_b_100x200" compares as "a_b".
                return a.substring(0, a.lastIndexOf(KEY_SEPARATOR))
                        .compareTo(b.substring(0, b.lastIndexOf(KEY_SEPARATOR)));
            }
        };
    }

    // Liệt kê key trong cache bắt đầu bằng prefix
    public static List<String> listKeysWithPrefix(String prefix, MemoryCache cache) {
        List<String> result = new ArrayList<>();
        for (String key : cache.keys()) {
            // Plain string prefix, so one uri that is a prefix of another also matches the other's
            // keys.
            if (key.startsWith(prefix)) {
                result.add(key);
            }
        }
        return result;
    }

    // Tìm tất cả bitmap trong cache có key bắt đầu bằng prefix
    public static List<Bitmap> getBitmapsWithPrefix(String prefix, MemoryCache cache) {
        List<Bitmap> result = new ArrayList<>();
        for (String key : cache.keys()) {
            if (key.startsWith(prefix)) {
                result.add(cache.get(key));
            }
        }
        return result;
    }

    // Xoá tất cả phần tử trong cache có key bắt đầu bằng prefix
    public static void removeWithPrefix(String prefix, MemoryCache cache) {
        // Keys are collected first and removed afterwards, so the cache is not changed while its
        // keys are being iterated.
        List<String> keysToRemove = new ArrayList<>();
        for (String key : cache.keys()) {
            if (key.startsWith(prefix)) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            cache.remove(key);
        }
    }

    // Tạo cache key từ uri + kích thước target, dạng "uri_widthxheight"
    public static String buildCacheKey(String uri, ImageSize targetSize) {
        // Example: "img.jpg" at 100x200 gives "img.jpg_100x200", the form that prefixComparator
        // cuts at the last "_".
        return new StringBuilder(uri)
                .append(KEY_SEPARATOR)
                .append(targetSize.getWidth())
                .append(DIMENSION_SEPARATOR)
                .append(targetSize.getHeight())
                .toString();
    }
}
