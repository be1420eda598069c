/*
 * Declares the core calls the game makes through the bridge. The bridge names each call by its
 * BridgeMethod string and each argument by its BridgeParam key, not by the Java names, which
 * differ in places. For example, initSDK maps to initTDSGlobalSDK, trackRole to the four-argument
 * trackUser, and shareImage to the three-argument share. Activity and BridgeCallback parameters
 * carry no key.
 */
package com.tds.xdg.core.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * The core services the game calls through the bridge.
 */
@BridgeService("TDSGlobalCoreService")
public interface TDSGlobalCoreService extends IBridgeService {

    @BridgeMethod("initSDK")
    void initTDSGlobalSDK(Activity activity, BridgeCallback callback);

    @BridgeMethod("setLanguage")
    void setLanguage(@BridgeParam("setLanguage") int language);

    @BridgeMethod("report")
    void report(
            @BridgeParam("serverId") String serverId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("roleName") String roleName
    );

    @BridgeMethod("trackUser")
    void trackUser(@BridgeParam("trackUser") String userId);

    @BridgeMethod("trackRole")
    void trackUser(
            @BridgeParam("userId") String userId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("roleName") String roleName,
            @BridgeParam("level") int level
    );

    @BridgeMethod("trackAchievement")
    void trackAchievement();

    @BridgeMethod("eventCompletedTutorial")
    void eventCompletedTutorial();

    @BridgeMethod("eventCreateRole")
    void eventCreateRole();

    @BridgeMethod("getSDKVersionName")
    String getTDSGlobalSDKVersion();

    /**
     * The two share calls are told apart only by their bridge names: "share" takes a uri and a
     * message, and "shareImage" takes an image path. Both answer through the BridgeCallback.
     */
    @BridgeMethod("share")
    void share(
            @BridgeParam("shareFlavors") int flavor,
            @BridgeParam("uri") String uri,
            @BridgeParam("message") String title,
            BridgeCallback callback
    );

    @BridgeMethod("shareImage")
    void share(
            @BridgeParam("shareFlavors") int flavor,
            @BridgeParam("imagePath") String imageUrl,
            BridgeCallback callback
    );

    @BridgeMethod("storeReview")
    void storeReview();

    /**
     * These two return their answer directly instead of through a callback, as getSDKVersionName
     * does.
     */
    @BridgeMethod("isBuildVersionAboveAndroid11")
    boolean isBuildVersionAboveAndroid11();

    @BridgeMethod("isExternalStorageManager")
    boolean isExternalStorageManager();

    @BridgeMethod("requestExternalStorageManagerPermission")
    void requestExternalStorageManagerPermission(Activity activity, @BridgeParam("requestCode") int requestCode);

    @BridgeMethod("trackEvent")
    void trackEvent(@BridgeParam("trackEvent") String eventName);
}
