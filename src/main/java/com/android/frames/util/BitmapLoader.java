/*
 * Decodes a frame image in two passes, from an asset or a file: a bounds-only pass reads the image
 * size, calculateInSampleSize picks a power-of-two step from it, and a second pass decodes the
 * pixels at that step. Both loaders share the same Options object across the two passes.
 */
package com.android.frames.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes frame images from the app's assets or from files, downsampled towards a requested size.
 */
public class BitmapLoader {

    public static Bitmap loadFromAssets(Context context, String assetPath, int reqWidth,
                                        int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and returns
        // no bitmap.
        options.inJustDecodeBounds = true;
        InputStream in = context.getAssets().open(assetPath);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static Bitmap loadFromFile(Context context, String filePath, int reqWidth,
                                      int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The largest power of two that keeps both sides at or above the request; 4000 x 3000
     * against 1000 x 1000 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int inSampleSize = 1;
        // Each round tries the next power of two and keeps it only while both halved sides still
        // meet the request: 1920 x 1080 against 480 x 480 accepts 2 (960 x 540), rejects 4 (270 <
        // 480) and returns 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
