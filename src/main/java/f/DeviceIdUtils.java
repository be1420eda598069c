/*
 * Three static readers of device identifiers. Each one catches every exception and turns a null or
 * failed read into an empty string, so callers never get null.
 */
package f;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 设备标识：IMEI、Android ID、广告 ID；读不到时为空字符串
 */
public class DeviceIdUtils {

    /** Android ID. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Settings.Secure can return null, which also becomes an empty string.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** Google advertising id; not to be called on the main thread. */
    public static String getAdvertisingId(Context context) {
        try {
            // This call blocks on Google Play services and throws on the main thread; the catch
            // turns that into an empty string.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null || info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            Logger.d("gaid: " + e);
            return "";
        }
    }

    /** IMEI: needs READ_PHONE_STATE, and apps get none from Android 10 on. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission, getImei throws a SecurityException, which is caught below
            // and returned as an empty string.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.d("imei: " + e);
            return "";
        }
    }
}
