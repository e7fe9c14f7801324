/*
 * Opens the detail screen for a recent item by id, trying the local store first and fetching from
 * the API only when nothing is cached. Either path ends in gotoDetail, which serializes the item
 * into the "recent" extra that RecentDetailActivity decodes.
 */
package com.dorrero.FangMengTong.Main.Recent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentDetail;
import com.dorrero.FangMengTong.Util.JsonUtil;

import java.util.Map;

public class RecentNoteHandler {

    public static void refreshDataGoDetail(final Context context, String id) {

        // A cached item opens right away; only a cache miss triggers the network call.
        Recent recent = RecentLocalStore.getInstance().loadForRecent(id);
        if (recent == null) {
            ApiInvoker.getInstance().loadRecentDetail(id, new ApiInvoker.Callback() {
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    // An unsuccessful response, like a failed call, opens nothing and shows no
                    // error.
                    if (apiResponse.isSuccess()) {
                        Map<String, ?> bizData = apiResponse.getBizDataMap();
                        Recent recent = RecentDetail.recentFromMap(bizData);
                        gotoDetail(context, recent);
                    }
                }

                @Override
                public void onComplete(int statusCode) {
                }

                @Override
                public void onFail(int statusCode, Exception ex) {
                }
            });
        } else {
            gotoDetail(context, recent);
        }
    }

    private static void gotoDetail(Context context, Recent recent) {

        Intent dynamicIntent = new Intent();
        dynamicIntent.setClass(context.getApplicationContext(),
                RecentDetailActivity.class);
        // The start goes through the application context, which has no task of its own, so
        // NEW_TASK is required for startActivity to succeed.
        dynamicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle dynamicBundle = new Bundle();
        dynamicBundle.putString("recent", JsonUtil.writeValueAsString(recent));
        // RecentDetailActivity only logs this value.
        dynamicBundle.putString("from", "note");

        dynamicIntent.putExtras(dynamicBundle);
        context.getApplicationContext().startActivity(dynamicIntent);
    }

}
