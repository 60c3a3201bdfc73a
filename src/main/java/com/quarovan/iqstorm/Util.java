/*
 * Turns a bitmap into PNG bytes, as SendToWXActivity does for its thumbnails.
 */
package com.quarovan.iqstorm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    /**
     * The bitmap as PNG bytes. With needRecycle the bitmap is recycled once it is compressed.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();
        return output.toByteArray();
    }
}
