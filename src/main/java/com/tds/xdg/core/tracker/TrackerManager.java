/*
 * Fans one analytics call out to up to four SDKs: TapDB, AppsFlyer, Firebase Analytics and Adjust.
 * A single process-wide instance must receive init once. init reads the global info and config,
 * starts the SDKs that have settings and fixes one enable flag per SDK. The public track methods
 * build a String-keyed parameter map under a known event name and hand it to trackEvent.
 * trackEvent drops everything before init and otherwise calls each enabled SDK's private RealTrack
 * method in turn, which turns the shared event names and keys into that SDK's own names, fields or
 * calls and skips events it does not record.
 */
package com.tds.xdg.core.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.TdsInitializer;
import com.tds.tapdb.sdk.TapDB;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.Utils;
import com.tds.xdg.core.entities.AdjustEvent;
import com.tds.xdg.core.entities.TDSGlobalInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计管理类
 */
public class TrackerManager {
    /**
     * Set by init and never reset; trackEvent logs and discards events while it is false, and a
     * second init throws.
     */
    private boolean initialized = false;
    private Application app = null;
    /**
     * These four flags are fixed once in init and decide, for every event, which SDK methods
     * trackEvent calls.
     */
    private boolean enableAppsFlyerTrack = false;
    private boolean enableFirebaseTrack = false;
    private boolean enableAdjustTrack = false;
    private boolean enableTapDB = false;
    /**
     * Kept after init so adjustRealTrack can look up an Adjust event token by event name on each
     * call.
     */
    private TDSGlobalInfo tdsGlobalInfo;

    /**
     * Holder idiom: INSTANCE is built when the holder class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class TrackerManagerHolder {
        public static TrackerManager INSTANCE = new TrackerManager();
    }

    // 默认统计事件
    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";

        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";

        public static final String TRACK_EVENT_USER = "tds_user";

        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";

        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";

        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";

        public static final String TRACK_EVENT_ACHIEVEMENT = "tds_archivement";

        /**
         * Parameter keys the public track methods put into the event map; the per-SDK methods read
         * values back under the same keys and cast them to the types stored here.
         */
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";

        public static final String TRACK_KEY_LEVEL = "tds_key_level";

        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";

        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";

