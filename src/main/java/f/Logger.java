/*
 * Writes log lines under one fixed tag: errors and warnings always, debug lines only while the
 * level is 2 or more, so any higher level counts as debug too.
 */
package f;

import android.util.Log;

/**
 * 日志：级别 1 为正常模式，2 为调试模式
 */
public class Logger {
    private static final String TAG = "FunnyDB";
    /**
     * Volatile so a level set on one thread is seen by logging on others; it starts at 1, normal
     * mode.
     */
    private static volatile int level = 1;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    /** Whether debug output is on. */
    public static boolean isDebug() {
        return level >= 2;
    }

    /** An error, always logged. */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Debug output, logged in debug mode only. */
    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    /** A warning, always logged. */
    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
