/*
 * A helper that adds query parameters to a Uri through Uri.Builder.
 */
package com.tds.xdg.core.utils;

import android.net.Uri;

import java.util.Map;

/**
 * URLs with query parameters.
 */
public class HttpUtils {

    /** The uri with each parameter appended to its query, encoded. */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        // Existing query parameters are kept, and new ones are appended after them, never
        // replaced: "h/p?a=1" with {b: "x y"} becomes "h/p?a=1&b=x%20y".
        Uri.Builder builder = uri.buildUpon();
        // A null map yields the same URI, rebuilt.
        if (params != null) {
            // Parameters follow the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
