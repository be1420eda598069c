/*
 * Receives a named message from the SDK as two strings, a name and a message.
 */
package com.belletec.eventAnalyzer.callBack;

/**
 * SDK 消息通知（游戏实现）
 */
public interface FunnySdkListener {
    void Post(String name, String message);
}
