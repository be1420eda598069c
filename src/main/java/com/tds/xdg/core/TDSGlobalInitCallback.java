/*
 * Reports through one flag whether SDK initialization succeeded.
 */
package com.tds.xdg.core;

/**
 * The result of TDSGlobalSDK.init.
 */
public interface TDSGlobalInitCallback {
    void initCallback(boolean success);
}
