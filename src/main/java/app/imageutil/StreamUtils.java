package app.imageutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Utils thao tác với Stream/IO cho ImageLoader: copy, đọc, đóng close-quietly.
// Có cơ chế kiểm tra progress cho phép cancel nếu listener không cho tiếp tục.
public final class StreamUtils {

    // Buffer mặc định 32KB
    public static final int BUFFER_SIZE = 32 * 1024;
    // Kích thước ước lượng khi không đọc được available()
    public static final int DEFAULT_ESTIMATE_SIZE = 500 * 1024;
    // Ngưỡng phần trăm (75%): đã tải từ mức này trở lên thì không hủy nữa
    public static final int MIN_PERCENT = 75;

    private StreamUtils() {}

    // Đóng stream an toàn, bỏ qua mọi exception
    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument is absorbed as well, because the resulting exception is caught.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    // Interface callback cho phép cancel việc copy giữa chừng
    public interface ProgressListener {
        boolean shouldContinue(int current, int total);
    }

    // Copy stream với buffer BUFFER_SIZE, support ProgressListener
    public static boolean copyStream(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        return copyStreamWithLimit(in, out, listener, BUFFER_SIZE);
    }

    // Copy stream cơ bản: đọc từ InputStream, ghi vào OutputStream theo buffer
    public static boolean copyStreamWithLimit(InputStream in, OutputStream out, ProgressListener listener, int bufferSize) throws IOException {
        int available = in.available();
        int current = 0;
        // available() is only a hint; with the 500 KB estimate, current can pass total and the
        // percentage can exceed 100.
        int total = available > 0 ? available : DEFAULT_ESTIMATE_SIZE;

        byte[] buffer = new byte[bufferSize];

        // Checked once before reading, so a listener can stop the copy before any byte is written.
        if (isCancelled(listener, current, total)) {
            return false;
        }

        int bytesRead;
        while ((bytesRead = in.read(buffer, 0, bufferSize)) != -1) {
            out.write(buffer, 0, bytesRead);
            current += bytesRead;
            // Returning false leaves the output unflushed and both streams open; closing them is
            // the caller's job.
            if (isCancelled(listener, current, total)) {
                return false;
            }
        }

        out.flush();
        return true;
    }

    // Đọc và bỏ qua toàn bộ nội dung stream rồi đóng stream
    public static void drainStream(InputStream input) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int bytesRead;
            do {
                bytesRead = input.read(buffer, 0, buffer.length);
            } while (bytesRead != -1);
        } catch (IOException e) {
            // Ignore
        } finally {
            closeQuietly(input);
        }
    }

    // Trả true nếu nên hủy giữa chừng: listener trả false VÀ đã tải < 75%
    private static boolean isCancelled(ProgressListener listener, int current, int total) {
        // From 75% of total onwards a stop request is ignored and copying continues. total is
        // never zero here.
        return listener != null && !listener.shouldContinue(current, total) && (current * 100 / total) < MIN_PERCENT;
    }
}
