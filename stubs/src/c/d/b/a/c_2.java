// Stands in for a small logging library's logger factory (obfuscated build: c.d.b.a.c_2): a()
// gives the shared file logger.
package c.d.b.a;

public final class c_2 {
    private static b_2 logger;

    private c_2() {
    }

    public static synchronized b_2 a() {
        if (logger == null) {
            logger = new b_2();
        }
        return logger;
    }
}
