package com.android.frames.util;

/**
 * One entry of the frame list: an "assets://" or "file://" path to the frame image.
 */
public class FrameItem {
    public String path;
    public String name;
    public boolean enabled;

    public FrameItem(String path, String name, boolean enabled) {
        this.path = path;
        this.name = name;
        this.enabled = enabled;
    }
}
