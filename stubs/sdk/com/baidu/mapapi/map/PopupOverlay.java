/*
 * Stand-in for the Baidu Maps SDK's PopupOverlay: a popup bitmap over a point of a MapView. The map
 * view draws the shown bitmap at its centre, lifted by the y offset; a tap on it reaches the listener
 * with index 0.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mapView;
	final PopupClickListener listener;
	Bitmap bitmap;
	GeoPoint point;
	int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popups.add(this);
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.refresh();
	}

	public void hidePop() {
		bitmap = null;
		point = null;
		mapView.refresh();
	}
}
