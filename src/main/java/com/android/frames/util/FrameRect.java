package com.android.frames.util;

/**
 * The photo window inside a frame, in pixels.
 */
public class FrameRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
