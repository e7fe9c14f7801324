/*
 * Stand-in for the Baidu Maps SDK's MapView: an ordinary View that holds its overlays, centre and
 * zoom level; no map is drawn. The view's centre stands for every point: a shown PopupOverlay bitmap
 * is drawn just above it, and a tap goes to a popup under it, else, within 24dp of the centre, to the
 * overlays, last added first, until one consumes it; onTouchEvent returns false for a tap that
 * nothing took.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<MyLocationOverlay> overlays = new ArrayList<MyLocationOverlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	GeoPoint center;
	float zoom;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<MyLocationOverlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * This is empty, while Baidu's MapView resumes its map rendering here; onPause likewise does
	 * nothing in place of pausing it.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * This only drops the overlays and popups, while Baidu's MapView also frees its map resources
	 * here.
	 */
	public void destroy() {
		overlays.clear();
		popups.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (PopupOverlay pop : popups) {
			if (pop.bitmap != null) {
				canvas.drawBitmap(pop.bitmap, popupLeft(pop), popupTop(pop), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (PopupOverlay pop : popups) {
				if (pop.bitmap != null && event.getX() >= popupLeft(pop) && event.getX() < popupLeft(pop) + pop.bitmap.getWidth()
						&& event.getY() >= popupTop(pop) && event.getY() < popupTop(pop) + pop.bitmap.getHeight()) {
					pop.listener.onClickedPopup(0);
					return true;
				}
			}
			float reach = 24 * getResources().getDisplayMetrics().density;
			if (Math.abs(event.getX() - getWidth() / 2) < reach && Math.abs(event.getY() - getHeight() / 2) < reach) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).dispatchTap()) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	private int popupLeft(PopupOverlay pop) {
		return (getWidth() - pop.bitmap.getWidth()) / 2;
	}

	private int popupTop(PopupOverlay pop) {
		return getHeight() / 2 - pop.bitmap.getHeight() - pop.yOffset;
	}
}
