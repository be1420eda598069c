/*
 * Exposes the analytics SDK's public API through one shared instance. Callers register access
 * credentials per report channel and initialize once. After that, events and user or device
 * property mutations are built as JSON envelopes and handed to a SendMessageWorker. Initialization
 * is asynchronous: doInitBase waits for the device id callback, then sets up the database, the
 * BaseInfo snapshot, the worker, the network receiver and the lifecycle callbacks, and only then
 * sets isInit. Calls to reportEvent and reportCustom made before that are queued and replayed
 * afterwards. All timestamps come from one lazily created NTP-calibrated clock.
 */
package com.belletec.eventAnalyzer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.belletec.eventAnalyzer.callBack.ConnectivityListener;
import com.belletec.eventAnalyzer.callBack.FunnySdkListener;
import com.belletec.eventAnalyzer.callBack.SDKInitCallback;
import com.belletec.eventAnalyzer.data.BaseInfo;
import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.eventAnalyzer.implement.CalibratedTimeWithNTP;
import com.belletec.eventAnalyzer.implement.ICalibratedTime;
import com.belletec.eventAnalyzer.implement.IModuleInit;
import com.belletec.eventAnalyzer.implement.LifecycleCallbacks;
import com.belletec.eventAnalyzer.implement.ReceiverMsg;
import com.belletec.eventAnalyzer.model.CacheMethod;
import com.belletec.eventAnalyzer.tools.Constants;

import b.RetryScheduler;

import e.SendMessageWorker;

import f.DeviceIdUtils;
import f.DeviceInfoUtils;
import f.Logger;
import f.OaidHelper;
import f.PresetProperties;
import f.ScreenSize;
import f.SdkPreferences;
import f.SimulatorUtils;
import f.StringUtils;
import f.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************
 * 描述:FunnyBridge 桥接类. 提供API接口
 ****************************************************************/
public class FunnyBridge {

    /**
     * Prefix used in debug log messages.
     */
    private static String TAG = "FunnyBridge";

    /**
     * These three event names are the ones whose payloads removeJsonUserIdData strips of #user_id
     * and #account_id.
     */
    protected static final String EVENT_APP_INSTALL = "#app_install";
    protected static final String EVENT_APP_CRASH = "#app_crash";
    protected static final String EVENT_DEVICE_LOGIN = "#device_login";

    /**
     * Eagerly created shared instance returned by getInstance; autoReportCustom also reaches
     * reportCustom through it.
     */
    public static FunnyBridge mFunnyBridge = new FunnyBridge();

    /**
     * Static, so every timestamp and the SendMessageWorker share one clock. It is created by
     * initNtpServer or on the first getCalibratedTime call.
     */
    private static ICalibratedTime mCalibratedTime = null;

    /**
     * Signatures keyed by channel type. register replaces any earlier entry for the same channel,
     * and this map is what the SendMessageWorker constructor receives.
     */
    private final ConcurrentHashMap<Integer, IngestSignature> ingestSignatures = new ConcurrentHashMap<>();

    /**
     * Becomes true only at the end of the device-id callback in doInitBase. It decides whether
     * reports are sent or queued, and it gates flush, getDeviceId, getBaseInfo and setDeviceId.
     */
    private boolean isInit = false;
    private Context mContext = null;
    /**
     * reportCustom drops user mutations while the user id is "unknown" or empty, and device
     * mutations while the device id is "unknown" or empty.
     */
    private String mUserId = "unknown";
    private String mAccountId = "unknown"; // 账户ID
    private String mChannel = "unknown";
    private String mDeviceId = "unknown";
    /**
     * Copied into BaseInfo only by baseInfoInit, so setPresetSdkType and setSdkVersion must run
     * before initialization to show up in reports.
     */
    private static String mSdkType = "Android";
    private static String mSdkVersion = "0.9.17";
    private LifecycleCallbacks mLifecycleCallbacks = null;
    private ReceiverMsg mReceiverMsg = null;
    private SendMessageWorker mSendMessageWorker = null;
    private BaseInfo mBaseInfo = new BaseInfo();
    private static FunnySdkListener sFunnySdkListener;
    private boolean isNeedAutoSet = false; // 是否需要自动设置用户静/动态数据的标识
    /**
     * Calls made before isInit is true, replayed in insertion order by reportCacheEvents and then
     * cleared.
     */
    private final List<CacheMethod> mCacheMethods = new ArrayList<>();


