// Stands in for a small logging library's logger (obfuscated build: c.d.b.a.b_2): d(message)
// appends a debug line (time, level, message) to microlog.txt on the device's external storage.
package c.d.b.a;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class b_2 {
    private static final String FILE_NAME = "microlog.txt";

    b_2() {
    }

    public synchronized void d(String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " DEBUG " + message + "\n";
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        try (Writer out = new FileWriter(file, true)) {
            out.write(line);
        } catch (IOException e) {
            Log.w("FileLogger", "cannot write " + file + ": " + e.getMessage());
        }
    }
}
