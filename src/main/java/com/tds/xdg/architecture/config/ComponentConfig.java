/*
 * Gives a component what it needs: the context, the remote TDSConfig, client ids for other
 * sign-ins, and the backend's service name, which TDSGlobalAccountComponent reads through host.
 */
package com.tds.xdg.architecture.config;

import android.content.Context;

import com.tds.xdg.architecture.entity.TDSConfig;

/**
 * What the core hands each component when the remote config has arrived.
 */
public interface ComponentConfig {
    Context context();

    TDSConfig config();

    void openClientReport(String userId);

    String twitterClientId();

    String twitterKeySecret();

    String lineChannelId();

    boolean enableTapDB();

    /** The Skynet service name of the backend. */
    String host();

    int lang();
}
