/*
 * Lists the house types of the house whose id arrives in the launching intent, in a
 * pull-to-refresh XListView backed by HouseTypeListAdapter and HouseTypeDataSource. On first show
 * it uses the house types cached in the local estate store and goes to the network only when none
 * are cached, while a pull refresh always reloads remotely. The isLoading flag keeps remote loads
 * from overlapping: it is set before a request and cleared in both the success and failure
 * callbacks. Tapping a row serializes that HouseType to JSON and opens HouseTypeDetailActivity
 * with it.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.HouseType;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Adapter.HouseTypeListAdapter;
import com.dorrero.FangMengTong.Main.Estate.DataSource.HouseTypeDataSource;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class HouseTypeActivity extends IDLActivity implements
        AdapterView.OnItemClickListener ,XListView.IXListViewListener{

    private XListView mListView;

    private HouseTypeListAdapter houseTypeListAdapter;
    private HouseTypeDataSource houseTypeDataSource;

    /**
     * True only while a remote request is outstanding; both loaders return without doing anything
     * while it is set.
     */
    private boolean isLoading = false;
    private String houseId;

    @Override
    protected int getLayoutResId() {
        return R.layout.house_type_list;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (XListView) findViewById(R.id.houseTypeListView);

        houseTypeListAdapter = new HouseTypeListAdapter(this);
        houseTypeDataSource = new HouseTypeDataSource();
        houseTypeListAdapter.setDataSource(houseTypeDataSource);
        
        mListView.setAdapter(houseTypeListAdapter);
        // Pull-load starts enabled but is switched off after every load path, and onLoadMore does
        // nothing.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        houseId = getIntent().getExtras().getString("houseId");
        loadWhenViewFirstShow() ;
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }
    

    /**
     * Ends the list's refresh and load-more indicators and sets the refresh-time label; called
     * after every remote load, on success or failure.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    private void loadWhenViewFirstShow() {
        if(!isLoading) {
            final List<HouseType> houseTypes = EstateLocalStore.getInstance().queryAllHouseType(houseId);
            // A null list and an empty list both count as no cache.
            if(houseTypes == null || houseTypes.size() == 0) {
                loadRemotAllData();
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        houseTypeDataSource.setDataList(houseTypes);
                        // Cached data is shown as a complete list, so load-more is turned off;
                        // pull refresh stays available for a remote reload.
                        mListView.setPullLoadEnable(false);
                        houseTypeListAdapter.notifyDataSetChanged();
                    }
                });
                isLoading = false ;
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The code treats list position 0 as a non-data row, so positions shift down by one; e.g.
        // position 3 opens the item at index 2, while position 0 or anything past the end is
        // ignored.
        final int realPos = position - 1;
        FmtLog.debug("position:" + position + ",id=" + id);
        if (realPos >= 0 && realPos < this.houseTypeDataSource.getDataList().size()) {
            HouseType itemData = this.houseTypeDataSource.getDataList().get(realPos);
            FmtLog.debug("clicked:" + itemData);

            Bundle bundle =new Bundle();
            // The whole item travels as JSON under "houseType", the key HouseTypeDetailActivity
            // reads back with JsonUtil.deSerialize.
            bundle.putString("houseType", JsonUtil.writeValueAsString(itemData));
            this.gotoActivity( HouseTypeDetailActivity.class, bundle);
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh ignores the cache, and is dropped if a request is already outstanding.
        loadRemotAllData();
    }

    /**
     * Left empty because the whole list arrives in one request.
     */
    @Override
    public void onLoadMore() {
       
    }
    
    
    /**
     * Fetches every house type for houseId, caches each one, and replaces the shown list with the
     * result.
     */
    void loadRemotAllData(){
        if(!isLoading){
            isLoading = true;
            // 远程调用接口加载户型列表
            ApiInvoker.getInstance().loadHouseTypeList(houseId, new BaseApiCallback(this) {

                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    // Cleared as soon as the response arrives so a later refresh can start a new
                    // request.
                    isLoading = false;

                    List<Map<String,Object>> datas = (List<Map<String,Object>>)apiResponse.getBizDataMap().get("items");

                    // 遍历ArrayList
                    final List<HouseType> dataList = new ArrayList<HouseType>() ;
                    // A null or empty items list skips caching and the refresh event, and the UI
                    // step below then leaves the shown list empty.
                    if(datas != null && !datas.isEmpty()){
                        for(int i = 0 ; i< datas.size() ; i++) {
                            // Each item is built from its map and tied to this activity's houseId.
                            HouseType item = HouseType.detailFromMap(datas.get(i), houseId);
                            dataList.add(item);
                            // 先删除
                            EstateLocalStore.getInstance().delHouseType(item.getHouseTypeId());
                            // 再插入只做缓存用
                            EstateLocalStore.getInstance().insertHouseType(item);
                        }
                        // Fired once after the whole batch is cached, and only when the response
                        // had at least one item.
                        FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshHouseTypeList);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The data source's own list is cleared and refilled in place, not
                            // swapped for a new list.
                            houseTypeDataSource.getDataList().clear();
                            houseTypeDataSource.getDataList().addAll(dataList);
                            houseTypeListAdapter.notifyDataSetChanged();
                            mListView.setPullLoadEnable(false);
                            onLoad();
                        }
                    });
                }

                @Override
                public void onFail(int statusCode, Exception ex) {
                    super.onFail(statusCode, ex);
                    // Reset after the failure is handled so a later pull refresh can retry.
                    isLoading = false ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setPullLoadEnable(false);
                            onLoad();
                        }
                    });
                }
            });
        }
    }
    
    
}
