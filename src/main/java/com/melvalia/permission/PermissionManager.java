/*
 * Packs the result of a permission request as JSON and sends it to the Unity object
 * "PermissionManager" as OnRequestPermissionsResult.
 */
package com.melvalia.permission;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把权限申请结果交给游戏
 */
public class PermissionManager {

    private static final String UNITY_GAME_OBJECT = "PermissionManager";

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JSONObject result = new JSONObject();
        try {
            JSONArray granted = new JSONArray();
            // For example, a granted camera request with code 1 sends
            // {"requestCode":1,"permissions":["android.permission.CAMERA"],"grantResults":[0]}.
            for (int grantResult : grantResults) {
                granted.put(grantResult);
            }
            result.put("requestCode", requestCode);
            result.put("permissions", new JSONArray(permissions));
            result.put("grantResults", granted);
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent to the game.
            return;
        }
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnRequestPermissionsResult", result.toString());
    }
}
