/*
 * Stand-in for ShareSDK's Platform: the share target passed to the share callbacks, and its
 * ShareParams type (no content is kept in it).
 */
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
	}
}
