package com.android.frames.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * State the editor's frame and slide code shares, and the display size in pixels.
 */
public class FrameGlobals {
    /**
     * Index into the editor's frame list; -1 means no frame.
     */
    public static int selectedFrame = -1;
    /**
     * Side of the square a frame is fitted to; the editor sets it to the screen width.
     */
    public static int frameWidth;
    /**
     * The photo being rendered into a movie frame.
     */
    public static Bitmap currentBitmap;
    /**
     * Set when a custom frame was just added, so the frame list selects it once.
     */
    public static boolean frameAdded = false;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
