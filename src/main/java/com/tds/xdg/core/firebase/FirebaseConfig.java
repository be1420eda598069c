/*
 * Stores the choice as the text "true" or "false" under "tds_push_enable_" plus the user id; for
 * user "u1" the key is "tds_push_enable_u1".
 */
package com.tds.xdg.core.firebase;

import com.tds.xdg.architecture.utils.SP;

/**
 * Whether each user wants push notifications; on until the user turns it off.
 */
public class FirebaseConfig {
    private static final FirebaseConfig INSTANCE = new FirebaseConfig();

    public static FirebaseConfig getInstance() {
        return INSTANCE;
    }

    public void enableFirebaseMessage(String userId, boolean enable) {
        SP.putString("tds_push_enable_" + userId, String.valueOf(enable));
    }

    public boolean isFirebaseMessageEnabled(String userId) {
        // Before SP is initialised this reports false. After that, only a stored "false" disables;
        // a missing key reads as "true".
        return SP.inited() && !"false".equals(SP.getString("tds_push_enable_" + userId, "true"));
    }
}
