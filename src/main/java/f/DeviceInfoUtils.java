/*
 * Collects device and app facts for reports: a stable device id, app version, CPU, memory,
 * storage, screen, carrier and device name. Each getter reads one platform source, and most catch
 * failures and return a default such as an empty string, 0 or a Build field. Only getDeviceId
 * keeps state, in SdkPreferences under "device_id", so every later call returns the first id it
 * chose.
 */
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
public class DeviceInfoUtils {

    /** Receives the device id. */
    public interface IdListener {
        void onId(String id);
    }

    /**
     * Hands the device id to the listener: the stored one, else the Android ID, else a new random
     * id. The id is stored, so it stays the same across starts.
     */
    public static void getDeviceId(Context context, IdListener listener) {
        // The stored value wins, so once an id is saved the Android ID and the random fallback are
        // never consulted again; blank here means null, empty or whitespace-only, as StringUtils
        // defines it.
        SdkPreferences sp = new SdkPreferences(context);
        String deviceId = sp.getString("device_id", null);
        if (StringUtils.isBlank(deviceId)) {
            deviceId = DeviceIdUtils.getAndroidId(context);
            if (StringUtils.isBlank(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            // Saved before the listener runs, so a second call, even right away in the same
            // process, reads the same id back.
            sp.putString("device_id", deviceId);
        }
        // The listener runs on the caller's thread before this method returns; nothing here is
        // asynchronous.
        listener.onId(deviceId);
    }

    /** A new id for one report. */
    public static String newLogId() {
        // A fresh random UUID on each call, never stored, so two reports never share one.
        return UUID.randomUUID().toString();
    }

    /** App version name. */
    public static String getAppVersion(Context context) {
        try {
            // Any lookup failure, such as the package not being found, gives an empty string
            // instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** CPU cores. */
    public static int getCpuCoreCount() {
        // Counts the processors the runtime can use at this moment.
        return Runtime.getRuntime().availableProcessors();
    }

    /** Device name, as the user set it, else the model. */
    public static String getDeviceName(Context context) {
        try {
            // Reading the setting can throw or give a blank value; both fall through to the model
            // name.
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (!StringUtils.isBlank(name)) {
                return name;
            }
        } catch (Exception ignored) {
        }
        return Build.MODEL;
    }

    /** Highest CPU frequency in MHz, 0 when unknown. */
    public static long getCpuFrequency() {
        // The file holds kHz, so dividing by 1000 gives MHz: 2841600 becomes 2841, and integer
        // division drops the rest. A missing file, unparsable text or a null first line all end in
        // 0.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Screen size in pixels, the whole display. */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics cover the whole display, system bars included; ScreenSize then orders the
        // sides, so a 2400x1080 landscape reading and a 1080x2400 portrait one give the same
        // result.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /** CPU model, from /proc/cpuinfo, else the hardware name. */
    public static String getCpuModel() {
        // Returns the trimmed text after the first colon of whichever Hardware or model name line
        // comes first, so "Hardware\t: XYZ" gives "XYZ"; when neither line appears or reading
        // fails, Build.HARDWARE is used.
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
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            // A missing telephony service and a null operator name both give an empty string, as
            // does any exception.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Total RAM in bytes. */
    public static long getRamCapacity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills info in place; totalMem then holds the total in bytes.
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total internal storage in bytes. */
    public static long getDiskCapacity() {
        try {
            // Measures the partition holding the app data directory; any failure gives 0.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
