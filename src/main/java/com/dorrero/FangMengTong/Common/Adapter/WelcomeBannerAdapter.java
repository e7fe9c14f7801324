/*
 * Requests the welcome banners from the API when created and again on each reload call, then
 * passes the parsed banners to initViews. A missing or empty items list, or a null parse result,
 * leaves the current pages untouched. Failures are only logged. No loading bar is given, so the
 * base adapter's image tasks receive null.
 */
package com.dorrero.FangMengTong.Common.Adapter;

import android.app.Activity;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Banner;
import com.dorrero.FangMengTong.Util.FmtLog;

import java.util.List;
import java.util.Map;

public class WelcomeBannerAdapter extends BannerPagerAdapter{

	public WelcomeBannerAdapter(Activity context, BannerPagerAdapterListener bannerPagerAdapterListener) {
		super(context, bannerPagerAdapterListener, null);
		reload();
	}

	public void reload(){

		ApiInvoker.getInstance().getBanner(new BaseApiCallback(context) {
			@Override
			public void onSucceed(int statusCode, ApiResponse response) {

				List<Map<String, Object>> bannerDatas = (List<Map<String,Object>>)response.getBizDataMap().get("items");

				if ( bannerDatas == null || bannerDatas.isEmpty() ) return;
				List<Banner> banners = Banner.fromListMap(bannerDatas);
				if ( banners == null ) return;
				initViews(banners);

			}

			@Override
			public void onFail(int statusCode, Exception ex) {
				FmtLog.debug("statusCode=" + statusCode + ",ex=" + ex.getMessage());
			}
		});

	}

}
