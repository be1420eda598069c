/*
 * Translates between login types and entry names, and the two directions agree. Type 3 becomes
 * "GOOGLE" and back, and type 7 becomes "7" and back to 7.
 */
package com.tds.xdg.core.component.account.utils;

import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;

/**
 * Login types and the entry names of the remote config ("GOOGLE"). A type without a name is
 * named by its number.
 */
public class LoginEntriesHelper {
    public static final String GOOGLE = "GOOGLE";

    public static String getLoginEntryNameByType(int loginType) {
        return loginType == TDSXDGAuthorizationComponent.LOGIN_TYPE_GOOGLE ? GOOGLE : String.valueOf(loginType);
    }

    /** The login type of an entry, or -1 for an unknown entry. */
    public static int getLoginTypeByEntryName(String entryName) {
        // Case is ignored, so "google" also gives 3; a null name is not equal and falls through.
        if (GOOGLE.equalsIgnoreCase(entryName)) {
            return TDSXDGAuthorizationComponent.LOGIN_TYPE_GOOGLE;
        }
        try {
            return Integer.parseInt(entryName);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
