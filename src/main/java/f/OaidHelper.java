/*
 * Looks up the OAID on a background daemon thread and hands the result to the listener given at
 * construction. The certificate settings are static and shared by all instances, so setCertInfo or
 * setCertAssetName must be called before fetch to take effect, and readCert prefers the set text
 * over the asset file. loadLibrary is meant to run before the first fetch. Failures and
 * unsupported devices reach the listener as an empty string rather than null.
 */
package f;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * OAID（移动安全联盟的设备标识）：证书来自 setOAIDCerInfo 的文本，或 assets 中的证书文件
 * （默认名为 包名.cert.pem），查询是异步的，结果（不支持时为空字符串）交给监听
 */
public class OaidHelper {
    /**
     * Volatile because the setters write them on the caller's thread while the fetch thread reads
     * them.
     */
    private static volatile String sCertAssetName;
    private static volatile String sCertInfo;

    private final DeviceInfoUtils.IdListener mListener;

    public OaidHelper(DeviceInfoUtils.IdListener listener) {
        mListener = listener;
    }

    /** Loads the OAID SDK's native part, which it needs before any lookup. */
    public static void loadLibrary() {
        try {
            // Throwable is caught because a missing native library raises UnsatisfiedLinkError, an
            // Error; the failure is only logged.
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            Logger.w("OAID library not loaded: " + e.getMessage());
        }
    }

    /** The certificate's text. */
    public static void setCertInfo(String certInfo) {
        sCertInfo = certInfo;
    }

    /** The name of the certificate's file in assets. */
    public static void setCertAssetName(String certAssetName) {
        sCertAssetName = certAssetName;
    }

    /** Looks the OAID up in the background and hands it to the listener. */
    public void fetch(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A rejected certificate only logs a warning; InitSdk is still attempted.
                    if (!MdidSdkHelper.InitCert(context, readCert(context))) {
                        Logger.w("OAID certificate not accepted");
                    }
                    MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                        @Override
                        public void onSupport(IdSupplier supplier) {
                            // A null supplier or an unsupported device gives "", and a null OAID
                            // is turned into "" as well, so this path never hands null to the
                            // listener.
                            String oaid = supplier != null && supplier.isSupported() ? supplier.getOAID() : "";
                            mListener.onId(oaid == null ? "" : oaid);
                        }
                    });
                } catch (Throwable e) {
                    // Any Throwable from the SDK calls, including linkage errors after a failed
                    // loadLibrary, is reported as an empty id.
                    Logger.e("OAID error: " + e);
                    mListener.onId("");
                }
            }
        }, "FunnyDB-OAID");
        // Daemon, so a lookup that never returns does not keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** The certificate's text: the one set, else the asset's. */
    static String readCert(Context context) {
        if (!StringUtils.isBlank(sCertInfo)) {
            return sCertInfo;
        }
        // Without a set name the asset is the package name plus ".cert.pem", for example
        // com.example.app.cert.pem.
        String name = StringUtils.isBlank(sCertAssetName) ? context.getPackageName() + ".cert.pem" : sCertAssetName;
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; the bytes are decoded as
            // UTF-8 only once all are read, so a multi-byte character is never split across
            // buffers.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Logger.w("OAID certificate asset " + name + " not read: " + e.getMessage());
            // An unreadable asset gives "", which fetch still passes to InitCert.
            return "";
        }
    }
}
