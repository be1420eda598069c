/*
 * Static helpers that read device facts from the display, /proc/cpuinfo, ActivityManager and
 * Build. Each returns a string and falls back rather than throwing: to "" for RAM and resolution,
 * and to Build.HARDWARE for the CPU.
 */
package com.tds.xdg.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts sent with the customer-service page.
 */
public class DeviceUtils {

    /** "WIDTHxHEIGHT" in pixels, or "" without an activity. */
    public static String getScreenResolution(Activity activity) {
        if (activity == null) {
            return "";
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getCpuInfo() {
        // The reader is closed by try-with-resources on every path.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first matching line wins. The text after its first colon is returned
                // trimmed, and a line with no colon (indexOf is -1) is returned whole, trimmed.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // This is reached when the file can't be read or no line matches.
        return Build.HARDWARE;
    }

    /** Total RAM in MB, or "" when unknown. */
    public static String getTotalRAM() {
        try {
            // A null HostManager.app throws here, and the catch turns that into "".
            ActivityManager am = (ActivityManager) com.tds.xdg.core.net.HostManager.app.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Bytes are converted to whole MB, truncated: 4,000,000,000 bytes gives "3814".
            return String.valueOf(info.totalMem / (1024 * 1024));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.BRAND;
    }
}
