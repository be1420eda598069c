package f;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 设备与应用信息
 */
public class f_2 {

    /** Receives the device id. */
    public interface d_2 {
        void a(String id);
    }

    /**
     * Hands the device id to the listener: the stored one, else the Android ID, else a new random
     * id. The id is stored, so it stays the same across starts.
     */
    public static void a(Context context, d_2 listener) {
        q sp = new q(context);
        String deviceId = sp.a("device_id", null);
        if (r.a(deviceId)) {
            deviceId = e_2.a(context);
            if (r.a(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            sp.b("device_id", deviceId);
        }
        listener.a(deviceId);
    }

    /** A new id for one report. */
    public static String a() {
        return UUID.randomUUID().toString();
    }

    /** App version name. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** CPU cores. */
    public static int b() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Device name, as the user set it, else the model. */
    public static String b(Context context) {
        try {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (!r.a(name)) {
                return name;
            }
        } catch (Exception ignored) {
        }
        return Build.MODEL;
    }

    /** Highest CPU frequency in MHz, 0 when unknown. */
    public static long c() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Screen size in pixels, the whole display. */
    public static p c(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new p(metrics.widthPixels, metrics.heightPixels);
    }

    /** CPU model, from /proc/cpuinfo, else the hardware name. */
    public static String d() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }

    /** Mobile carrier name. */
    public static String d(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Total RAM in bytes. */
    public static long e(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total internal storage in bytes. */
    public static long f() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
