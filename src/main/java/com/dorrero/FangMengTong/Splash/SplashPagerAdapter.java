/*
 * Builds the first-launch guide pages up front. The constructor inflates one view per entry of
 * SPLASH_IMAGES, sets its picture, and adds the view to the inherited pagerViews list, which
 * BannerPagerAdapter pages through. Only the last page keeps its start button, and a click there
 * calls the listener's startExperience. The page-change callbacks do nothing.
 */
package com.dorrero.FangMengTong.Splash;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorrero.FangMengTong.Common.Adapter.BannerPagerAdapter;
import com.dorrero.FangMengTong.R;

/**
 * The guide pages shown on first launch of a version, one per splash picture. Only the last page
 * shows the start button, which hands over to the listener.
 */
public class SplashPagerAdapter extends BannerPagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * Order here is page order. Adding an entry adds a page, and the start button moves to
	 * whichever entry is last.
	 */
	private static final int[] SPLASH_IMAGES = { R.drawable.splash1, R.drawable.splash2, R.drawable.splash3 };

	public SplashPagerAdapter(Activity context, final SplashPagerAdapterListener listener) {
		// The guide pages are local pictures, so there is no banner listener and no loading bar.
		super(context, null, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < SPLASH_IMAGES.length; i++) {
			View view = inflater.inflate(R.layout.splash_pager_imageview, null);
			((ImageView) view.findViewById(R.id.imageView)).setImageResource(SPLASH_IMAGES[i]);
			View startExperienceBtn = view.findViewById(R.id.startExperienceBtn);
			// With three images only i == 2 passes. On earlier pages the button is GONE, so it
			// takes up no space in the layout.
			if (i == SPLASH_IMAGES.length - 1) {
				startExperienceBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.startExperience();
					}
				});
			} else {
				startExperienceBtn.setVisibility(View.GONE);
			}
			pagerViews.add(view);
		}
	}

	// Paging needs no extra handling; the start button is only on the last page.
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface SplashPagerAdapterListener {
		void startExperience();
	}
}
