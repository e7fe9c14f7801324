/*
 * Static dp-to-px conversion.
 */
package com.mitenia.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to px at the screen density, rounded. For example 100 dp is 200 px at density 2.0.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density ;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 1.5 dp at density 1.5 is 2.25, which gives 2.
        return (int) (dp * density + 0.5f) ;
    }
}
