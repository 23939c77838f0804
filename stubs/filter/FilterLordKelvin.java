/*
 * Stand-in for the GPUImage filter pack's LordKelvin filter: a strong orange cast, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterLordKelvin extends GPUImageFilter {

    public FilterLordKelvin(Context context) {
        super(1.2f, 1.1f, 1.3f, 1f, 0.7f);
    }
}
