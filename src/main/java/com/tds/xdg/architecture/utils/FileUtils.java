/*
 * Reads a whole asset from the context's asset manager into a string, decoding it as UTF-8. Any
 * failure, such as a missing asset, is logged through TDSLogger and reported as null instead of
 * being thrown.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Asset files.
 */
public class FileUtils {

    /** The text of an asset, or null when it can't be read. */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        // try-with-resources closes the asset stream on every path, including when reading throws.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which ends the loop; each chunk of up to
            // 4096 bytes is appended in order.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            TDSLogger.e("read asset " + fileName + ": " + e.getMessage());
            return null;
        }
    }
}
