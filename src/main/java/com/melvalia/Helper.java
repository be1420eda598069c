/*
 * Turns an image Uri chosen from the gallery into a path and sends it to the Unity object
 * "PhotoManager" as OnImageSelected. getPath tries the Uri's file path first, then the media
 * store's DATA column, and last the Uri's own text.
 */
package com.melvalia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * 把相册选中的图片路径交给游戏
 */
public class Helper {

    final static String TAG = "Helper";
    private static final String UNITY_GAME_OBJECT = "PhotoManager";

    public static void SelectedImagePath(Uri uri) {
        String path = getPath(uri);
        Log.d(TAG, "SelectedImagePath: " + path);
        // Only a null Uri gives a null path, and the game then receives an empty string instead of
        // null.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnImageSelected", path == null ? "" : path);
    }

    // A file Uri carries its path; a content Uri is looked up in the media store, and its own text
    // is passed on when the store has no file path for it.
    private static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Without a FunActivity there is no resolver to ask, so the Uri's text is returned.
        FunActivity activity = FunActivity.getInstance();
        if (activity != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor is allowed here, because try-with-resources skips closing a null
            // resource.
            try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        return path;
                    }
                }
            } catch (Exception e) {
                // A query error is logged, and the method falls through to returning the Uri's
                // text.
                Log.e(TAG, "query image path: " + e);
            }
        }
        return uri.toString();
    }
}
