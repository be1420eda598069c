/*
 * Stand-in for the maker's engine bridge (that SDK can't be had here): the JSON the game gets.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

public class BridgeJsonHelper {
    private static final Gson GSON = new Gson();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