    static {
        // Runs when the class is first loaded. Static initializers run in textual order, so
        // mFunnyBridge already exists at this point.
        OaidHelper.loadLibrary();
    }

    /**
     * 初始化NTP服务器配置
     */
    public static void initNtpServer() {
        // CalibratedTimeWithNTP receives these host names in this order. Calling this again
        // replaces the shared clock.
        String[] ntpServers = new String[]{"ntp.aliyun.com", "time.android.com", "cn.pool.ntp.org"};
        mCalibratedTime = new CalibratedTimeWithNTP(ntpServers);
    }

    /**
     * Notifies the registered listener with a JSON body such as {"code":0,"message":"success"}.
     * Failures use code -1, and both cases use the same topic string. Without a listener nothing
     * is built.
     */
    private static void postMsgToUnity(int code, String message) {
        if (sFunnySdkListener == null) {
            return;
        }

        JSONObject msgJson = new JSONObject();

        try {
            msgJson.put("code", code);
            msgJson.put("message", message);

            // Posting to the main looper runs the listener on the UI thread whichever thread
            // initialization finished on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sFunnySdkListener.Post("funnydb.init.complete", msgJson.toString());
                }
            });
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
    }

    public static FunnyBridge getInstance() {
        return mFunnyBridge;
    }

    public static void registerNotification(FunnySdkListener listener) {
        sFunnySdkListener = listener;
    }

    /**
     * Blank input is ignored, so the default value stays.
     */
    public static void setSdkVersion(String sdkVersion) {
        Logger.d(TAG + "=>setSdkVersion - sdkVersion:" + sdkVersion);
        if (StringUtils.isBlank(sdkVersion))
            return;

        mSdkVersion = sdkVersion;
    }

    public static void setPresetSdkType(String sdkType) {
        Logger.d(TAG + "=>setPresetSdkType - sdkType:" + sdkType);
        if (StringUtils.isBlank(sdkType))
            return;

        mSdkType = sdkType;
    }

    /**
     * 初始化寄存数据的SQL文件
     */
    private void updateDBDataWithSQL() {
        // Cutoff is the calibrated current time in ms minus 1296000000. For example, now =
        // 1700000000000 gives 1698704000000.0, which is passed to DBProcessor.updateDBData.
        double elapseTime = getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime() - 1296000000.0;
        DBProcessor.getInstance().updateDBData(elapseTime);
    }

    /**
     * 切换输出Log开关
     *
     * @param isEnable true debug模式输出, false 正常模式输出
     */
    public void enableDebug(boolean isEnable) {
        // Level 2 turns on the output that Logger.isDebug gates throughout this class; level 1 is
        // normal output.
        if (isEnable) {
            Logger.setLevel(2);
        } else {
            Logger.setLevel(1);
        }
    }

    /**
     * 开启debug调试
     */
    public void enableDebug() {
        Logger.e("enableDebug");
        Logger.setLevel(2);
    }


    /**
     * Returns 1 once the async init has started, before the device id arrives, so the callback and
     * listener fire later. Returns -1 only when something throws before doInitBase returns. If the
     * SDK is already initialized, it reports success immediately.
     */
    public int initialize(Context context, String accessKeyId, String accessKeySecret, String server, long retryInterval, SDKInitCallback callback) {
        mContext = context;

        // The default endpoint is used only when both keys are non-empty and server is exactly "";
        // a null server is passed through unchanged.
        if (!TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret) && "".equals(server)) {
            server = "https://ingest.sg.analytics.example";
        }

        try {
            int channelType = Constants.ReportChannel.CHANNEL_TYPE_PRJ.value;
            register(channelType, accessKeyId, accessKeySecret, server);
            // register already ran, so new credentials replace the project-channel signature even
            // on this early return.
            if (isInit) {
                if (callback != null) {
                    callback.onFinish(true, "init sdk success");
                }
                postMsgToUnity(0, "success");
                return 1;
            }

            doInitBase(retryInterval, channelType, callback);

            return 1;
        } catch (Exception e) {
            Logger.e("initialize error: " + e.getMessage());
            if (callback != null) {
                // 初始化信息不对
                callback.onFinish(false, e.getMessage());
            }
            postMsgToUnity(-1, e.getMessage());
            return -1;
        }
    }

    public int initialize(Context context, String accessKeyId, String accessKeySecret, String server, long retryInterval) {
        return initialize(context, accessKeyId, accessKeySecret, server, retryInterval, null);
    }

    /**
     * Reads the keys accessKeyId, accessKeySecret and endPoint; a missing key gives null. The
     * endpoint default applies whenever endPoint is "", whatever the keys. No callback is used,
     * retryInterval is -1, and the listener is notified only when channelType is the project
     * channel.
     */
    public int initialize(Context context, HashMap<String, String> params, int channelType) {
        mContext = context;
        String accessKeyId = params.get("accessKeyId");
        String accessKeySecret = params.get("accessKeySecret");
        String server = params.get("endPoint");
        if ("".equals(server)) {
            server = "https://ingest.sg.analytics.example";
        }

        try {
            register(channelType, accessKeyId, accessKeySecret, server);
            if (isInit) {
                return 1;
            }

            doInitBase(-1L, channelType, null);

            return 1;
        } catch (Exception e) {
            Logger.e("initialize error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * A null or empty key or secret is skipped without error, so initialization continues with no
     * signature for that channel.
     */
    private void register(int channelType, String accessKeyId, String accessKeySecret, String server) {
        //过滤无效签名
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            return;
        }

        // 添加签名
        IngestSignature ingestSignature = new IngestSignature(accessKeyId, accessKeySecret, server);
        ingestSignatures.put(channelType, ingestSignature);
        Logger.d("register success");
    }

    private void doInitBase(final long retryInterval, final int channelType, final SDKInitCallback callback) {
        DeviceInfoUtils.getDeviceId(mContext, new DeviceInfoUtils.IdListener() {
            @Override
            public void onId(String deviceId) {
                mDeviceId = deviceId;

                // If an earlier doInitBase callback already finished initialization, this one only
                // reports success, so the setup below does not repeat.
                if (isInit) {
                    if (callback != null)
                        callback.onFinish(true, "init sdk success");
                    postMsgToUnity(0, "success");
                    return;
                }

                // DBProcessor must be initialized before updateDBDataWithSQL uses it.
                DBProcessor.getInstance().init(mContext);
                updateDBDataWithSQL();

                // Runs after mDeviceId is assigned above, so the snapshot carries the fetched
                // device id.
                baseInfoInit();
                if (mSendMessageWorker == null) {
                    // Created once, with the shared clock and the channel signature map.
                    mSendMessageWorker = new SendMessageWorker(getCalibratedTime(), ingestSignatures);
                }

                mReceiverMsg = new ReceiverMsg(mContext);
                // The connectivity listener body is empty, so network changes trigger nothing from
                // this class.
                mReceiverMsg.setListener(new ConnectivityListener() {
                    @Override
                    public void onChange() {
                    }
                });

                registerLifecycle();

                Logger.d("doInitBase success");

                // Set before the reports below so that they are sent directly. Otherwise they
                // would be queued into mCacheMethods again instead of sent.
                isInit = true;

                // Adds a device-login event, then a device setOnce mutation (customType 2,
                // operateType 3) that carries the hardware fields. Both go to the worker before
                // any replayed calls.
                reportDeviceLogin();

                reportCustom(2, 3, null);

                RetryScheduler.getInstance().start(mContext, retryInterval);

                reportCacheEvents();

                // The listener is notified only for the project channel; the callback is notified
                // for every channel.
                if (channelType == Constants.ReportChannel.CHANNEL_TYPE_PRJ.value) {
                    postMsgToUnity(0, "success");
                }
                if (callback != null) {
                    callback.onFinish(true, "init sdk success");
                }
            }
        });
    }

    /**
     * 获取设备ID
     *
     * @param context Context
     * @return String
     */
    public String getDeviceId(Context context) {
        // Throws instead of returning the "unknown" placeholder, because the real id arrives only
        // in the doInitBase callback.
        if (!isInit) {
            throw new IllegalStateException("请在初始化后调用");
        }

        return mDeviceId;
    }

    /**
     * 初始化模块
     *
     * @param activity Activity
     */
    public void initModule(Activity activity) {
        // Loads an optional debug module by reflection. If the class is absent or any step fails,
        // the error is only logged at debug level.
        try {
            Class<?> initTaskClass = Class.forName("com.belletec.event.analyzer.debug.InitTask");
            IModuleInit iModule = (IModuleInit) initTaskClass.newInstance();
            iModule.init(activity);
        } catch (Exception ex) {
            Logger.d(ex.toString());
        }
    }

    /**
     * Returns null before initialization; afterwards it rebuilds the snapshot only if it is
     * missing.
     */
    public BaseInfo getBaseInfo() {
        if (!isInit)
            return null;

        if (mBaseInfo == null) {
            baseInfoInit();
        }
        return mBaseInfo;
    }

    /**
     * 获取当前时间戳，单位：毫秒
     *
     * @return 当前时间戳
     */
    public long getCurTimeInMills() {
        // Maps the monotonic elapsedRealtime onto the calibrated epoch in ms, so changes to the
        // device wall clock do not shift the result.
        return  getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime();
    }

    /**
     * 设置用户ID
     *
     * @param userId String
     */
    public void setUserId(String userId) {
        // Also sends a user "set" mutation with empty properties. Before init, that mutation is
        // queued, and the user id is checked only when it runs.
        if (Logger.isDebug())
            Logger.d("setUserId: " + userId);

        mUserId = userId;
        mBaseInfo.setUserId(mUserId);
        // 自动SET一次用户属性
        autoReportCustom(1);
    }


    /**
     * 设置账户ID
     */
    public void setAccountId(String accountId) {
        // Unlike setUserId, this sends no mutation; the new id reaches events through BaseInfo.
        mAccountId = accountId;
        mBaseInfo.setAccountId(accountId);
    }

    /**
     * 设置渠道
     */
    public void setChannel(String channel) {
        if (Logger.isDebug())
            Logger.d("setChannel: " + channel);

        mChannel = channel;
        mBaseInfo.channel = channel;
    }

    /**
     * 设置 OAID 内置 cer 名字
     */
    public void setOAIDCerAssetName(String certName) {
        OaidHelper.setCertAssetName(certName);
    }

    /**
     * 设置 OAID CERInfo 文本
     */
    public void setOAIDCerInfo(String certInfo) {
        OaidHelper.setCertInfo(certInfo);
    }

    /**
     * 设置设备ID
     *
     * @param context  Context
     * @param deviceId String
     */
    public void setDeviceId(Context context, String deviceId) {
        // Works only before initialization. A device_id already stored in SdkPreferences wins over
        // the argument, so the value can be stored only once. A successful set queues a device
        // "set" mutation.
        if (Logger.isDebug())
            Logger.d("setDeviceId: " + deviceId);
        if (isInit) {
            if (Logger.isDebug()) {
                Logger.w("调用失败，请在初始化前进行调用");
            }
            return;
        }

        SdkPreferences sp = new SdkPreferences(context);
        String oldDeviceId = sp.getString("device_id", null);
        if (!TextUtils.isEmpty(oldDeviceId)) {
            if (Logger.isDebug()) {
                Logger.w("Not many updates，set deviceId failed，cur deviceID: " + oldDeviceId);
            }
            mDeviceId = oldDeviceId;
            return;
        }

        mDeviceId = deviceId;
        sp.putString("device_id", deviceId);
        mBaseInfo.deviceId = mDeviceId;
        // 自动进行一次设备静态数据的SET操作
        autoReportCustom(2);
    }

    public void reportEvent(String event, String customProp) {
        reportEvent(event, customProp, Constants.ReportChannel.CHANNEL_TYPE_PRJ.value);
    }

    /**
     * Before init the call is queued with its channel. After init, canCollect decides whether the
     * event is dropped, and dropped events are not queued.
     */
    public void reportEvent(String event, String customProp, int channelType) {
        if (!isInit) {
            mCacheMethods.add(new CacheMethod("reportEvent", new Object[]{event, customProp, channelType}));
            return;
        }

        if (!ConfigSettings.canCollect()){
            return;
        }

        if (Logger.isDebug()) {
            Logger.d("reportEvent eventName: " + event + "\ncustomProperty: " + customProp);
        }

        try {
            JSONObject propertyJson = new JSONObject();
            // Preset keys are written first, so a custom property with the same name, such as
            // #time, overwrites them in the merge below.
            propertyJson.put("#time", getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime()); // ms
            propertyJson.put("#log_id", DeviceInfoUtils.newLogId());
            propertyJson.put("#simulator", mBaseInfo.isSimulator);
            propertyJson.put("#event", event);

            try {
                if (!TextUtils.isEmpty(customProp)) {
                    // Example: customProp {"level":3} adds "level":3 to propertyJson. Malformed
                    // JSON is only logged, and the event is still sent without custom fields.
                    JSONObject eventObject = new JSONObject(customProp);
                    Iterator keys = eventObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        propertyJson.put(key, eventObject.get(key));
                    }
                }
            } catch (JSONException e) {
                Logger.e("reportEvent customProperty error: " + e.getMessage());
            }

            // 合并静态数据到PROPERTY中
            if (mBaseInfo != null) {
                // The preset calls run after the custom merge, so any key they write replaces a
                // same-named custom key.
                PresetProperties.putSdkPresets(propertyJson, mBaseInfo);
                PresetProperties.putNetworkPresets(propertyJson, mBaseInfo, mReceiverMsg, mContext);
                PresetProperties.putDevicePresets(event, propertyJson, mBaseInfo);
                PresetProperties.putUserIds(propertyJson, mBaseInfo);
                PresetProperties.putEventPresets(event, propertyJson, mBaseInfo);
                removeJsonUserIdData(event, propertyJson);
            }

            // 添加到buffer中发送
            JSONObject eventJson = new JSONObject();
            // The worker receives {"type":"Event","data":{...}}.
            eventJson.put("type", "Event");
            eventJson.put("data", propertyJson);
            mSendMessageWorker.add(eventJson, channelType);
        } catch (Exception e) {
            Logger.e("reportEvent error: " + e.getMessage());
        }
    }

    /**
     * customType 1 is a user mutation and 2 a device mutation; any other value sends nothing.
     * operateType 1, 2 and 3 map to set, add and setOnce; any other value omits #operate but still
     * sends. Mutations always go to the project channel.
     */
    public void reportCustom(int customType, int operateType, String customStr) {
        if (!isInit) {
            mCacheMethods.add(new CacheMethod("reportCustom", new Object[]{customType, operateType, customStr}));
            return;
        }

        if (!ConfigSettings.canCollect()){
            return;
        }

        if (Logger.isDebug()) {
            Logger.d("reportCustom customType: " + customType + " customStr: " + customStr + " operateType:" + operateType);
        }

        int channelType = Constants.ReportChannel.CHANNEL_TYPE_PRJ.value;
        try {
            JSONObject propertyJson = new JSONObject();
            // 拼装用户自定义OPERATION
            switch (operateType) {
                case 1:
                    propertyJson.put("#operate", "set");
                    break;
                case 3:
                    propertyJson.put("#operate", "setOnce");
                    break;
                case 2:
                    propertyJson.put("#operate", "add");
                    break;
            }

            // 将 String 转换成 JSONObject
            JSONObject customJson;
            if (TextUtils.isEmpty(customStr)) {
                customJson = new JSONObject();
            } else {
                // A malformed customStr throws here, and the outer catch logs it, so nothing is
                // sent.
                customJson = new JSONObject(customStr);
            }

            propertyJson.put("#time", getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime()); // ms
            propertyJson.put("#log_id", DeviceInfoUtils.newLogId());
            JSONObject mutationJson = new JSONObject();
            switch (customType) {
                case 2:
                    if ("unknown".equals(mBaseInfo.deviceId) || "".equals(mBaseInfo.deviceId)) {
                        return;
                    }
                    // Only setOnce includes the hardware capacity and screen fields; set and add
                    // carry identity and SDK fields only.
                    if (operateType == 3) {
                        customJson.put("#ram_capacity", mBaseInfo.ramCapacity);
                        customJson.put("#disk_capacity", mBaseInfo.diskCapacity);
                        customJson.put("#cpu_model", mBaseInfo.cpuModel);
                        customJson.put("#cpu_core_count", mBaseInfo.cpuCoreCount);
                        customJson.put("#cpu_frequency", mBaseInfo.cpuFrequency);
                        customJson.put("#screen_width", mBaseInfo.screenWidth);
                        customJson.put("#screen_height", mBaseInfo.screenHeight);
                    }
                    customJson.put("#device_id", mBaseInfo.deviceId);
                    customJson.put("#device_model", mBaseInfo.deviceModel);
                    customJson.put("#device_name", mBaseInfo.deviceName);
                    customJson.put("#manufacturer", mBaseInfo.manufacturer);

                    customJson.put("#simulator", mBaseInfo.isSimulator);
                    // Device mutations put SDK presets inside "properties"; user mutations put
                    // them directly in "data".
                    PresetProperties.putSdkPresets(customJson, mBaseInfo);
                    propertyJson.put("#identify", mBaseInfo.deviceId);
                    mutationJson.put("type", "DeviceMutation");
                    break;
                case 1:
                    if ("unknown".equals(mBaseInfo.getUserId()) || "".equals(mBaseInfo.getUserId())) {
                        return;
                    }
                    // Example: reportCustom(1, 2, "{\"coins\":5}") with user "u1" sends
                    // {"type":"UserMutation","data":{"#operate":"add","#identify":"u1",...,"properties":{"coins":5}}}.
                    propertyJson.put("#identify", mBaseInfo.getUserId());
                    PresetProperties.putSdkPresets(propertyJson, mBaseInfo);
                    mutationJson.put("type", "UserMutation");
                    break;
                default:
                    return;
            }

            propertyJson.put("properties", customJson);
            mutationJson.put("data", propertyJson);

            mSendMessageWorker.add(mutationJson, channelType);
        } catch (Exception e) {
            Logger.e("reportCustom error: " + e.getMessage());
        }
    }

    /**
     * 手动启动上报数据，进行一次上报操作
     */
    public void flush() {
        if (!isInit) {
            return;
        }

        // Manual flushes also honour canSend; before init, flush does nothing, and it is not
        // queued.
        if (!ConfigSettings.canSend()) {
            return;
        }

        if (Logger.isDebug())
            Logger.d("flush");

        mSendMessageWorker.flush();
    }

    private void reportDeviceLogin() {
        JSONObject eventInfo = new JSONObject();
        try {
            // #start_reason is "" unless the initialize context is an Activity.
            eventInfo.put("#start_reason", getStartReason());
        } catch (Exception e) {
            Logger.w("reportDeviceLogin=>设置预置属性 #start_reason 出错 error：" + e.getMessage());
        }
        String eventJsonString = eventInfo.toString();
        reportEvent(EVENT_DEVICE_LOGIN, eventJsonString);
    }

    private String getStartReason() {
        String startReason = "";
        try {
            // An Application context is never an Activity, so in that case the reason stays "".
            if (mContext instanceof Activity) {
                startReason = PresetProperties.getStartReason((Activity) mContext);
            }
        } catch (Exception e) {
            startReason = "";
            Logger.w("getStartReason=>获取预置属性 #start_reason 出错 error：" + e.getMessage());
        }
        return startReason;
    }

    /**
     * 注册Activity生命周期
     */
    private void registerLifecycle() {
        if (mContext == null) {
            return;
        }

        try {
            // A context whose application context is not an Application throws ClassCastException
            // here, which the catch below logs.
            Application application = (Application) mContext.getApplicationContext();
            if (null == application) {
                Logger.e("registerLifecycle application is null");
                return;
            }
            if (mLifecycleCallbacks == null) {
                mLifecycleCallbacks = new LifecycleCallbacks(this);
            }
            // Unregistering first keeps repeated calls from registering the same callbacks twice.
            application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        } catch (Exception e) {
            Logger.e("registerLifecycle error: " + e.getMessage());
        }
    }

    /**
     * 传入静太属性。
     */
    private void baseInfoInit() {
        // Fills the static snapshot that every event and mutation copies fields from. A failure
        // part-way is logged and leaves the fields set so far.
        if (mBaseInfo == null) {
            return;
        }

        try {
            mBaseInfo.deviceId = mDeviceId;
            mBaseInfo.setUserId(mUserId);
            mBaseInfo.setAccountId(mAccountId);
            mBaseInfo.channel = mChannel;
            mBaseInfo.sdkType = mSdkType;
            mBaseInfo.sdkVersion = mSdkVersion;
            mBaseInfo.deviceModel = Build.MODEL; // 设备型号
            mBaseInfo.manufacturer = Build.MANUFACTURER; // 设备厂商

            ScreenSize screenSize = DeviceInfoUtils.getScreenSize(mContext);
            // Orientation is read once here. Example: a 1080x2400 screen in landscape at setup
            // gives width 2400 and height 1080 for this session.
            boolean portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // getShortSide() and getLongSide() swap roles with orientation, so height and width
            // reflect the orientation at setup time.
            mBaseInfo.screenHeight = (portrait ? screenSize.getLongSide() : screenSize.getShortSide());
            mBaseInfo.screenWidth = (portrait ? screenSize.getShortSide() : screenSize.getLongSide());

            String systemVersion = Build.VERSION.RELEASE; //android系统版本号
            int sdkVersionInt = Build.VERSION.SDK_INT; // android系统sdk版本
            String id = Build.ID;
            String incremental = Build.VERSION.INCREMENTAL;

            // Example: release 13, API 33 gives "Android OS 13 API-33 (X/Y)", where X is Build.ID
            // and Y is the incremental build.
            mBaseInfo.os = "Android OS " + systemVersion + " API-" + sdkVersionInt + " (" + id + "/" + incremental + ")";
            mBaseInfo.osPlatform = "Android";
            mBaseInfo.osVersion = systemVersion + "";
            mBaseInfo.carrier = DeviceInfoUtils.getCarrier(mContext); // 运营商信息
            mBaseInfo.systemLanguage = Locale.getDefault().getLanguage();
            mBaseInfo.zoneOffset = TimeZoneUtils.getZoneOffset();
            mBaseInfo.ramCapacity = DeviceInfoUtils.getRamCapacity(mContext);
            mBaseInfo.diskCapacity = DeviceInfoUtils.getDiskCapacity();
            mBaseInfo.deviceName = DeviceInfoUtils.getDeviceName(mContext);
            mBaseInfo.cpuModel = DeviceInfoUtils.getCpuModel();
            mBaseInfo.cpuCoreCount = DeviceInfoUtils.getCpuCoreCount();
            mBaseInfo.cpuFrequency = DeviceInfoUtils.getCpuFrequency();
            mBaseInfo.appVersion = DeviceInfoUtils.getAppVersion(mContext);
            mBaseInfo.isSimulator = SimulatorUtils.isSimulator();
        } catch (Exception e) {
            Logger.e("getBaseInfo. error " + e.getMessage());
        }
    }

    /**
     * 自动进行一次属性设置
     */
    private void autoReportCustom(int customType) {
        try {
            JSONObject customJson = new JSONObject();
            // Sends a "set" (operateType 1) with "{}" as properties, so only identity and preset
            // fields are sent.
            getInstance().reportCustom(customType, 1, customJson.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * 当上报事件为安装、异常、登录事件时，进行数据清理
     */
    private void removeJsonUserIdData(String event, JSONObject sendJson) {
        try {
            // These events are device-level, so the user and account ids that putUserIds added are
            // removed.
            if (EVENT_APP_INSTALL.equals(event) || EVENT_APP_CRASH.equals(event) || EVENT_DEVICE_LOGIN.equals(event)) {
                if (sendJson.has("#user_id")) {
                    sendJson.remove("#user_id");
                }

                if (sendJson.has("#account_id")) {
                    sendJson.remove("#account_id");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示toast
     */
    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the shared clock on first use, so any caller may come first.
     */
    public ICalibratedTime getCalibratedTime() {
        if (null == mCalibratedTime) {
            initNtpServer();
        }
        return mCalibratedTime;
    }

    private void reportCacheEvents() {
        // Called once isInit is true, so each replayed call is sent, not queued again.
        if (mCacheMethods.size() == 0) {
            return;
        }

        for (CacheMethod cacheMethod : mCacheMethods) {
            if(Logger.isDebug()){
                Logger.d("send cache events: " + cacheMethod.toString());
            }

            String methodName = cacheMethod.method;
            Object[] params = cacheMethod.params;
            switch (methodName) {
                case "reportEvent":
                    // The casts follow the element order that reportEvent and reportCustom store
                    // in their Object arrays. Changing either array breaks these casts.
                    reportEvent((String) params[0], (String) params[1], (int) params[2]);
                    break;
                case "reportCustom":
                    reportCustom((int) params[0], (int) params[1], (String) params[2]);
                    break;
                default:
                    Logger.w("reportCacheEvents=>请检查是否变更或者增加了函数名！并做相应调整");
                    break;
            }
        }

        // Cleared only after the full loop, so entries are not removed while iterating.
        mCacheMethods.clear();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Values below 1 are ignored and values above 50 are clamped. For example, 0 keeps the current
     * limit and 80 becomes 50.
     */
    public void setReportLimit(int limitSize) {
        if(Logger.isDebug()){
            Logger.d(TAG + "->setReportLimit: " + limitSize);
        }

        if(limitSize < 1){
            if(Logger.isDebug()){
                Logger.w("reportSizeLimit can't < 1");
            }
            return;
        }

        if(limitSize > 50){
            if(Logger.isDebug()){
                Logger.w("reportSizeLimit can't > 50, use 50");
            }
            limitSize = 50;
        }

        ConfigSettings.setReportSizeLimit(limitSize);
    }

    /**
     * Valid range is 1000 to 60000. For example, 500 is ignored and 90000 becomes 60000.
     */
    public void setReportInterval(int interval) {
        if(Logger.isDebug()){
            Logger.d(TAG + "->setReportInterval: " + interval);
        }

        if(interval < 1000){
            if(Logger.isDebug()){
                Logger.w("reportInterval can't < 1000");
            }
            return;
        }

        if(interval > 60000){
            if(Logger.isDebug()){
                Logger.w("reportInterval can't > 60000, use 60000");
            }
            interval = 60000;
        }

        ConfigSettings.setReportInterval(interval);
    }

    public void setSDKStatus(int status) {
        if(Logger.isDebug()){
            Logger.d(TAG + "->setSDKStatus: " + status);
        }

        // Only the three ConfigSettings status constants are accepted; other values leave the
        // status unchanged.
        if(status != ConfigSettings.SDK_STATUS_NORMAL && status != ConfigSettings.SDK_STATUS_PAUSE && status != ConfigSettings.SDK_STATUS_STOP){
            if(Logger.isDebug()){
                Logger.w("status illegal");
            }
            return;
        }

        ConfigSettings.setSdkStatus(status);
    }

    public void setSDKSendType(int sendType) {
        if(Logger.isDebug()){
            Logger.d(TAG + "->setSDKSendType: " + sendType);
        }

        // Only the auto and manual constants are accepted; other values leave the send type
        // unchanged.
        if(sendType != ConfigSettings.SEND_TYPE_AUTO && sendType != ConfigSettings.SEND_TYPE_MANUAL){
            if(Logger.isDebug()){
                Logger.w("sendType illegal");
            }
            return;
        }

        ConfigSettings.setSendType(sendType);
    }

    public void getUniqueIdentify(int type) {
        DeviceInfoUtils.IdListener oaidListener = new DeviceInfoUtils.IdListener() {
            @Override
            public void onId(String oaid) {
                if (Logger.isDebug()) {
                    Logger.d("oaid: " + oaid);
                }
            }
        };
        // Types 1 to 3 read a value only when Logger.isDebug() is true. Type 4 always starts
        // OaidHelper with a listener that only logs. Other types do nothing, and nothing is returned.
        switch (type) {
            case 1:
                if (Logger.isDebug()) {
                    Logger.d("imei: " + DeviceIdUtils.getImei(mContext));
                }
                break;
            case 2:
                if (Logger.isDebug()) {
                    Logger.d("android: " + DeviceIdUtils.getAndroidId(mContext));
                }
                break;
            case 3:
                if (Logger.isDebug()) {
                    Logger.d("gaid: " + DeviceIdUtils.getAdvertisingId(mContext));
                }
                break;
            case 4:
                new OaidHelper(oaidListener).fetch(mContext);
                break;
        }
    }

}
