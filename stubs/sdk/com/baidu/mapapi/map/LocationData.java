/*
 * Stand-in for the Baidu Maps SDK's LocationData: the position a MyLocationOverlay marks, in degrees,
 * with its accuracy (metres) and direction.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
