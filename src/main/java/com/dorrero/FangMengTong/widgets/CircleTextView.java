/*
 * Adds no behavior of its own. It only gives RectangleTextView a second name for use in layouts.
 */
package com.dorrero.FangMengTong.widgets;

import android.content.Context;
import android.util.AttributeSet;

//圆形提示数量的背景: on a square view the rounded rectangle of RectangleTextView is a circle
public class CircleTextView extends RectangleTextView {

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
