/*
 * Renders a view that is not attached to a window as an image. It measures the view with no size
 * limit, lays it out at that size, then draws it onto a canvas over a new ARGB_8888 bitmap.
 */
package com.dorrero.FangMengTong.Map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Map helpers.
 */
public class BMapUtil {

	/**
	 * Draws a view that is not attached to a window (such as the popup text) into a bitmap of its
	 * natural size, for PopupOverlay.showPopup.
	 */
	public static Bitmap getBitmapFromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
