/*
 * Stand-in for the maker's engine bridge (that SDK can't be had here): the game's callback.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
