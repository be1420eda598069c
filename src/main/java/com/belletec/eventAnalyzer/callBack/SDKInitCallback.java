/*
 * Receives whether initialization succeeded, together with a message describing the result.
 */
package com.belletec.eventAnalyzer.callBack;

/**
 * 初始化结果回调
 */
public interface SDKInitCallback {
    void onFinish(boolean success, String message);
}
