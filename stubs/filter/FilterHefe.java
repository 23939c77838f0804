/*
 * Stand-in for the GPUImage filter pack's Hefe filter: high contrast, warm, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterHefe extends GPUImageFilter {

    public FilterHefe(Context context) {
        super(1.2f, 1.3f, 1.1f, 1f, 0.85f);
    }
}
