/*
 * Stand-in for the maker's image loader (that SDK can't be had here): it decodes the file it is
 * given and hands the bitmap, or the failure, to the target.
 */
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class TdsImage {
    private File file;

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public TdsImage load(File file) {
        this.file = file;
        return this;
    }

    public void into(ImageTarget target) {
        if (file == null || !file.isFile()) {
            target.onFailure(new FileNotFoundException(String.valueOf(file)));
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            target.onFailure(new IllegalArgumentException("not an image: " + file));
        } else {
            target.onSuccess(bitmap);
        }
    }
}
