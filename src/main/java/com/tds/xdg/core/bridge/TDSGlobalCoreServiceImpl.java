/*
 * Turns bridge calls for core features into TDSGlobalSDK calls, and SDK callback results into JSON
 * strings for a BridgeCallback. Most methods log their arguments under one tag and then forward.
 * Init reports a one-key object holding the success flag. Both share paths build their reply with
 * one private helper, so success, cancel and failure all share one shape: a cancel flag plus an
 * optional error object. The image share first decodes a local file into a Bitmap and only then
 * starts the share.
 */
package com.tds.xdg.core.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tds.common.bridge.Bridge;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.widgets.image.ImageTarget;
import com.tds.common.widgets.image.TdsImage;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.TDSGlobalInitCallback;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TDSGlobalCoreServiceImpl implements TDSGlobalCoreService {

    /**
     * Log tag shared by every method here.
     */
    private static final String TAG = "TDSGlobalCoreService";

    @Override
    public void initTDSGlobalSDK(Activity activity, BridgeCallback callback) {
        Log.i(TAG, "initTDSGlobalSDK");
        TDSGlobalSDK.init(activity, new TDSGlobalInitCallback() {
                @Override
                public void initCallback(boolean success) {
                    // The boolean is wrapped in a map so the bridge gets JSON, e.g. a failed init
                    // yields {"success":false}.
                    Map<String, Object> initResult = new HashMap<>();
                    initResult.put("success", success);
                    callback.onResult(BridgeJsonHelper.object2JsonString(initResult));
                }
            });
    }

    @Override
    public void setLanguage(int language) {
        Log.i(TAG, "setLanguage:" + language);
        // This inherits the facade's guard: before init it is logged and dropped.
        TDSGlobalSDK.setLanguage(language);
    }

    @Override
    public void report(String serverId, String roleId, String roleName) {
        Log.i(TAG, "report:" + serverId+" roleId:"+roleId+" roleName:"+roleName);
        // The facade adds an empty fourth argument before reaching the shared instance.
        TDSGlobalSDK.report(serverId, roleId, roleName);
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        TDSGlobalSDK.trackUser(userId);
    }

    @Override
    public void trackUser(String userId, String roleId, String roleName, int level) {
        Log.i(TAG, "trackUser:" + userId+" roleId:"+roleId +" roleName:"+roleName+" level:" +level);
        // This overload adds role data, so it forwards to trackRole instead of trackUser.
        TDSGlobalSDK.trackRole(userId,roleId, roleName, level);
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        TDSGlobalSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        TDSGlobalSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        TDSGlobalSDK.eventCreateRole();
    }

    @Override
    public String getTDSGlobalSDKVersion() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return TDSGlobalSDK.getVersionName();
    }

    @Override
    public void share(int flavor, String uri, String title, BridgeCallback callback) {
        Log.i(TAG, "share:" + flavor + " uri:" + uri + " message:" + title);

        // Outcomes map as follows: success gives {"cancel":false}, cancel gives {"cancel":true},
        // and failure adds an error object holding error_msg next to cancel false.
        TDSGlobalSDK.share(flavor, uri, title, new TDSGlobalShareCallback() {
            @Override
            public void shareSuccess() {
                callback.onResult(constructorShareCallbackForBridge(null, false));
            }

            @Override
            public void shareCancel() {
                callback.onResult(constructorShareCallbackForBridge(null, true));
            }

            @Override
            public void shareFailed(String errorMsg) {
                callback.onResult(constructorShareCallbackForBridge(errorMsg, false));
            }
        });
    }

    @Override
    public void share(int flavor, String imageUrl, BridgeCallback callback) {
        try {
            // imageUrl is used as a local file path. It is wrapped in a File and decoded with the
            // bridge's current activity. The SDK share starts only after the decode succeeds, so
            // the bridge callback fires once, either from the share result or from the decode
            // failure.
            TdsImage.get(Bridge.getInstance().getActivity()).load(new File(imageUrl)).into(new ImageTarget() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    TDSGlobalSDK.share(flavor, bitmap, new TDSGlobalShareCallback() {
                        @Override
                        public void shareSuccess() {
                            callback.onResult(constructorShareCallbackForBridge(null, false));
                        }

                        @Override
                        public void shareCancel() {
                            callback.onResult(constructorShareCallbackForBridge(null, true));
                        }

                        @Override
                        public void shareFailed(String errorMsg) {
                            callback.onResult(constructorShareCallbackForBridge(errorMsg, false));
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failed decode is reported in the same shape as a failed share, using the
                    // Throwable's message.
                    callback.onResult(constructorShareCallbackForBridge(error.getMessage(), false));
                }
            });
        } catch (Exception e) {
            // Exceptions raised while setting up the load, such as a null imageUrl rejected by the
            // File constructor, go to the bridge callback instead of escaping to the caller.
            e.printStackTrace();
            TDSLogger.e("share image path error: " + e.getMessage());
            callback.onResult(constructorShareCallbackForBridge(e.getMessage(), false));
        }
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        TDSGlobalSDK.storeReview();
    }

    @Override
    public boolean isBuildVersionAboveAndroid11() {
        return TDSGlobalSDK.isBuildVersionAboveAndroid11();
    }

    @Override
    public boolean isExternalStorageManager() {
        return TDSGlobalSDK.isExternalStorageManager();
    }

    @Override
    public void requestExternalStorageManagerPermission(Activity activity, int requestCode) {
        TDSGlobalSDK.requestExternalStorageManagerPermission(activity,requestCode);
    }

    @Override
    public void trackEvent(String eventName) {
        Log.i(TAG, "eventName:" + eventName);
        TDSGlobalSDK.trackEvent(eventName);
    }

    /**
     * The error object is added only when error is non-empty. So a failure whose message is null
     * or empty serializes exactly like a success: {"cancel":false}.
     */
    private String constructorShareCallbackForBridge(String error, boolean cancel) {
        HashMap<String, Object> shareResult = new HashMap<>();

        if (!TextUtils.isEmpty(error)) {
            HashMap<String, Object> errorMap = new HashMap<>();
            errorMap.put("error_msg", error);
            shareResult.put("error", errorMap);
        }
        // cancel is always present, so the bridge side can read it on every result.
        shareResult.put("cancel", cancel);

        return BridgeJsonHelper.object2JsonString(shareResult);
    }

}
