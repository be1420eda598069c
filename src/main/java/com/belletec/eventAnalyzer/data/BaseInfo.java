/*
 * A plain holder of device, app and user facts. Public fields start as null or 0 until set, while
 * deviceId, channel, userId and accountId start as "unknown" so a report always carries a value
 * there.
 */
package com.belletec.eventAnalyzer.data;

/**
 * 设备、应用与用户的静态信息，合并进每个上报
 */
public class BaseInfo {
    public String deviceId = "unknown";
    public String channel = "unknown";
    public String sdkType;
    public String sdkVersion;
    public String deviceModel;
    public String manufacturer;
    public int screenWidth;
    public int screenHeight;
    public String os;
    public String osPlatform;
    public String osVersion;
    public String carrier;
    public String systemLanguage;
    public double zoneOffset;
    public long ramCapacity;
    public long diskCapacity;
    public String deviceName;
    public String cpuModel;
    public int cpuCoreCount;
    public long cpuFrequency;
    public String appVersion;
    public boolean isSimulator;

    /**
     * The user and account ids are reached only through accessors; the setters store any value,
     * null included, replacing the "unknown" default.
     */
    private String userId = "unknown";
    private String accountId = "unknown";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
