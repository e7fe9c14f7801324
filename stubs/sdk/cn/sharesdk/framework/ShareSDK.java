/*
 * Stand-in for ShareSDK's ShareSDK entry point: there are no share platforms to set up or release,
 * so initSDK and stopSDK do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
