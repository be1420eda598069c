/*
 * Declares the single entry point for the SDK: one abstract API for setup and language, login and
 * user state, event tracking, sharing, payments and purchase restore, storage permission and push
 * settings. instance() hands every caller the one shared TDSGlobalCore object, which implements
 * all of these methods. Results come back through callback objects rather than return values,
 * except for the boolean queries.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;
import java.util.Map;

public abstract class AbstractTDS {

    /**
     * Lazy-holder idiom: the JVM initializes Holder only on its first use in instance(), so
     * TDSGlobalCore is built once, on demand. Class initialization makes that single construction
     * thread-safe without locking.
     */
    static class Holder {
        private static AbstractTDS sInstance = new TDSGlobalCore();
    }

    /**
     * Every call returns the same object, so state kept by the implementation, such as the
     * initialization flag or the registered status callback, is shared across callers.
     */
    public static AbstractTDS instance() {
        return Holder.sInstance;
    }

    /**
     * The Activity is passed in by the caller; completion is reported to initCallback, not through
     * a return value.
     */
    public abstract void init(Activity context, TDSGlobalInitCallback initCallback);

    public abstract boolean isInitialized();

    public abstract void setLanguage(int languageType);

    public abstract void login(Callback<TDSGlobalUser> callback);

    /**
     * Unlike login, the caller chooses the login method with an int code; which codes are valid is
     * set by the implementation.
     */
    public abstract void loginByType(int loginType, Callback<TDSGlobalUser> callback);

    public abstract void logout();

    public abstract void getUser(Callback<TDSGlobalUser> callback);

    public abstract void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback userStatusCallback);

    public abstract TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback();

    public abstract void openAccountSafeCenter();

    public abstract void trackUser(String userId);

    public abstract void trackEvent(String event);

    public abstract void eventCompletedTutorial();

    public abstract void eventCreateRole();

    public abstract void trackAchievement();

    public abstract void trackEvent(String event, Map<String, Object> map);

    public abstract void trackRole(String roleId, String roleName, String roleQuality, int roleLevel);

    public abstract void storeReview();

    public abstract void report(String serverId, String roleId, String roleName, String userId);

    /**
     * These share overloads pick the content form by argument type: plain text, a Bitmap, a Uri,
     * or a description with a link string. Each one reports its outcome to the share callback.
     */
    public abstract void share(int channel, String text, TDSGlobalShareCallback callback);

    public abstract void share(int channel, Bitmap image, TDSGlobalShareCallback callback);

    public abstract void share(int channel, Uri uri, TDSGlobalShareCallback callback);

    public abstract void share(int channel, String description, String uri, TDSGlobalShareCallback callback);

    /**
     * Unlike payWithChannel, this always pays through Google Play, whatever channel is configured.
     */
    public abstract void payWithProduct(String orderId, String productId,
                                        String roleId, String serverId, String ext,
                                        TDSGlobalPaymentCallback<Object> callback);

    public abstract void payWithWeb(String serverId, String roleId, TDSGlobalPaymentCallback<Object> callback);

    public abstract void payWithChannel(String orderId, String productId,
                                        String roleId, String serverId,
                                        String ext,
                                        TDSGlobalPaymentCallback<Object> callback);

    /**
     * The TDSGlobalTransactionInfo items delivered here have the type restorePurchase takes as its
     * first argument, so a query normally comes before a restore.
     */
    public abstract void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback);
    public abstract void restorePurchase(TDSGlobalTransactionInfo purchase,
                                         String orderId,
                                         String productId,
                                         String roleId,
                                         String serverId, String ext,
                                         TDSGlobalPaymentCallback<Object> callback);

    public abstract void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<GoogleProductDetails>> callback);
    public abstract boolean isBuildVersionAboveAndroid11();
    public abstract boolean isExternalStorageManager();
    /**
     * requestCode is chosen by the caller and comes back with the Activity's result, so the caller
     * can match the response to this request.
     */
    public abstract void requestExternalStorageManagerPermission(Activity activity, int requestCode);
    public abstract boolean isCurrentUserPushServiceEnable();
    public abstract void setCurrentUserPushServiceEnable(boolean enable);
    public abstract void inlinePay(String orderId, String productId,
                                  String productName, String region,
                                  String serverId, String roleId,
                                  String ext,
                                  TDSGlobalPaymentCallback<Object> callback);
}
