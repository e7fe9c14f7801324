/*
 * Shows a house's photo albums as a tab bar of radio buttons above a photo pager, for the house id
 * passed in the launching intent. Album data is read from the local estate store first, and only
 * when nothing is cached is it fetched remotely, saved to the store and then drawn on the UI
 * thread. updateView builds one tab per album, records in albumIndex which tab id belongs to which
 * album position, and hands the albums to a HousePhotoViewContainer. After that, every tab change
 * flows through onCheckedChanged into the container's albumSelected.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.app.ProgressDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.HousePhoto;
import com.dorrero.FangMengTong.Domain.PhotoAlbum;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePhotoActivity extends IDLActivity implements RadioGroup.OnCheckedChangeListener {
    private FrameLayout container;
    private RadioGroup radioGroup;

    private List<PhotoAlbum> albumList;
    /**
     * Maps each tab RadioButton's view id, the hashCode of its album's category code, to that
     * album's position in albumList; filled by updateView and read by onCheckedChanged.
     */
    private Map<Integer,Integer> albumIndex;

    /**
     * Stays null until updateView has run with at least one album.
     */
    private HousePhotoViewContainer photoContainer;

    /**
     * getDimension returns pixels already converted from the dimension resource; the value is
     * truncated to int when used as the tab height.
     */
    private float heightPx;

    @Override
    protected int getLayoutResId() {
        return R.layout.house_photo_activity;
    }

    @Override
    protected void postOnCreate() {
        container=(FrameLayout)findViewById(R.id.container);
        radioGroup =(RadioGroup)findViewById(R.id.tabBar);

        albumList=new ArrayList<PhotoAlbum>();
        albumIndex=new HashMap<Integer,Integer>();
        radioGroup.setOnCheckedChangeListener(this);
        // back按钮
        ImageButton back = (ImageButton) (this.container).findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        heightPx=getResources().getDimension(R.dimen.house_photo_tab_item_height_dip);

        // The intent must carry extras containing "houseId", otherwise getExtras() or the lookup
        // fails here.
        String houseId = getIntent().getExtras().getString("houseId");
        showHousePhotoAlbum(houseId);
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids not found in albumIndex are ignored; for a tab built in updateView this
        // yields its album position, e.g. the third tab gives 2.
        Integer i=albumIndex.get(checkedId);
        if(i!=null){
            photoContainer.albumSelected(i);
        }
    }

    private void showHousePhotoAlbum(final String houseId){

        // The dialog is dismissed either in updateView, on both of its branches, or in onFail.
        final ProgressDialog progressDialog=ProgressDialogUtil.show(this,null,"loading...");

        // 先从数据库中读取楼盘相册
        HousePhoto housePhoto = EstateLocalStore.getInstance().queryHousePhoto(houseId);

        if(housePhoto==null){
            // 远程调用接口加载楼盘相册
            ApiInvoker.getInstance().loadHousePhoto(houseId, new BaseApiCallback(this) {

                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {

                    if(apiResponse.isSuccess()){
                        // The "items" album maps are turned back into one JSON string so a fresh
                        // response is cached and parsed by the same path as a cached record.
                        List<Map<String,Object>> datas = (List<Map<String,Object>>)apiResponse.getBizDataMap().get("items");
                        final HousePhoto housePhoto=new HousePhoto();
                        housePhoto.setAlbumJson(PhotoAlbum.toJsonString(datas));
                        housePhoto.setHouseId(houseId);
                        housePhoto.setCreateTimeCurrentDate();
                        // 写入到相册数据库中
                        EstateLocalStore.getInstance().insertHousePhoto(housePhoto);

                        // Views may only be changed on the UI thread, so updateView is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView(housePhoto ,progressDialog);
                            }
                        });
                    }

                }

                @Override
                public void onComplete(int statusCode) {
                }

                @Override
                public void onFail(int statusCode, Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    // 显示错误信息
                    super.onFail(statusCode,ex);
                }
            });
        }
        else{
            // A cached record skips the network entirely, so the albums shown are the ones stored
            // at insert time.
            updateView(housePhoto,progressDialog);
        }

    }


    private void updateView(HousePhoto housePhoto ,ProgressDialog progressDialog){

        // A null or empty parse result takes the else branch, which shows a toast instead of
        // building tabs.
        List<PhotoAlbum> albums= PhotoAlbum.photoAlbumFromString(housePhoto.getAlbumJson());

        if(albums!=null && !albums.isEmpty()){

            //在此动态添加 RadioButton
            DisplayMetrics dm = getResources().getDisplayMetrics();

            int len=albums.size();
            int index=0;
            for(PhotoAlbum p : albums){
                RadioButton item=(RadioButton)LayoutInflater.from(this).inflate(R.layout.house_photo_tab,null);
                // Each tab gets an equal share of the screen width by integer division; e.g. 1080
                // px across 7 albums gives 154 px each, leaving 2 px unused.
                ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(dm.widthPixels/len ,(int)heightPx);
                // The same hashCode is computed again below to check the first tab; if two codes
                // share a hash, both buttons get that id and the later album's index replaces the
                // earlier one in albumIndex.
                int id=p.getCategory().getCode().hashCode();
                item.setId(id);
                item.setText(p.getCategory().getName());
                radioGroup.addView(item, params);
                albumList.add(p);
                albumIndex.put(id,index++);
            }
            progressDialog.dismiss();
            // The container must exist before check() below, because checking a tab fires
            // onCheckedChanged, which calls photoContainer.albumSelected.
            photoContainer=new HousePhotoViewContainer(container,albumList,this,radioGroup);
            photoContainer.createView();

            // Checking the first tab routes through onCheckedChanged to albumSelected(0).
            radioGroup.check(albums.get(0).getCategory().getCode().hashCode());

        }else{
            progressDialog.dismiss();
            Toast.makeText(this,"该楼盘无相册",Toast.LENGTH_LONG).show();
        }
    }
}
