/*
 * Stand-in for the Baidu Maps SDK's BMapManager: no map engine is started; init accepts any
 * non-empty key and never calls the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return key != null && key.length() > 0;
	}

	public void destroy() {
	}
}
