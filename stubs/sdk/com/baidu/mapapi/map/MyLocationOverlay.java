/*
 * Stand-in for the Baidu Maps SDK's MyLocationOverlay: holds the location it marks; nothing is
 * drawn. The MapView it is added to hands it each tap near its centre through dispatchTap.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	private LocationData data;

	/**
	 * The map view is ignored here, while Baidu's overlay draws on it.
	 */
	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** No compass is drawn. */
	public void enableCompass() {
	}

	/** Called by the map view on a tap; returns true when the tap is consumed. */
	protected boolean dispatchTap() {
		return false;
	}
}
