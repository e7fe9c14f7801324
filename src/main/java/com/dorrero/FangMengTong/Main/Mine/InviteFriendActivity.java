/*
 * Shows an invite page in a WebView and lets the user share it through the OnekeyShare dialog.
 * postOnCreate wires the back and share buttons and loads the page whose address comes from the
 * application's INVITEPAREND parameter. share() builds the text, title, link and image, and
 * registers this activity as the platform callback. When a share completes and a user is logged
 * in, onComplete sends an access call to the API; errors and cancels are only logged.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLActivity;

import java.util.HashMap;

public class InviteFriendActivity extends IDLActivity implements PlatformActionListener, ShareContentCustomizeCallback{

	private WebView webView;

	@Override
	protected int getLayoutResId() {
		return R.layout.set_invite_friend;
	}

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}
	
	@Override
	protected void postOnCreate() {
		ImageButton back=(ImageButton)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView=(WebView)findViewById(R.id.webview);
		String s=getResources().getString(R.string.aboutmeContentText);
		String.format(s);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		WebSettings setting=webView.getSettings();
		// JavaScript is turned on so the invite page's scripts run, and scripts may also open
		// windows without a user gesture.
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true); 
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		// Overview mode starts the page zoomed out to fit the screen width, and the zoom settings
		// above let the user zoom back in.
		setting.setLoadWithOverviewMode(true);
		
		// The page address is read from the application parameters at runtime rather than from
		// resources.
		webView.loadUrl(FmtApplication.getInstance().getParam(Param.INVITEPAREND.getCode()));
		
		findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	private void share(){
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// The stored share text holds a literal backslash followed by n; the regex matches those
		// two characters and swaps in a real line break, so a value like a\nb becomes two lines.
		String text = FmtApplication.getInstance().getParam(Param.SHARECONTENT.getCode()).replaceAll("\\\\n", "\n");
		
		oks.setText(text);
		oks.setTitle(this.getResources().getString(R.string.aboutmeShareTitle));
		oks.setUrl(buildShareUrl());
		oks.setImageUrl(getResources().getString(R.string.image_url));
		// Registering this activity means onComplete, onError and onCancel below receive the
		// result for whichever platform the user picks.
		oks.setCallback(this);
		oks.show(this);
	} 
	
	private String buildShareUrl(){
		
		Session.getInstance().getCurrentUser();
		// The shared link is the same INVITEPAREND parameter that the WebView loads.
		StringBuffer buf = new StringBuffer(FmtApplication.getInstance().getParam(Param.INVITEPAREND.getCode()));
		
		return buf.toString();
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		FmtLog.debug("share complete" +  data);
		
		// Only a logged-in user triggers the API access call, and both its success and failure
		// results are ignored.
		final User user = Session.getInstance().getCurrentUser();
		if(user!=null){
			ApiInvoker.getInstance().access("2", new BaseApiCallback(InviteFriendActivity.this) {
				@Override
				public void onSucceed(int code, ApiResponse response) {
				}

				@Override
				public void onFail(int code, Exception exception) {
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		FmtLog.debug("share error", t);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		FmtLog.debug("share cancel: " + action);
	}
}
