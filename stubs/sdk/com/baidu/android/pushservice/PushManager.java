/*
 * Stand-in for the Baidu push SDK's PushManager: no push server is reached. startWork binds at once
 * with ids derived from the api key (the same key always gives the same ids) and delivers the bind
 * result to the app's own package as a broadcast:
 *   action  "com.baidu.android.pushservice.action.RECEIVE", package = context.getPackageName()
 *   extras  "method"    = "method_bind" (String)
 *           "error_msg" = 0 (int, 0 means success)
 *           "content"   = UTF-8 bytes of {"response_params":{"appid":"..","user_id":"..","channel_id":".."}}
 *                         (all three values are strings of digits)
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
	/**
	 * loginType is ignored here, while the Baidu startWork uses it to tell what kind of key it is
	 * given.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		UUID ids = UUID.nameUUIDFromBytes(("push:" + apiKey).getBytes(StandardCharsets.UTF_8));
		String appid = String.valueOf(ids.hashCode() & 0x7fffffff);
		String userId = String.valueOf(ids.getMostSignificantBits() >>> 1);
		String channelId = String.valueOf(ids.getLeastSignificantBits() >>> 1);
		String content = "{\"response_params\":{\"appid\":\"" + appid + "\",\"user_id\":\"" + userId
				+ "\",\"channel_id\":\"" + channelId + "\"}}";

		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}
}
