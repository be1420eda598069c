/*
 * Holds the report channels as an enum, each carrying an int value; the only channel has value 1.
 */
package com.belletec.eventAnalyzer.tools;

public class Constants {

    /**
     * 上报渠道
     */
    public enum ReportChannel {
        CHANNEL_TYPE_PRJ(1);

        public final int value;

        ReportChannel(int value) {
            this.value = value;
        }
    }
}
