// Stands in for an image loader's cache.image.loader.memory.MemoryManager: the app-wide in-memory
// bitmap cache (getCache(), sized in bytes, a quarter of the heap) and "memory", the size in bytes
// it is cut down to (trim) when memory runs short.
package cache.image.loader.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class MemoryManager {
    private static MemoryManager instance;

    public int memory;
    private final BitmapCache cache;

    private MemoryManager() {
        long max = Runtime.getRuntime().maxMemory();
        cache = new BitmapCache((int) Math.min(Integer.MAX_VALUE, max / 4));
        memory = (int) Math.min(Integer.MAX_VALUE, max / 8);
    }

    public static synchronized MemoryManager getInstance() {
        if (instance == null) {
            instance = new MemoryManager();
        }
        return instance;
    }

    public BitmapCache getCache() {
        return cache;
    }

    public static class BitmapCache extends LruCache<String, Bitmap> {
        BitmapCache(int maxBytes) {
            super(Math.max(1, maxBytes));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        /** Drops the least recently used bitmaps until at most maxBytes are held. */
        public void trim(int maxBytes) {
            trimToSize(maxBytes);
        }
    }
}
