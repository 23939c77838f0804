/*
 * Stand-in for the GPUImage filter pack's Walden filter: a washed-out yellow, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterWalden extends GPUImageFilter {

    public FilterWalden(Context context) {
        super(1f, 0.85f, 1.1f, 1.1f, 0.85f);
    }
}
