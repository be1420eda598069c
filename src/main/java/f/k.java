package f;

import android.util.Log;

/**
 * 日志：级别 1 为正常模式，2 为调试模式
 */
public class k {
    private static final String TAG = "FunnyDB";
    private static volatile int level = 1;

    public static void a(int logLevel) {
        level = logLevel;
    }

    /** Whether debug output is on. */
    public static boolean b() {
        return level >= 2;
    }

    /** An error, always logged. */
    public static void a(String msg) {
        Log.e(TAG, msg);
    }

    /** Debug output, logged in debug mode only. */
    public static void b(String msg) {
        if (b()) {
            Log.d(TAG, msg);
        }
    }

    /** A warning, always logged. */
    public static void c(String msg) {
        Log.w(TAG, msg);
    }
}
