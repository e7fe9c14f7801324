/*
 * Base pager adapter that turns a list of Banner records into one inflated image page per banner
 * and serves those pages to a ViewPager. Subclasses fetch banners and pass them to initViews,
 * which builds the pages on the UI thread, swaps them into the shared pagerViews list, refreshes
 * the pager and then calls the listener's onLoad. Taps on a page go to the listener along with
 * that page's banner. The ViewPager callbacks below only read pagerViews, so the page count stays
 * zero until a build yields at least one page.
 */
package com.dorrero.FangMengTong.Common.Adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorrero.FangMengTong.Domain.Banner;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位adapter
 */
public abstract class BannerPagerAdapter extends PagerAdapter{

	protected Activity context;
	protected List<View> pagerViews;
	protected ProgressBar loading;
	private BannerPagerAdapterListener bannerPagerAdapterListener;

	public BannerPagerAdapter(Activity context, BannerPagerAdapterListener bannerPagerAdapterListener, ProgressBar loading) {
		this.context = context;
		this.pagerViews = new ArrayList<>();
		this.bannerPagerAdapterListener = bannerPagerAdapterListener;
		this.loading = loading;
	}

	/**
	 * Banners without an image URL get no page, though their unused view still gets a click
	 * listener; e.g. three banners of which only one has a non-empty URL give a single page.
	 */
	protected void initViews(final List<Banner> list) {
		// Inflating views and changing adapter data belong on the UI thread, and the subclasses
		// here call this from API callbacks.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = LayoutInflater.from(context);
				List<View> rest = new ArrayList<>();
				for (final Banner data : list) {
					View view = inflater.inflate(R.layout.banner_pager_imageview, null);
					assert view != null;
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

					String url = data.getImageUrl();
					if ( url != null && url.length() > 0 ){
						// Every task gets the same loading bar, which is null for
						// WelcomeBannerAdapter.
						LoadIconTask task = new LoadIconTask(context, data.getImageUrl(), imageView, loading);
						task.execute(url);

						rest.add(view);
					}

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(bannerPagerAdapterListener != null){
								bannerPagerAdapterListener.imageOnClick(data);
							}
						}
					});

				}
				// If no banner yields a page, the old pages stay, the pager is not notified and
				// onLoad is not called.
				if( ! rest.isEmpty() ){
					pagerViews.clear();
					pagerViews.addAll(rest);
					notifyDataSetChanged();

					if(bannerPagerAdapterListener != null){
						bannerPagerAdapterListener.onLoad();
					}
				}
			}
		});
	}

	@Override
	public int getCount() {
		return pagerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Pages are inflated ahead of time, so the same View object is added here, returned as the
		// item key and compared in isViewFromObject.
		View view = pagerViews.get(position);
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		ViewPager vp = (ViewPager) container;
		vp.removeView(pagerViews.get(position));

	}

	/**
	 * Both callbacks run on the UI thread: onLoad after new pages are installed, and imageOnClick
	 * with the tapped page's banner.
	 */
	public interface BannerPagerAdapterListener {
		public void onLoad();
		public void imageOnClick(Banner banner);
	}


}
