/*
 * Stand-in for the GPUImage filter pack's Sierra filter: faded, low contrast, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterSierra extends GPUImageFilter {

    public FilterSierra(Context context) {
        super(0.8f, 0.8f, 1.05f, 1f, 0.95f);
    }
}
