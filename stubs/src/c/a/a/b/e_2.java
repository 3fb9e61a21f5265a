// Stands in for CWAC's memory cache side (obfuscated build: c.a.a.b.e_2): every web image cache
// made registers here; k() empties all their in-memory images (the app calls it at logout).
package c.a.a.b;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    private static final List<f_2<?, ?>> caches = new ArrayList<>();

    private e_2() {
    }

    static synchronized void register(f_2<?, ?> cache) {
        caches.add(cache);
    }

    public static synchronized void k() {
        for (f_2<?, ?> cache : caches) {
            cache.clearMemory();
        }
    }
}