        public static final String TRACK_KEY_PRICE = "tds_key_price";

        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";

        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";

        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";

        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";

        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
    }

    private TrackerManager() {}

    /**
     * 采用单例模式
     */
    public static TrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Activity activity, TDSConfig config, Application application, TDSGlobalInfo tdsGlobalInfo) {
        // The guard runs before any state changes, so a repeated call leaves the first setup as it
        // was.
        if (initialized) {
            throw new IllegalStateException("init should called only once");
        }
        this.tdsGlobalInfo = tdsGlobalInfo;
        initialized = true;
        app = application;

        // 初始化AppsFlyer
        enableAppsFlyerTrack = tdsGlobalInfo.appsFlyerConfig != null;
        // The flag depends only on the config object being present; the dev-key check below gates
        // just the SDK start and the install event.
        if (enableAppsFlyerTrack) {
            String appsFlyerDevKey = tdsGlobalInfo.appsFlyerConfig.devKey;
            if (!TextUtils.isEmpty(appsFlyerDevKey) && enableAppsFlyerTrack) {
                AppsFlyerLib.getInstance().setDebugLog(true);
                // conversionListener is a field initializer, so it already exists by the time init
                // runs.
                AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, application);
                AppsFlyerLib.getInstance().start(activity);
                // 统计appsFlyer install
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("install", "install");
                // Logs an install event through AppsFlyer on every init that starts the SDK with a
                // non-empty dev key.
                AppsFlyerLib.getInstance().logEvent(application, "install", eventValue);
            }
        }
        // firebase初始化
        enableFirebaseTrack = config.enableFirebaseTrack;
        // adjust初始化
        enableAdjustTrack = tdsGlobalInfo.adjustConfig != null;
        // Firebase needs no setup here; only the config flag is copied. Adjust is started in the
        // production environment with the app token from the global info.
        if (enableAdjustTrack) {
            String appToken = tdsGlobalInfo.adjustConfig.appToken;
            AdjustConfig adjustConfig = new AdjustConfig(application, appToken, "production");
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(adjustConfig);
        }
        //tapDB初始化
        enableTapDB = tdsGlobalInfo.tapSdkConfig != null && tdsGlobalInfo.tapSdkConfig.enableTapDB;
        // Channel choice: the TapDB-specific channel if non-empty, else the global channel if
        // non-empty, else the empty string; e.g. tapDBChannel "" and channel "store" gives
        // "store".
        if (enableTapDB) {
            String tapDBChannel = tdsGlobalInfo.tapSdkConfig.tapDBChannel;
            String channel = tdsGlobalInfo.channel;
            if (TextUtils.isEmpty(tapDBChannel)) {
                if (!TextUtils.isEmpty(channel)) {
                    tapDBChannel = channel;
                } else {
                    tapDBChannel = "";
                }
            }
            TdsInitializer.enableTapDB(activity, "", tapDBChannel);
        }
    }

    /**
     * 用户ID统计
     */
    public void trackUser(String userId) {
        // TapDB treats this event as setting its user id rather than as a tracked event; the other
        // SDKs receive it as a plain named event.
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, params);
    }

    /**
     * 用户角色数据
     */
    public void trackUser(String roleId, String roleName, String serverId, int level) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        params.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        // level is autoboxed to Integer, which the (Integer) casts in the TapDB, AppsFlyer and
        // Firebase paths rely on.
        params.put(DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, params);
    }

    /**
     * 成就解锁统计
     */
    public void trackAchievement() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ACHIEVEMENT);
    }

    /**
     * 完成教程统计
     */
    public void eventCompletedTutorial() {
        // An empty map, so the AppsFlyer path falls back to its default tutorial id.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap<String, Object>());
    }

    /**
     * 创建角色统计
     */
    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, new HashMap<String, Object>());
    }

    /**
     * 通用统计
     */
    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        // Events sent before init are logged as an error and lost, not queued.
        if (!initialized) {
            TDSLogger.e("trackerManager not initialized");
            return;
        }
        // Every enabled SDK gets the same map instance in this fixed order; none of the per-SDK
        // methods here modify it.
        if (enableTapDB) {
            tapDBRealTrack(eventName, params);
        }
        if (enableAppsFlyerTrack) {
            appsFlyerRealTrack(eventName, params);
        }
        if (enableFirebaseTrack) {
            firebaseRealTrack(eventName, params);
        }
        if (enableAdjustTrack) {
            adjustRealTrack(eventName, params);
        }
    }

    /**
     * 支付成功统计
     */
    public void trackPaymentSuccess(String productId, String price, String orderId, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productId);
        // Price stays a string; TapDB parses it as a float, and a value that fails to parse only
        // skips the TapDB charge, not the other SDKs.
        params.put(DefaultTrackEvent.TRACK_KEY_PRICE, price);
        params.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        params.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, params);
    }

    /**
     * 与价格相关的统计事件，参数请参考下面的参数说明：
     * xdg_key_order_id        订单号
     * xdg_key_product_id      产品id
     * xdg_key_revenue         收入
     * xdg_key_currency        货币
     * xdg_key_quantity        产品数量
     */
    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, String quantity) {
        // Keys use the xdg_ prefix, unlike the tds_key_ constants, and all values stay strings.
        Map<String, Object> params = new HashMap<>();
        params.put("xdg_key_order_id", orderId);
        params.put("xdg_key_product_id", productId);
        params.put("xdg_key_revenue", revenue);
        params.put("xdg_key_currency", currency);
        params.put("xdg_key_quantity", quantity);
        // TDSG_ADJ_REVENUE is skipped by TapDB and Firebase, remapped to af_ keys for AppsFlyer,
        // and sent to Adjust only when a token for this name is configured.
        trackEvent("TDSG_ADJ_REVENUE", params);
    }

    /**
     * Only logs each attribution key and value it receives; nothing is stored.
     */
    private final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> data) {
            for (String attrName : data.keySet())
                TDSLogger.d("AppsFlyer---> onConversionDataSuccess attribute: " + attrName + " = " + data.get(attrName));
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            TDSLogger.d("AppsFlyer---> error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet())
                TDSLogger.d("AppsFlyer---> onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            TDSLogger.d("AppsFlyer---> error onAttributeFailure: " + errorMessage);
        }
    };

    private void tapDBRealTrack(String eventName, Map<String, Object> params) {
        // A null user id reaches TapDB as the string "null" because of String.valueOf.
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            TapDB.setUser(String.valueOf(params.get(DefaultTrackEvent.TRACK_KEY_USER_ID)));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            // Server and level are each set only when their key is present; a wrong type or a null
            // level throws, is caught and logged, and a server set before the failure stays set.
            try {
                if (params.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    TapDB.setServer((String) params.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID));
                }
                if (params.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    TapDB.setLevel((Integer) params.get(DefaultTrackEvent.TRACK_KEY_LEVEL));
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION) ||
                eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // TapDB不统计这些事件
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                // The amount is sent in hundredths: price "12.5" gives 100 * 12.5 = 1250. A
                // missing or non-numeric price throws and is only logged.
                TapDB.onCharge((String) params.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID),
                        (String) params.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID),
                        (long)(100 * Float.parseFloat((String) params.get(DefaultTrackEvent.TRACK_KEY_PRICE))),
                        (String) params.get(DefaultTrackEvent.TRACK_KEY_CURRENCY),
                        "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventName.equals("TDSG_ADJ_REVENUE")){
            // TapDB不统计收入事件
        } else {
            // Any other name, such as the achievement event, goes to TapDB by name alone; its
            // parameters are not forwarded.
            TapDB.track(eventName, null);
        }
    }

    private void appsFlyerRealTrack(String eventName, Map<String, Object> params) {
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            Map<String, Object> eventValue = new HashMap<>();
            // Defaults to 0; a missing key, a null value (failed unboxing) or a non-Integer value
            // leaves it at 0, the last two after logging.
            int level = 0;
            if (params.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                try {
                    level = (Integer) params.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                } catch (Exception e) {
                    TDSLogger.e(e.getMessage());
                }
            }
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(app, "af_level_achieved", eventValue);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // Default used when the map lacks the tutorial key, as with the empty map from
            // eventCompletedTutorial; a null stored value leaves af_tutorial_id out.
            String tutorialId = "TUTORIAL_ID";
            if (params.containsKey(DefaultTrackEvent.TRACK_TUTORIAL_ID)) {
                try {
                    tutorialId = (String) params.get(DefaultTrackEvent.TRACK_TUTORIAL_ID);
                } catch (ClassCastException e) {
                    TDSLogger.e(e.getMessage());
                }
            }
            Map<String, Object> eventValue = new HashMap<>();
            if (tutorialId != null) {
                eventValue.put("af_tutorial_id", tutorialId);
            }
            AppsFlyerLib.getInstance().logEvent(app, "af_tutorial_completion", eventValue);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // Create-role and payment events pass the shared map unchanged, so AppsFlyer sees the
            // tds_key_ names as they are.
            AppsFlyerLib.getInstance().logEvent(app, "af_create_role", params);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            AppsFlyerLib.getInstance().logEvent(app, "af_purchase", params);
        } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
            // Copies each present xdg_ key to its af_ counterpart; absent keys are simply left out
            // of the af_purchase event.
            Map<String, Object> eventValue = new HashMap<>();
            if (params !=null) {
                if (params.containsKey("xdg_key_order_id")) {
                    eventValue.put("af_order_id", params.get("xdg_key_order_id"));
                }
                if (params.containsKey("xdg_key_product_id")) {
                    eventValue.put("af_content_id", params.get("xdg_key_product_id"));
                }
                if (params.containsKey("xdg_key_revenue")) {
                    eventValue.put("af_revenue", params.get("xdg_key_revenue"));
                }
                if (params.containsKey("xdg_key_currency")) {
                    eventValue.put("af_currency", params.get("xdg_key_currency"));
                }
                if (params.containsKey("xdg_key_quantity")) {
                    eventValue.put("af_quantity", params.get("xdg_key_quantity"));
                }
            }
            AppsFlyerLib.getInstance().logEvent(app, "af_purchase", eventValue);
        } else {
            // Events with no mapping keep their own name and parameters.
            AppsFlyerLib.getInstance().logEvent(app, eventName, params);
        }
    }

    private void firebaseRealTrack(String eventName, Map<String, Object> params) {
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            int level = 0;
            if (params.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                try {
                    level = (Integer) params.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                } catch (Exception e) {
                    TDSLogger.e(e.getMessage());
                }
            }
            Bundle bundle = new Bundle();
            // Level is widened to a long; a missing or unreadable level is sent as 0.
            bundle.putLong("level", level);
            FirebaseAnalytics.getInstance(app).logEvent("level_up", bundle);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // Tutorial completion and payment success map to fixed Firebase event names, with
            // params converted by Utils.mapToBundle.
            FirebaseAnalytics.getInstance(app).logEvent("tutorial_complete", Utils.mapToBundle(params));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            FirebaseAnalytics.getInstance(app).logEvent("purchase_refund", Utils.mapToBundle(params));
        } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
            // Firebase不统计收入事件
        } else {
            // Other events, including the user-id and create-role events, go to Firebase under
            // their own names.
            FirebaseAnalytics.getInstance(app).logEvent(eventName, Utils.mapToBundle(params));
        }
    }

    private void adjustRealTrack(String eventName, Map<String, Object> params) {
        // An empty token at the end of the lookup means the event is not sent to Adjust at all.
        String eventToken = "";
        if (tdsGlobalInfo.adjustConfig != null && tdsGlobalInfo.adjustConfig.adjustEventList != null) {
            for (AdjustEvent adjustEvent : tdsGlobalInfo.adjustConfig.adjustEventList) {
                // The first entry whose name matches wins and later duplicates are ignored; every
                // entry needs a non-null eventName, since equals is called on it.
                if (adjustEvent.eventName.equals(eventName)) {
                    eventToken = adjustEvent.token;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(eventToken)) {
            TDSLogger.i("adjust upload eventName:" + eventName + " token:" + eventToken);
            com.adjust.sdk.AdjustEvent adjustEvent = new com.adjust.sdk.AdjustEvent(eventToken);
            if (eventName.equals("TDSG_ADJ_REVENUE") && params != null) {
                try {
                    if (params.containsKey("xdg_key_order_id")) {
                        adjustEvent.setOrderId((String) params.get("xdg_key_order_id"));
                    }
                    // Revenue is set only when amount and currency are both present; "4.99" with
                    // "USD" becomes 4.99 USD. A parse failure is logged after the order id is
                    // already set, and the event is still tracked.
                    if (params.containsKey("xdg_key_revenue") && params.containsKey("xdg_key_currency")) {
                        adjustEvent.setRevenue(Double.parseDouble((String)params.get("xdg_key_revenue")), (String) params.get("xdg_key_currency"));
                    }
                } catch (Exception e) {
                    TDSLogger.e(e.getMessage());
                }
            }
            Adjust.trackEvent(adjustEvent);
        }
    }

    // Tap登录
    public interface TapLoginDelegate  {
        void setUser(String userId, String username, int age);
    }
}
