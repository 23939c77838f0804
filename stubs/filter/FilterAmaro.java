/*
 * Stand-in for the GPUImage filter pack's Amaro filter: brighter and warm, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterAmaro extends GPUImageFilter {

    public FilterAmaro(Context context) {
        super(1.1f, 1.05f, 1.1f, 1.05f, 0.95f);
    }
}
