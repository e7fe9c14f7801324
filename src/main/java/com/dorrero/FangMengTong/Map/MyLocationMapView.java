/*
 * Lets the map handle each touch first. The attached popup is hidden only on the finger-up of a
 * touch the map did not consume, and the event is always reported as handled.
 */
package com.dorrero.FangMengTong.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * MapView that hides its popup when a tap on the map is not taken by the popup or an overlay.
 */
public class MyLocationMapView extends MapView {

	private PopupOverlay pop;

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPop(PopupOverlay pop) {
		this.pop = pop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event)) {
			if (pop != null && event.getAction() == MotionEvent.ACTION_UP) {
				pop.hidePop();
			}
		}
		// Returning true keeps the rest of the gesture coming here, so the ACTION_UP is delivered.
		return true;
	}
}
