/*
 * Forwards sign-in messages at info level to TDSLogger, under its "TDSGlobal" tag.
 */
package com.tds.xdg.authorization.utils;

import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * The sign-in flows' log.
 */
public class AuthorizationLogger {
    public static void i(String msg) {
        TDSLogger.i(msg);
    }
}
