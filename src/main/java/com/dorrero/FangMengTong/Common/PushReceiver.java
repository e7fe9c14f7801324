/*
 * Turns the push service's broadcasts into app actions. A successful bind result is parsed from
 * its UTF-8 JSON content and published on the app's KVO bus. A notification click is routed by its
 * type to the matching section's note handler. Nothing is kept between broadcasts; each intent is
 * handled on its own.
 */
package com.dorrero.FangMengTong.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomerNoteHandler;
import com.dorrero.FangMengTong.Main.Estate.EstateNoteHandler;
import com.dorrero.FangMengTong.Main.Mine.MineNoteHandler;
import com.dorrero.FangMengTong.Main.Recent.RecentNoteHandler;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 推送消息接收
 * A bind result of the push service fires KVOBaiduPushBin with (appid, userId, channelId), which
 * WelcomeActivity sends on as the push token. A click on a notification opens the screen of its
 * custom content {"type":"recent|estate|customer|mine","id":..}.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            // Only a bind whose error_msg extra is 0 counts; a missing extra reads as -1 and is
            // ignored.
            if ("method_bind".equals(intent.getStringExtra("method")) && intent.getIntExtra("error_msg", -1) == 0) {
                Map<String, ?> content = JsonUtil.deSerializeMap(new String(intent.getByteArrayExtra("content"), Charset.forName("utf-8")));
                // The three ids sit one level down in the reply, under response_params.
                Map<String, ?> params = (Map<String, ?>) content.get("response_params");
                FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOBaiduPushBin,
                        params.get("appid"), params.get("user_id"), params.get("channel_id"));
            }
        } else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            Map<String, ?> content = JsonUtil.deSerializeMap(intent.getStringExtra("custom_content"));
            // type and id are cast to String, so they must arrive as JSON strings. An unknown type
            // matches no branch below, and nothing opens.
            String type = (String) content.get("type");
            String id = (String) content.get("id");
            if ("recent".equals(type)) {
                RecentNoteHandler.refreshDataGoDetail(context, id);
            } else if ("estate".equals(type)) {
                EstateNoteHandler.refreshDataGoDetail(context, id);
            } else if ("customer".equals(type)) {
                CustomerNoteHandler.refreshDataGoDetail(context, id);
            } else if ("mine".equals(type)) {
                MineNoteHandler.refreshDataGoDetail(context, id);
            }
        }
    }
}
