/*
 * Guesses whether the app runs on an emulator from build fields and one device file; any single
 * hint is enough.
 */
package f;

import android.os.Build;

import java.io.File;

/**
 * 模拟器检测
 */
public class SimulatorUtils {
    public static boolean isSimulator() {
        // String.valueOf turns a null Build field into "null", so the checks never throw; the file
        // test comes last, so disk is only touched when every text check has failed.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("robolectric")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.HARDWARE).contains("goldfish") || String.valueOf(Build.HARDWARE).contains("ranchu")
                || String.valueOf(Build.PRODUCT).contains("sdk")
                || new File("/dev/qemu_pipe").exists();
    }
}
