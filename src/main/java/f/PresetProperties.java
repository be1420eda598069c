/*
 * Fills a report's JSON with preset properties, all keyed with a leading #, from a BaseInfo
 * snapshot. Each method adds one group, so a caller builds an event by calling the ones it needs;
 * JSONObject.put overwrites, so a later call replaces an earlier value under the same key. Only
 * putUserIds and putEventPresets decide by their input, and the rest copy fields as they are.
 * getStartReason stands apart and turns the launching intent into a JSON string.
 */
package f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belletec.eventAnalyzer.data.BaseInfo;
import com.belletec.eventAnalyzer.implement.ReceiverMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预置属性合并
 */
public class PresetProperties {

    /** The SDK's own presets. */
    public static void putSdkPresets(JSONObject json, BaseInfo info) throws JSONException {
        json.put("#sdk_type", info.sdkType);
        json.put("#sdk_version", info.sdkVersion);
    }

    /** The network presets: the current network type and carrier. */
    public static void putNetworkPresets(JSONObject json, BaseInfo info, ReceiverMsg receiverMsg, Context context) throws JSONException {
        // Without a ReceiverMsg the type is NETWORK_NONE instead of failing on null.
        json.put("#network_type", receiverMsg == null ? ReceiverMsg.NETWORK_NONE : receiverMsg.getNetworkType());
        json.put("#carrier", info.carrier);
    }

    /** The device and app presets of every event. */
    public static void putDevicePresets(String event, JSONObject json, BaseInfo info) throws JSONException {
        json.put("#device_id", info.deviceId);
        json.put("#device_model", info.deviceModel);
        json.put("#manufacturer", info.manufacturer);
        json.put("#os", info.os);
        json.put("#os_platform", info.osPlatform);
        json.put("#os_version", info.osVersion);
        json.put("#screen_width", info.screenWidth);
        json.put("#screen_height", info.screenHeight);
        json.put("#system_language", info.systemLanguage);
        json.put("#zone_offset", info.zoneOffset);
        json.put("#app_version", info.appVersion);
        json.put("#channel", info.channel);
    }

    /** The user and account ids, while they are known. */
    public static void putUserIds(JSONObject json, BaseInfo info) throws JSONException {
        // "unknown" marks an id that is not set yet, so the key is left out rather than sent with
        // that value.
        if (!"unknown".equals(info.getUserId())) {
            json.put("#user_id", info.getUserId());
        }
        if (!"unknown".equals(info.getAccountId())) {
            json.put("#account_id", info.getAccountId());
        }
    }

    /** Presets of one event: the device login carries the device's hardware. */
    public static void putEventPresets(String event, JSONObject json, BaseInfo info) throws JSONException {
        // Only the device login event carries the hardware fields; every other event leaves them
        // out.
        if ("#device_login".equals(event)) {
            json.put("#device_name", info.deviceName);
            json.put("#ram_capacity", info.ramCapacity);
            json.put("#disk_capacity", info.diskCapacity);
            json.put("#cpu_model", info.cpuModel);
            json.put("#cpu_core_count", info.cpuCoreCount);
            json.put("#cpu_frequency", info.cpuFrequency);
        }
    }

    /**
     * Why the app started: the data and extras of the intent that started the activity, as JSON,
     * or "" for a plain launch.
     */
    public static String getStartReason(Activity activity) throws JSONException {
        Intent intent = activity.getIntent();
        // A plain launch has neither data nor extras and gives ""; either one alone is enough to
        // build the JSON.
        if (intent == null || (intent.getData() == null && intent.getExtras() == null)) {
            return "";
        }
        JSONObject reason = new JSONObject();
        if (intent.getData() != null) {
            reason.put("url", intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            JSONObject data = new JSONObject();
            for (String key : extras.keySet()) {
                // Each extra becomes a string through String.valueOf, so an int extra k = 5
                // appears as "5"; with a data URI U the result is {"url":U,"data":{"k":"5"}}.
                data.put(key, String.valueOf(extras.get(key)));
            }
            reason.put("data", data);
        }
        return reason.toString();
    }
}
