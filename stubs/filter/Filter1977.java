/*
 * Stand-in for the GPUImage filter pack's 1977 filter: a rosy, faded tint, as a colour matrix for
 * the CPU renderer stand-in.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Filter1977 extends GPUImageFilter {

    public Filter1977(Context context) {
        super(0.9f, 0.85f, 1.15f, 1f, 1.05f);
    }
}
