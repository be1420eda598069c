/*
 * Wraps the app-private SharedPreferences file named by NAME; every instance opens that same file,
 * so a value written through one is read through another.
 */
package f;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储
 */
public class SdkPreferences {
    private static final String NAME = "funnydb_sdk";
    private final SharedPreferences sp;

    public SdkPreferences(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk later, so a read right after already
        // sees the value.
        sp.edit().putString(key, value).apply();
    }
}
