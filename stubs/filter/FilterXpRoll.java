/*
 * Stand-in for the GPUImage filter pack's XpRoll filter: high contrast, yellow-green, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterXpRoll extends GPUImageFilter {

    public FilterXpRoll(Context context) {
        super(1.3f, 1.35f, 1.05f, 1.1f, 0.85f);
    }
}
