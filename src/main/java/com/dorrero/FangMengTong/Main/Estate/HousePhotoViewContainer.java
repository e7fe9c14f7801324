package com.dorrero.FangMengTong.Main.Estate;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.PhotoAlbum;
import com.dorrero.FangMengTong.Main.Estate.Adapter.HouseViewPagerAdapter;
import com.dorrero.FangMengTong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens every album into one ViewPager page list. A page maps to its album through cumulative
 * photo counts, and the tab tips and radio buttons follow that album.
 */
public class HousePhotoViewContainer implements ViewPager.OnPageChangeListener {

    /**
     * Stays -1 until setInitTip sets it to 0.
     */
    private int currentAlbumIndex = -1;
    private int totalCount = 0;
    private TextView pageText;
    private LinearLayout pageTipLayout;
    private ViewPager viewPager;
    private List<Integer> photoCountList = new ArrayList<Integer>();
    private List<String> photoUrlList = new ArrayList<String>();
    private View container;

    private List<PhotoAlbum> albumList;
    private Activity activity;
    private RadioGroup radioGroup;

    public HousePhotoViewContainer(View container, List<PhotoAlbum> albumList, Activity activity, RadioGroup radioGroup){
        this.container = container;
        this.albumList=albumList;
        this.activity=activity;
        this.radioGroup=radioGroup;
        init();
    }

    /**
     * Keeps one count per album, 0 for an album without photos, so indexes line up with albumList
     * and the radio buttons. For example, albums of 3, 0 and 5 photos give counts [3,0,5],
     * totalCount 8 and 8 URLs.
     */
    private void init() {
        int sum = 0 ;
        if(albumList != null) {
            for(int i=0 ; i<albumList.size();i++) {
                int len = 0;
                if(albumList.get(i).getPhotos() != null) {
                    len = albumList.get(i).getPhotos().size();
                    photoUrlList.addAll(albumList.get(i).getPhotos());
                }
                photoCountList.add(len);
                sum += len ;
            }
        }
        totalCount = sum;
    }

    public View createView() {
        if(albumList == null) {
            return container;
        }

        pageText = (TextView)container.findViewById(R.id.pageText);
        pageTipLayout = (LinearLayout)container.findViewById(R.id.pageTipLayout);

        viewPager = (ViewPager) container.findViewById(R.id.house_type_view_pager);
        HouseViewPagerAdapter adapter = new HouseViewPagerAdapter(activity);
        adapter.setImageUrls(photoUrlList);
        adapter.setHeightRatio(2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        viewPager.setEnabled(true);

        int len=albumList.size();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        float heightPx=activity.getResources().getDimension(R.dimen.house_photo_tab_tip_height_dip);
        // One tip per album, with the same width share as the tabs, so tip i sits under tab i.
        for(int i = 0; i <albumList.size(); i++){
            PhotoAlbum albumItem =albumList.get(i);
            TextView item=(TextView)LayoutInflater.from(activity).inflate(R.layout.house_photo_tab_tip, null);
            // The "_tip" suffix gives the tip an id different from its album's tab id.
            item.setId((albumItem.getCategory().getCode()+"_tip").hashCode());
            ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(dm.widthPixels / len ,(int)heightPx);
            item.setLayoutParams(params);
            pageTipLayout.addView(item);
        }
        
        pageTipLayout.requestLayout();
        setInitTip();

        return container;
    }
    
    
    /**
     * This method will be invoked when the current page is scrolled, either as a part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param currentPage Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int currentPage) {
        // 设置当前的相册索引
        currentAlbumIndex = getCurrentAlbumIndex(currentPage + 1);
        // Pages are 0-based and the text is 1-based. With counts [3,0,5], page 4 is photo 5 in
        // album 2, shown as "5/8" and "name  2/5" (4 - 3 + 1). Checking the radio button below
        // re-enters albumSelected, which does nothing because currentAlbumIndex already matches.
        pageText.setText((currentPage + 1) + "/" + totalCount);
        // 修改 PageTip
        for(int i = 0 ; i < pageTipLayout.getChildCount() ; i++) {
            TextView tv = (TextView)pageTipLayout.getChildAt(i);
            // Only the current album's tip shows text; the other tips are blanked.
            if(i == currentAlbumIndex) {
                String text = albumList.get(currentAlbumIndex).getCategory().getName() + "  " + (currentPage  - getCountInTotal(currentAlbumIndex) + 1) + "/" +
                        String.valueOf(photoCountList.get(currentAlbumIndex));
                tv.setText(text);
            }
            else{
                tv.setText("");
            }
        }
        // 设置current 的 radiogroup
        ((RadioButton)radioGroup.getChildAt(currentAlbumIndex)).setChecked(true);
        
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the album holding the 1-based photoIndex. Empty albums are passed over because the
     * running sum does not grow, and 0 is returned when photoIndex exceeds totalCount.
     */
    private int getCurrentAlbumIndex(int photoIndex) {
        int sum = 0 ;
        for(int i = 0 ; i < photoCountList.size() ; i++) {
            sum+=photoCountList.get(i);
            if(photoIndex <= sum) {
                return i ;
            }
        }
        return 0;
    }


    /**
     * Number of pages before the given album, which is also that album's first page index; with
     * [3,0,5], album 2 starts at page 3.
     */
    private int getCountInTotal(int albumIndex) {
        int sum = 0 ;
        for(int i = 0 ; i < photoCountList.size() && i< albumIndex ; i++) {
            sum += photoCountList.get(i);
        }
        return sum;
    }


    public void albumSelected(int albumIndex) {
        // When the tab change came from swiping, onPageSelected has already set this index, so the
        // pager is not pulled back to the album's first photo.
        if(currentAlbumIndex != albumIndex) {
            // An empty album has no page of its own: with [3,0,5], selecting album 1 lands on page
            // 3, which belongs to album 2.
            int currentPageIndex = getCountInTotal(albumIndex);
            viewPager.setCurrentItem(currentPageIndex);
        }
    }


    /**
     * Needs at least one album, which updateView ensures. Setting the index to 0 keeps the first
     * tab check from moving the pager.
     */
    private void setInitTip() {
        pageText.setText("1/" + totalCount);
        TextView tv = (TextView)pageTipLayout.getChildAt(0);
        tv.setText(albumList.get(0).getCategory().getName()+"  " + "1/" + String.valueOf(photoCountList.get(0)));
        currentAlbumIndex = 0;

    }
}
