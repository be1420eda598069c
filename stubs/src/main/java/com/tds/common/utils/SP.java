/*
 * Stand-in for the maker's base SDK's preferences (that SDK can't be had here).
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SP {
    private static SharedPreferences sp;

    public static synchronized void initialize(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("tds_common", Context.MODE_PRIVATE);
    }

    public static synchronized boolean inited() {
        return sp != null;
    }
}
