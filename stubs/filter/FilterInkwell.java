/*
 * Stand-in for the GPUImage filter pack's Inkwell filter: black and white, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterInkwell extends GPUImageFilter {

    public FilterInkwell(Context context) {
        super(0f, 1.1f, 1f, 1f, 1f);
    }
}
