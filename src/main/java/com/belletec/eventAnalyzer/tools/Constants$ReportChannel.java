package com.belletec.eventAnalyzer.tools;

/**
 * 上报渠道
 */
public enum Constants$ReportChannel {
    CHANNEL_TYPE_PRJ(1);

    public final int value;

    Constants$ReportChannel(int value) {
        this.value = value;
    }
}
