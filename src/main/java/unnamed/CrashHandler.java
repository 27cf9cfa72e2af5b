/*
 * Appends the thread name and stack trace to crash.log in the files directory, then hands the
 * error to the handler that was the default when this one was made.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Records an uncaught exception in the app's files, then lets the previous handler end the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File log;
    /**
     * Captured at construction, so create this handler before installing it as the default, or
     * previous will not be the earlier handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
        log = new File(context.getFilesDir(), "crash.log");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Append mode, so each crash adds to the log instead of replacing it.
        try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
            out.println(thread.getName());
            error.printStackTrace(out);
        } catch (Exception ignored) {
        }
        // Without a previous handler, this handler does not end the process.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
