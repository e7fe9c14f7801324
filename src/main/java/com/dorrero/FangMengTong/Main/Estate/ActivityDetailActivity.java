/*
 * Shows the title and HTML body of one house activity in a WebView. postOnCreate reads the
 * activity from the launching intent as JSON and passes it to loadActivityDetail. That method uses
 * a copy from the local store when it has non-empty content. Otherwise it fetches the detail from
 * the API, writes it back to the store and renders it, so the next visit is served from the store.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

import java.util.Map;

public class ActivityDetailActivity extends IDLActivity {
    private WebView webView;

    @Override
    protected int getLayoutResId() {
        return R.layout.house_activity_detail;
    }

    @Override
    protected void postOnCreate() {
        webView = (WebView)findViewById(R.id.webView);

        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "activity" extra must be present, because getExtras() and the deserialized object
        // are used without null checks.
        String activityJson = getIntent().getExtras().getString("activity");
        HouseActivity activity = JsonUtil.deSerialize(activityJson, HouseActivity.class);
        loadActivityDetail(activity);
    }


    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void updateView(HouseActivity detail) {
        String template = getResources().getString(R.string.house_activity_body_template);
        // The template's format specifiers are filled in order, title first and then content.
        String data = String.format(template, detail.getActivityTitle(), detail.getActivityContent());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL means the page is loaded with no origin to resolve relative links
        // against.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    private void loadActivityDetail(final HouseActivity activity) {
        HouseActivity detail = EstateLocalStore.getInstance().queryEstateActivity(activity.getActivityId());
        // Cached content that is null or empty, such as "", counts as missing, so the detail is
        // fetched again.
        if (detail != null && detail.getActivityContent() != null && detail.getActivityContent().length() != 0) {

            updateView(detail);
        } else {
            final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
            ApiInvoker.getInstance().loadActivityDetail(activity.getActivityId(), new BaseApiCallback(this){
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        Map<String, ?> bizData = apiResponse.getBizDataMap();
                        // The house id comes from the intent's activity, not from the response.
                        final HouseActivity detailContent = HouseActivity.detailFromMap(bizData, activity.getHouseId());

                        // The store is updated before rendering, so a repeat view takes the cached
                        // branch above.
                        EstateLocalStore.getInstance().updateActivityContent(detailContent);

                        // The WebView is updated through runOnUiThread, so the view change happens
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView(detailContent);
                            }
                        });
                    }
                }

                @Override
                public void onComplete(int statusCode) {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
