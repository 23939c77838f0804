package com.android.frames.util;

import android.graphics.Bitmap;

/**
 * Fits a photo inside the screen-wide square the movie frames are drawn on.
 */
public class BitmapScaler {

    /**
     * Keeps the aspect ratio: 1440 x 1080 on a 1080 square gives 1080 x 810.
     */
    public static Bitmap scale(Bitmap bitmap) {
        int size = FrameGlobals.getScreenWidth();
        float ratio = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
