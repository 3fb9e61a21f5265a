// Stands in for CWAC's disk cache side (obfuscated build: c.a.a.b.d_2): web image caches with a
// cache folder register it here; f() deletes the cached files (the app calls it at logout).
package c.a.a.b;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {
    private static final Set<File> roots = new LinkedHashSet<>();

    private d_2() {
    }

    static synchronized void register(File root) {
        roots.add(root);
    }

    public static synchronized void f() {
        for (File root : roots) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
