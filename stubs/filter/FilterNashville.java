/*
 * Stand-in for the GPUImage filter pack's Nashville filter: a peach, faded tint, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterNashville extends GPUImageFilter {

    public FilterNashville(Context context) {
        super(0.85f, 0.8f, 1.2f, 1.05f, 1f);
    }
}
