/*
 * Holds the report settings as process-wide statics. The status decides whether events are
 * collected and whether they are sent, the send type decides whether sending is automatic, and two
 * more values give the batch size and the report interval.
 */
package com.belletec.eventAnalyzer.data;

/**
 * 上报配置
 */
public class ConfigSettings {
    /** 1: collect and send; 2: collect, keep unsent; 3: stopped, nothing collected. */
    public static final int SDK_STATUS_NORMAL = 1;
    public static final int SDK_STATUS_PAUSE = 2;
    public static final int SDK_STATUS_STOP = 3;
    /** 1: sent when a batch is full and on the report interval; 2: sent only on flush. */
    public static final int SEND_TYPE_AUTO = 1;
    public static final int SEND_TYPE_MANUAL = 2;

    /**
     * These are volatile, so a value set on one thread is seen by readers on any other thread
     * without locking; the setters do no range checks.
     */
    private static volatile int reportSizeLimit = 20;
    private static volatile int reportInterval = 10000;
    private static volatile int sdkStatus = SDK_STATUS_NORMAL;
    private static volatile int sendType = SEND_TYPE_AUTO;

    public static boolean canCollect() {
        // Only the stop status blocks collecting, so a paused SDK still collects.
        return sdkStatus != SDK_STATUS_STOP;
    }

    public static boolean canSend() {
        // Only the normal status sends, so a status other than 1, 2 or 3 collects but never sends.
        return sdkStatus == SDK_STATUS_NORMAL;
    }

    public static boolean isAutoSend() {
        // This is independent of the status: auto send with status 2 still sends nothing.
        return sendType == SEND_TYPE_AUTO;
    }

    public static int getReportSizeLimit() {
        return reportSizeLimit;
    }

    public static void setReportSizeLimit(int limit) {
        reportSizeLimit = limit;
    }

    public static int getReportInterval() {
        return reportInterval;
    }

    public static void setReportInterval(int interval) {
        reportInterval = interval;
    }

    public static void setSdkStatus(int status) {
        sdkStatus = status;
    }

    public static void setSendType(int type) {
        sendType = type;
    }
}
