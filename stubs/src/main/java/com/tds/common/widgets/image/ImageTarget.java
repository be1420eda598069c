/*
 * Stand-in for the maker's image loader's target (that SDK can't be had here).
 */
package com.tds.common.widgets.image;

import android.graphics.Bitmap;

public interface ImageTarget {
    void onSuccess(Bitmap bitmap);

    void onFailure(Throwable error);
}
