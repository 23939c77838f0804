/*
 * Stand-in for the GPUImage filter pack's Lomo filter: saturated, strong contrast, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterLomo extends GPUImageFilter {

    public FilterLomo(Context context) {
        super(1.4f, 1.4f, 1f, 1.05f, 0.9f);
    }
}
