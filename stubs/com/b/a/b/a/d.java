/*
 * Stand-in: the image loader's scale types, under their shrunk names; each maps by name to
 * Universal Image Loader's ImageScaleType.
 */
package com.b.a.b.a;

public enum d {
    NONE, EXACTLY
}
