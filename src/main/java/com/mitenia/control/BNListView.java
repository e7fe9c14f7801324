/*
 * A vertical-or-horizontal LinearLayout that holds a header view of fixed height, the value
 * DensityUtil.dip2px gives for 40, and keeps that header hidden above its top edge. After each
 * layout pass in which the bounds changed, it gives the header a negative top margin equal to that
 * height. setHeaderView must run before the first layout, since onLayout reads the header's layout
 * params.
 */
package com.mitenia.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitenia.util.DensityUtil;

public class BNListView extends LinearLayout {
    private int headerViewHeightPx ;
    private View headerView ;
    private View footerView ;

    private ListView listView ;

    public BNListView(Context context, AttributeSet attrs) {
        super(context, attrs) ;

        // Computed once, so the header's height and its negative margin stay equal.
        headerViewHeightPx = DensityUtil.dip2px(context, 40) ;
    }

    public void setHeaderView(int resource) {
        headerView = LayoutInflater.from(getContext()).inflate(resource, null) ;
        assert headerView != null ;

        // MarginLayoutParams is needed because onLayout casts the header's params to it to set
        // topMargin.
        ViewGroup.MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerViewHeightPx) ;
        this.addView(headerView, layoutParams) ;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // 将头部视图向上移出可见区域
            MarginLayoutParams layoutParams = (MarginLayoutParams) headerView.getLayoutParams();
            assert layoutParams != null ;
            // With a height of 120 px the margin becomes -120, so the header's bottom edge meets
            // this layout's top.
            layoutParams.topMargin = -headerViewHeightPx ;
            headerView.setLayoutParams(layoutParams);
        }
    }
}
