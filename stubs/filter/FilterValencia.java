/*
 * Stand-in for the GPUImage filter pack's Valencia filter: a faded, warm tint, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterValencia extends GPUImageFilter {

    public FilterValencia(Context context) {
        super(0.95f, 0.9f, 1.15f, 1f, 0.9f);
    }
}
