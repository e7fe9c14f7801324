/*
 * Forwards dp-to-pixel conversion to DensityUtil unchanged, with the same rounding.
 */
package com.dorrero.FangMengTong.Util;

import android.content.Context;

import com.mitenia.util.DensityUtil;

public class DisplayUtil {
    /**
     * Same as DensityUtil.dip2px.
     */
    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
