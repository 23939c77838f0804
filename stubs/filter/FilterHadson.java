/*
 * Stand-in for the GPUImage filter pack's Hadson filter: a cool blue tint, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterHadson extends GPUImageFilter {

    public FilterHadson(Context context) {
        super(0.9f, 1.1f, 0.9f, 1f, 1.2f);
    }
}
