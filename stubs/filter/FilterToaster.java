/*
 * Stand-in for the GPUImage filter pack's Toaster filter: burnt orange, more contrast, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterToaster extends GPUImageFilter {

    public FilterToaster(Context context) {
        super(1.1f, 1.2f, 1.25f, 0.9f, 0.8f);
    }
}
