/*
 * A TextView that draws a red rounded shape filling its bounds and then draws its text on top.
 */
package com.dorrero.FangMengTong.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

//用于绘制背景框的类
public class RectangleTextView extends TextView {
    //背景色
    int backgroundColor = 0xffff0000;

    public RectangleTextView(Context context) {
        super(context);
    }

    public RectangleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // A new Paint is made on every draw, so color changes take effect on the next draw.
        Paint p = new Paint();
        p.setColor(backgroundColor);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        canvas.drawColor(Color.TRANSPARENT);
        // The radius is half the height, so a view wider than it is tall gets semicircular ends:
        // for example, 40 px high gives a radius of 20.
        int r = viewHeight/2;
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, r, r, p);
        // super.onDraw runs last so the text is painted over the shape rather than hidden under
        // it.
        super.onDraw(canvas);
    }
}
