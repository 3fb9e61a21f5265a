package app.config;

// Các hằng số cấu hình build của ứng dụng.
public final class AppConfig {
    /**
     * Compile-time constants are inlined into callers, so changing them needs a rebuild.
     */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "1.7.0";
}
