/*
 * Shows one recent item passed in as JSON under the "recent" extra. postOnCreate decodes it, hides
 * the estate button when it has no estate id, and hands it to updateView. updateView stores the
 * item in the recent field and loads the share URL into the WebView. That stored item is the
 * shared state read by gotoEstate, share and buildShareUrl, so those only work once updateView has
 * run. share opens a one-key share dialog with the same URL and registers this activity as the
 * callback, whose listener methods only log the outcome.
 */
package com.dorrero.FangMengTong.Main.Recent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentDetail;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.EstateDetailActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.mitenia.framework.IDLActivity;

import java.util.HashMap;

public class RecentDetailActivity extends IDLActivity implements PlatformActionListener,
        ShareContentCustomizeCallback {

    private WebView webView;
    /**
     * Set only by updateView and read by gotoEstate, share and buildShareUrl; the local variable
     * of the same name in postOnCreate does not set it.
     */
    private Recent recent;
    private TextView estateName;
    private ProgressBar loading;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recent_detail;
    }

    @Override
    protected void postOnCreate() {
        webView = (WebView) findViewById(R.id.webView);
        estateName = (TextView) findViewById(R.id.estateName);
        loading = (ProgressBar) findViewById(R.id.loading);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentDetailActivity.this.finish();
            }
        });
        findViewById(R.id.estateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEstate();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // The extras must carry "recent"; "from" is only logged here, and RecentNoteHandler passes
        // "note" for it.
        Bundle bundle = this.getIntent().getExtras();
        String recentJson = bundle.getString("recent");
        String from = bundle.getString("from");
        FmtLog.debug("from = " + from);
        Recent recent = JsonUtil.deSerialize(recentJson, Recent.class);
        // A null or blank estate id means there is no estate to open, so both the button and its
        // container are hidden. Whitespace-only counts as blank here, while buildShareUrl only
        // checks for null or empty.
        if (recent.getEstateId() == null || recent.getEstateId().trim().length() == 0) {
            findViewById(R.id.estateBtn).setVisibility(View.GONE);
            findViewById(R.id.estateBtnLinear).setVisibility(View.GONE);
        }
        // Null is passed for the detail argument, which updateView never reads.
        updateView(recent, null);
    }

    /**
     * Builds a minimal Estate holding only the id and name of the stored item, and passes it as
     * JSON under "estate" to the estate detail screen.
     */
    private void gotoEstate() {
        Bundle bundle = new Bundle();
        Estate estate = new Estate();
        estate.setHouseId(recent.getEstateId());
        estate.setHouseName(recent.getEstateName());
        bundle.putString("estate", JsonUtil.writeValueAsString(estate));
        gotoActivity(EstateDetailActivity.class, bundle);
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void updateView(Recent recent, RecentDetail recentDetail) {

        // Must be assigned before loadUrl below, because buildShareUrl reads this field.
        this.recent = recent;

        estateName.setText(recent.getEstateName());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // The progress bar is shown when a page starts and hidden on finish or error, so a failed
        // load does not leave it visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loading.setVisibility(View.GONE);
            }
        });
        webView.requestFocusFromTouch();
        webView.loadUrl(buildShareUrl());
    }

    private void share() {

        // Does nothing until updateView has stored an item.
        if (recent != null) {
            OnekeyShare oks = new OnekeyShare();
            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            String url = buildShareUrl();
            // With a description, the shared text is the description, two spaces, then the URL; a
            // null or empty description leaves just the URL.
            if (recent.getDescription() != null && recent.getDescription().length() != 0) {
                String txt = recent.getDescription();
                oks.setText(txt + "  " + url);
            } else {
                oks.setText(url);
            }
            oks.setTitle(recent.getTitle());
            oks.setUrl(url);
            oks.setImageUrl(getResources().getString(R.string.image_url));
            oks.setCallback(RecentDetailActivity.this);
            oks.show(RecentDetailActivity.this);
        }

    }

    /**
     * Appends the query to the share prefix from the application params. For example, prefix P, id
     * 7, user U1 and estate E2 give P?activityId=7&userId=U1&houseid=E2. With no current user or
     * an empty estate id, the key stays but its value is blank, as in
     * P?activityId=7&userId=&houseid=.
     */
    private String buildShareUrl() {
        User user = Session.getInstance().getCurrentUser();
        StringBuffer buf = new StringBuffer(FmtApplication.getInstance().getParam(Param.SHAREURLPREFIX.getCode()));
        buf.append("?activityId=");
        buf.append(recent.getId());
        buf.append("&userId=");

        if (user != null) {
            buf.append(user.getUserId());
        }
        buf.append("&houseid=");
        String  eid = recent.getEstateId();
        if (eid != null && eid.length() != 0) {
            buf.append(recent.getEstateId());
        }

        return buf.toString();
    }

    /**
     * No per-platform changes are made to the share parameters before sending.
     */
    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        FmtLog.debug("share complete" + stringObjectHashMap);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        FmtLog.debug("share error", throwable);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        FmtLog.debug("share cancel: " + action);
    }
}
