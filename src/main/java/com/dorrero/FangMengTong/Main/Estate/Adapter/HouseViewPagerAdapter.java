/*
 * Builds every page view up front. setImageUrls inflates one layout per URL, starts an async icon
 * load into its image view and stores the view in the inherited pagerViews list. instantiateItem
 * then sets each image's height from the screen width when the page is attached. setHeightRatio
 * must therefore be called before pages are instantiated, since heightRatio is read at that point.
 */
package com.dorrero.FangMengTong.Main.Estate.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrero.FangMengTong.Common.Adapter.BannerPagerAdapter;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;

import java.util.Collections;
import java.util.List;

/**
 * House photo pager: one page per image URL, each loaded with LoadIconTask. The image area is as
 * high as the screen width divided by the height ratio.
 */
public class HouseViewPagerAdapter extends BannerPagerAdapter {

    private float heightRatio;

    public HouseViewPagerAdapter(Activity context) {
        super(context, null, null);
    }

    /**
     * A pager with the single page of url.
     */
    public HouseViewPagerAdapter(Activity context, String url) {
        this(context);
        setImageUrls(Collections.singletonList(url));
    }

    /**
     * Replaces the pages; must run on the UI thread.
     */
    public void setImageUrls(List<String> imageUrls) {
        pagerViews.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String url : imageUrls) {
            View view = inflater.inflate(R.layout.house_type_image_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.zoom_image_view);
            // The load finishes later, so a page can be shown before its image arrives.
            new LoadIconTask(context, url, imageView, null).execute(url);
            pagerViews.add(view);
        }
        // Without this call the pager keeps the old page count after the list is replaced.
        notifyDataSetChanged();
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) super.instantiateItem(container, position);
        // For example a 1080 px wide screen and ratio 2 give a 540 px high image.
        view.findViewById(R.id.zoom_image_view).getLayoutParams().height =
                (int) (context.getResources().getDisplayMetrics().widthPixels / heightRatio);
        return view;
    }
}
