/*
 * The agreement is recorded in SP under a key built from the user id and a hash of region, terms,
 * agreement and ccpa joined by "|". A change to any of them gives a new key, so the dialog is
 * shown again.
 */
package com.tds.xdg.core.utils;

import com.tds.xdg.architecture.utils.SP;

/**
 * Whether a user has agreed to the current terms: kept per user and per set of terms, so new
 * terms ask again.
 */
public class PrivacyUtils {

    private static String key(long userId, String region, String terms, String agreement, String ccpa) {
        // Null parts join as the text "null". User 42 gets "tds_privacy_42_" followed by the
        // joined string's hashCode.
        return "tds_privacy_" + userId + "_" + (region + "|" + terms + "|" + agreement + "|" + ccpa).hashCode();
    }

    public static boolean needPopPrivacyDialog(long userId, String region, String terms, String agreement, String ccpa) {
        // Before SP is initialised this always asks. After that, only a stored "1" under the same
        // key skips the dialog.
        return !SP.inited() || !"1".equals(SP.getString(key(userId, region, terms, agreement, ccpa), null));
    }

    /**
     * The arguments must match the ones given to needPopPrivacyDialog, or the stored key will not
     * be found.
     */
    public static void claimPrivacy(long userId, String region, String terms, String agreement, String ccpa) {
        SP.putString(key(userId, region, terms, agreement, ccpa), "1");
    }
}
