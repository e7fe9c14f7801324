/*
 * Shows the about page in a WebView whose URL is read from the application's parameter table under
 * the ABOUTME code. The title bar is hidden in preOnCreate, so the layout's own back button, which
 * finishes the activity, is the way out. The ShareSDK PlatformActionListener callbacks only write
 * share results, errors and cancellations to the debug log.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLActivity;

import java.util.HashMap;

public class AboutMeActivity extends IDLActivity implements PlatformActionListener {
    private WebView webView;
    @Override
    protected int getLayoutResId() {
        return R.layout.set_about_me;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView)findViewById(R.id.webview);

        String content = getResources().getString(R.string.aboutmeContentText);
        String.format(content);
        // UTF-8 is the default encoding for pages that declare none. JavaScript, script-opened
        // windows and zoom with built-in controls are enabled, and overview mode zooms wide pages
        // out to fit the screen width.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(FmtApplication.getInstance().getParam(Param.ABOUTME.getCode()));


    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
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
