/*
 * Stand-in for Umeng social share's UMImage: the picture handed to a share. The share service itself is an
 * outside service; the app only builds the image from a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
