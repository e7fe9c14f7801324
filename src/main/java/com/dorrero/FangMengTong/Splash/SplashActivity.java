/*
 * Decides what the launch screen does. If the QR URL prefix parameter is already cached it
 * proceeds immediately; otherwise it first asks the API for the latest version and stores the
 * returned server parameters. On the first launch of each app version it shows a swipeable intro
 * pager. On later launches it waits one second and starts the app. Starting asks for a city when
 * none is saved in Session, then opens WelcomeActivity and finishes this screen.
 */
package com.dorrero.FangMengTong.Splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLActivity;

import java.util.List;
import java.util.Map;

public class SplashActivity extends IDLActivity implements
		SplashPagerAdapter.SplashPagerAdapterListener,
		CitySelectorWindow.CitySelectorWindowListener {
	public static final String SPLASH_SHOWN_PREFERENCE = "splash_has_shown_prefer";
	public static final String SPLASH_SHOWN_KEY = "splash_has_shown_key";

	protected int getLayoutResId() {
		return R.layout.splash;
	}

	protected void preOnCreate() {
		this.hideTitlebar();
	}

	protected void postOnCreate() {
		this.checkUpdateAndParams();
	}

	private void checkUpdateAndParams() {
		String value = FmtApplication.getInstance().getParam(
				Param.QRURLPREFIX.getCode());
		// A non-null QR URL prefix is taken as the sign that the server parameters are already
		// cached.
		boolean paramHasLoaded = (value != null);
		if (paramHasLoaded) {
			this.dispatchSplash();
		} else {
			ApiInvoker.getInstance().loadLatestVersion(
					new BaseApiCallback(this) {
						@Override
						public void onComplete(int statusCode) {
							FmtLog.debug("loadLatestVersion complete");

							// dispatchSplash touches views and creates a Handler, so it is posted
							// to the UI thread rather than run on the callback's thread.
							SplashActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SplashActivity.this.dispatchSplash();
								}
							});
						}

						@Override
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							FmtLog.debug("loadLatestVersion success");

							if (apiResponse.isSuccess()) {
								// Parameters are read from bizData "ext" then "param". A missing
								// "ext" leaves the cached parameters unchanged.
								Map<String, ?> extData = (Map<String, ?>) apiResponse
										.getBizDataMap().get("ext");
								if (extData != null) {
									List<Object> params = (List<Object>) extData
											.get("param");
									FmtApplication.getInstance().setParams(
											params);
								}
							}
						}

					});
		}

	}

	private void dispatchSplash() {
		if (!this.splashHasShown()) {
			// The flag is saved before the pager is shown, so leaving partway through still counts
			// as having seen it.
			this.setSplashShown();

			ViewPager viewPager = (ViewPager) findViewById(R.id.viewPaper);
			SplashPagerAdapter adapter = new SplashPagerAdapter(this, this);
			viewPager.setAdapter(adapter);
			// The adapter is both the pager's content and its page-change listener.
			viewPager.setOnPageChangeListener(adapter);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					SplashActivity.this.startExperience();
				}
			};

			Handler handler = new Handler();
			// The delay keeps the splash image on screen for one second before moving on.
			handler.postDelayed(task, 1000);
		}
	}

	public void startExperience() {
		// With no city saved, selection goes through the popup, and navigation continues in
		// onCitySelected.
		City defaultCity = Session.getInstance().getCity();
		if (defaultCity == null) {
			CitySelectorWindow citySelectorWindow = new CitySelectorWindow();
			citySelectorWindow.setCitySelectorWindowListener(this);
			citySelectorWindow.show(this);
		} else {
			this.gotoActivity(WelcomeActivity.class);
			// The isFinishing check avoids a second finish when the activity is already closing.
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}

	private boolean splashHasShown() {
		SharedPreferences prefer = FmtApplication.getInstance()
				.getSharedPreferences(SPLASH_SHOWN_PREFERENCE,
						Context.MODE_PRIVATE);
		return prefer.getBoolean(this.getSplashShownKey(), Boolean.FALSE);
	}

	private void setSplashShown() {
		SharedPreferences prefer = FmtApplication.getInstance()
				.getSharedPreferences(SPLASH_SHOWN_PREFERENCE,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(this.getSplashShownKey(), Boolean.TRUE);
		editor.commit();
	}

	private String getSplashShownKey() {
		// The app version is appended to the key, so each new version gets a fresh flag and shows
		// the intro pager again.
		return SPLASH_SHOWN_KEY + FmtApplication.getInstance().getAppVersion();
	}

	@Override
	public void onCitySelected(CitySelectorWindow window, City city) {
		// The pager is hidden before the popup closes, then the city is saved so later getCity
		// calls skip the selector.
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPaper);
		viewPager.setVisibility(View.GONE);

		window.dismiss();

		Session.getInstance().setCity(city);
		this.gotoActivity(WelcomeActivity.class);
		if (!this.isFinishing()) {
			this.finish();
		}
	}
}
