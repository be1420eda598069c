/*
 * A callback with no arguments, told when the network changes; ReceiverMsg calls it after
 * rereading the network type.
 */
package com.belletec.eventAnalyzer.callBack;

/**
 * 网络连接变化监听
 */
public interface ConnectivityListener {
    void onChange();
}
