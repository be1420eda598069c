/*
 * Reports a login-status change as a result code and a message.
 */
package com.tds.xdg.core;

/**
 * Told when the user's login status changes: Constants.USER_STATUS_RESULT.
 */
public interface TDSGlobalUserStatusChangeCallback {
    void userStatusChange(int code, String message);
}
