/*
 * Gson-filled user data; any field missing from the JSON stays 0 or null.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user.
 */
public class TDSGlobalUser {
    private long id;
    private String name;
    @SerializedName("login_type")
    private String loginType;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginType() {
        return loginType;
    }
}
