// Stands in for CWAC's simple web image cache (obfuscated build: c.a.a.b.f_2<bus, message>):
// new f_2(cacheRoot, diskPolicy, maxSize, bus). It fetches images by URL (http(s), file: or a
// path) on background threads, keeps up to maxSize of them in memory (and as files under
// cacheRoot when given; the policy says which files to drop) and tells the bus when one is in.
package c.a.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class f_2<B extends ThumbnailBus, M extends ThumbnailMessage> {
    /** Says whether a cached file should be dropped. */
    public interface DiskCachePolicy {
        boolean eject(File file);
    }

    private static final int MAX_SIDE = 512;
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    private final File cacheRoot;
    private final DiskCachePolicy policy;
    private final LruCache<String, Bitmap> memory;
    private final B bus;
    private final Set<String> loading = new HashSet<>();

    public f_2(File cacheRoot, DiskCachePolicy policy, int maxSize, B bus) {
        this.cacheRoot = cacheRoot;
        this.policy = policy;
        this.memory = new LruCache<>(Math.max(1, maxSize));
        this.bus = bus;
        e_2.register(this);
        if (cacheRoot != null) {
            cacheRoot.mkdirs();
            d_2.register(cacheRoot);
            if (policy != null) {
                File[] files = cacheRoot.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (policy.eject(file)) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    public B getBus() {
        return bus;
    }

    public Bitmap get(String url) {
        return memory.get(url);
    }

    void clearMemory() {
        memory.evictAll();
    }

    /** Starts fetching url unless it is in memory or already on its way; the bus hears when it is in. */
    public void load(final String url) {
        if (url == null || memory.get(url) != null) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(url)) {
                return;
            }
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = fetch(url);
                } catch (Exception e) {
                    android.util.Log.w("WebImageCache", "cannot load " + url + ": " + e);
                } finally {
                    synchronized (loading) {
                        loading.remove(url);
                    }
                }
                if (bitmap != null) {
                    memory.put(url, bitmap);
                    bus.send(new ThumbnailMessage(url));
                }
            }
        });
    }

    private Bitmap fetch(String url) throws Exception {
        File file = null;
        if (url.startsWith("file:")) {
            file = new File(new URL(url).getPath());
        } else if (url.startsWith("/")) {
            file = new File(url);
        } else {
            File cached = cacheRoot == null ? null : new File(cacheRoot, name(url));
            if (cached != null && cached.exists()) {
                file = cached;
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try (InputStream in = conn.getInputStream()) {
                    if (cached == null) {
                        return decode(readAll(in));
                    }
                    try (OutputStream out = new FileOutputStream(cached)) {
                        out.write(readAll(in));
                    }
                    file = cached;
                } finally {
                    conn.disconnect();
                }
            }
        }
        try (InputStream in = new java.io.FileInputStream(file)) {
            return decode(readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static String name(String url) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
