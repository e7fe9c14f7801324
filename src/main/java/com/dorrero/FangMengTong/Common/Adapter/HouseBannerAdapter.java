/*
 * Shows a house's photos as banner pages. It reads the photo album from the local estate store
 * first and downloads it only when nothing is stored. A fresh download is saved to the store with
 * the house id and a creation time. Both paths then reach buildPages, which takes the first album
 * that has photos and gives initViews one banner per photo URL. When the album JSON is empty, no
 * album has photos or the request fails, hide removes the loading bar instead.
 */
package com.dorrero.FangMengTong.Common.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Banner;
import com.dorrero.FangMengTong.Domain.HousePhoto;
import com.dorrero.FangMengTong.Domain.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseBannerAdapter extends BannerPagerAdapter{

  /**
   * Kept so the asynchronous callback can stamp the downloaded record with its house id.
   */
  private String mhouseId;

  public HouseBannerAdapter(Activity context, BannerPagerAdapterListener bannerPagerAdapterListener,
                            String houseId, ProgressBar loading) {
    super(context, bannerPagerAdapterListener, loading);
    mhouseId = houseId;

    // The lookup and any page building start during construction, before the caller has the
    // adapter back.
    final HousePhoto housePhoto = EstateLocalStore.getInstance().queryHousePhoto(houseId);
    if(housePhoto == null){
      ApiInvoker.getInstance().loadHousePhoto(houseId, new BaseApiCallback(context) {
        @Override
        public void onSucceed(int statusCode, ApiResponse response) {

          // A reply that is not a success neither builds pages nor hides the loading bar.
          if(response.isSuccess()){

            List<Map<String, Object>> items = (List<Map<String, Object>>) response.getBizDataMap().get("items");

            HousePhoto housePhoto = new HousePhoto();
            housePhoto.setAlbumJson(PhotoAlbum.toJsonString(items));
            housePhoto.setHouseId(mhouseId);
            housePhoto.setCreateTimeCurrentDate();
            EstateLocalStore.getInstance().insertHousePhoto(housePhoto);

            // 下载成功
            buildPages(housePhoto);
          }

        }

        @Override
        public void onFail(int statusCode, Exception ex) {
          hide();
        }
      });
    }else{
      // 本地已有
      buildPages(housePhoto);
    }

  }

  /**
   * It can run from the API failure callback, so the change is posted to the UI thread; loading
   * must be non-null here because it is dereferenced.
   */
  private void hide(){
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loading.getVisibility() != View.GONE) {
          loading.setVisibility(View.GONE);
        }
      }
    });
  }

  private void buildPages(HousePhoto housePhoto){
    if(housePhoto.getAlbumJson() == null || housePhoto.getAlbumJson().length() ==0){
      hide();
      return;
    }

    List<PhotoAlbum> photoAlbumList = PhotoAlbum.photoAlbumFromString(housePhoto.getAlbumJson());
    List<String> photoUrlList = null;
    // Stops at the first album with a non-empty list; e.g. albums with 0, 3 and 5 photos yield the
    // second album's 3 photos. If none qualifies, the last album's empty or null list remains and
    // the check below hides.
    for(PhotoAlbum photoAlbum : photoAlbumList){
      photoUrlList = photoAlbum.getPhotos();
      if(photoUrlList != null && photoUrlList.size() > 0){
        break;
      }
    }

    if(photoUrlList == null || photoUrlList.size() == 0){
      hide();
      return;
    }

    List<Banner> bannerList = new ArrayList<>();
    for(String photoUrl : photoUrlList){
      Banner banner = new Banner();
      banner.setImageUrl(photoUrl);
      // With no click URL, taps still reach the listener, but the banner carries only the image
      // URL.
      banner.setClickUrl(null);
      bannerList.add(banner);
    }
    initViews(bannerList);

  }
}
