/*
 * Converts a map into a Bundle, keeping numbers as numeric values and storing everything else as
 * text.
 */
package com.tds.xdg.architecture.utils;

import android.os.Bundle;

import java.util.Map;

/**
 * Small conversions.
 */
public class Utils {

    /** Each entry as a string, or as a number where it is one. */
    public static Bundle mapToBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        // A null map gives an empty bundle rather than an error.
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Only Integer and Long are stored as long. Short and Byte fall through to the double
            // branch, so (short) 3 is stored as 3.0, and 2.5f is stored as 2.5.
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else {
                // A null value is stored as a null string under its key, so the key is still
                // present in the bundle.
                bundle.putString(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        return bundle;
    }
}
