/*
 * Stand-in for GPUImage's base filter: a colour matrix that the CPU renderer stand-in applies.
 * The base filter is the identity.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    final ColorMatrix colorMatrix = new ColorMatrix();

    public GPUImageFilter() {
    }

    /**
     * Saturation (0 is grey, 1 unchanged), then contrast around mid grey, then a gain per channel.
     */
    protected GPUImageFilter(float saturation, float contrast, float red, float green, float blue) {
        colorMatrix.setSaturation(saturation);
        float offset = 128f * (1f - contrast);
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, offset,
                0, contrast * green, 0, 0, offset,
                0, 0, contrast * blue, 0, offset,
                0, 0, 0, 1, 0}));
    }
}
