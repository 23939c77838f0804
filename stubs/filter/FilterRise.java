/*
 * Stand-in for the GPUImage filter pack's Rise filter: a soft, warm glow, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterRise extends GPUImageFilter {

    public FilterRise(Context context) {
        super(1f, 0.9f, 1.1f, 1.05f, 0.9f);
    }
}
