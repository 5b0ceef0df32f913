package com.zalrotia.sdk.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * android.util.Log with the SDK's defaults: a default tag for one-argument calls, and every line
 * also appended to the day's file in FileUtils.getCustomLogsPath(), which the log e-mail zips and
 * sends. clearOldLogFiles() removes the files of past days beyond LOG_FILES_DAYS.
 */
public final class Log {

    private static final String DEFAULT_TAG = "Lvg";
    private static final int LOG_FILES_DAYS = 7;

    private Log() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg + "\n" + getStackTraceString(tr));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
        write("V", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Deletes the log files last written more than LOG_FILES_DAYS days ago.
     */
    public static void clearOldLogFiles() {
        File[] files = logDir().listFiles();
        if (files == null) return;
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LOG_FILES_DAYS);
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest && !file.delete()) {
                android.util.Log.w(DEFAULT_TAG, "Can't delete old log file " + file);
            }
        }
    }

    private static File logDir() {
        return new File(FileUtils.getCustomLogsPath());
    }

    private static synchronized void write(String level, String tag, Object msg) {
        try {
            File dir = logDir();
            if (!dir.exists() && !dir.mkdirs()) return;
            Date now = new Date();
            File file = new File(dir, "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
            try (Writer out = new FileWriter(file, true)) {
                out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
            }
        } catch (IOException | RuntimeException e) {
            // no storage yet (before the Application is created): the line goes to logcat only
        }
    }

    /**
     * Retrofit's log, written through this class.
     */
    public static class RetrofitLog implements retrofit.RestAdapter.Log {
        private static final String TAG = "Retrofit";

        @Override
        public void log(String message) {
            d(TAG, message);
        }
    }
}
