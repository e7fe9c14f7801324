/*
 * Stand-in for ShareSDK's OnekeyShare dialog: no dialog opens and nothing is sent. It keeps what it
 * was given; show logs it, keeps this instance as the last one shown (getLastShown, for tests) and
 * reports a completed share to the callback: onComplete(a Platform, Platform.ACTION_SHARE, a copy of
 * the content with keys notificationIcon, notificationTitle, title, text, url, imageUrl).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static OnekeyShare lastShown;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * This only stores the icon and title, while ShareSDK's OnekeyShare uses them for the
	 * notification it posts about the share.
	 */
	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		lastShown = this;
		Log.i("OnekeyShare", "share " + params);
		if (callback != null) {
			callback.onComplete(new Platform(), Platform.ACTION_SHARE, new HashMap<String, Object>(params));
		}
	}
}
