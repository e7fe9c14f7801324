/*
 * Deprecated activity that lists a city's estates with pull-to-refresh and load-more, backed by a
 * paged local estate store and the estate API. The first show and load-more first read a page from
 * EstateLocalStore, and call loadEstate only when that page is empty; every fetched estate is
 * deleted from and re-inserted into the store before it is shown. A refresh asks for estates
 * updated after the newest stored update time, then rebuilds the list from the store's page 0. The
 * isLoading flag and the city code captured per request keep overlapping loads and late replies
 * for an old city out of the list. A city change goes through the RefreshCityHouseList event,
 * which clears the list and restarts paging, and a row tap returns the estate as a result or saves
 * it to the customer.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Enums.CompareChar;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.Adapter.CityHouseListAdapter;
import com.dorrero.FangMengTong.Main.Customer.DataSource.CityHouseDataSource;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

@Deprecated
public class CityHouseListActivity extends IDLActivity implements XListView.IXListViewListener, CitySelectorWindow.CitySelectorWindowListener,
        KVO.Observer {

    /**
     * This is the local store page index. It starts at 0, loadMore increments it before querying,
     * and onRefresh and a city change reset it to 0.
     */
    private int currentPage;
    private TextView cityName;
    /**
     * Code of the city shown; each request captures it as city, and the UI steps compare against
     * it to drop late replies.
     */
    private String cityCode;
    private XListView mListView;
    /**
     * Holds the list the adapter draws; every load path changes this list and then calls
     * notifyDataSetChanged.
     */
    private CityHouseDataSource dataSource;
    private CityHouseListAdapter cityHouseListAdapter;
    /**
     * Read from the launching intent; when null, a row tap returns the estate as a result instead
     * of saving it to a customer.
     */
    private String customerId;
    /**
     * This guards against overlapping first-show and load-more requests. onRefresh sets it but
     * does not check it. A city change clears it, and a reply for a city no longer shown is
     * dropped.
     */
    private boolean isLoading = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_house_list;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityName = (TextView) findViewById(R.id.cityName);
        cityName.setText(Session.getInstance().getCity().getName());
        // Paging starts with the session's city; onCitySelected later changes only this activity's
        // cityCode and label.
        cityCode = Session.getInstance().getCity().getCode();
        mListView = (XListView) findViewById(R.id.listHouseView);

        cityHouseListAdapter = new CityHouseListAdapter(this);
        dataSource = new CityHouseDataSource();
        // The adapter reads its rows from the data source instead of holding its own list.
        cityHouseListAdapter.setDataSource(dataSource);
        // Both pull actions start enabled; after each load, pull-load is reset by comparing a
        // count with ApiInvoker.PAGE_SIZE.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setAdapter(cityHouseListAdapter);
        mListView.setOnItemClickListener(new HouseListItemClick());
        mListView.setXListViewListener(this);

        findViewById(R.id.cityName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitySelectorWindow citySelectorWindow = new CitySelectorWindow();
                citySelectorWindow.setCitySelectorWindowListener(CityHouseListActivity.this);
                citySelectorWindow.show(CityHouseListActivity.this);
            }
        });

        // A missing "customerId" extra leaves customerId null and puts the screen in picker mode.
        customerId = getIntent().getExtras().getString("customerId");

        // Registration is undone in onDestroy; the city change reaches onEvent through this event.
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshCityHouseList, this);

        loadWhenViewFirstShow();
    }

    @Override
    protected void preOnCreate() {
        // The standard title bar is hidden, because the layout has its own back button and city
        // label.
        hideTitlebar();
    }


    private void onLoad() {
        // Both indicators are stopped because this is shared by the refresh, first-show and
        // load-more paths, and any of them may be running.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    private void loadWhenViewFirstShow() {
        if (!isLoading) {
            isLoading = true;
            // The store page is read synchronously with the current page, which is 0 on first show
            // and after a city change.
            final List<Estate> estates = EstateLocalStore.getInstance().queryEstate(currentPage, cityCode);
            final String city = cityCode;
            if (estates == null || estates.size() == 0) {
                // An empty store page means nothing is cached for this city yet, so every estate
                // updated after the epoch time is requested from the server.
                ApiInvoker.getInstance().loadEstate(cityCode, "0", "1970-01-01 00:00:00", CompareChar.gt, "N", new BaseApiCallback(this) {
                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        // The flag is cleared on the callback thread before the UI step runs, so
                        // another load can start before this list is updated.
                        isLoading = false;
                        List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                        final List<Estate> list = new ArrayList<Estate>();
                        if (items != null && !items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                Estate estate = Estate.estateFromMap(items.get(i));
                                list.add(estate);
                                EstateLocalStore.getInstance().deleteEstate(estate);
                                // The store is written under the captured city, not the current
                                // cityCode, so a reply that arrives after a city change is still
                                // filed under the city it was requested for.
                                EstateLocalStore.getInstance().insertEstate(estate, city);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!city.equals(cityCode)) {
                                    return;
                                }
                                dataSource.getDataList().addAll(list);
                                // Pull-load stays on only while at least one full page is shown;
                                // for example, with PAGE_SIZE 20 and 12 rows, it is switched off.
                                if (dataSource.getDataList().size() >= ApiInvoker.PAGE_SIZE) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                                cityHouseListAdapter.notifyDataSetChanged();
                                onLoad();
                            }
                        });
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex) {
                        super.onFail(statusCode, ex);
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a failure, load-more is turned off until a later
                                // successful load turns it on again.
                                mListView.setPullLoadEnable(false);
                                onLoad();
                            }
                        });
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cached page replaces the list instead of being appended to it, unlike
                        // the network branch above.
                        dataSource.setDataList(estates);
                        if (dataSource.getDataList().size() >= ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        cityHouseListAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
                // This runs before the posted UI step, so the flag is already clear when the list
                // is filled.
                isLoading = false;
            }

        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (KVOEvents.RefreshCityHouseList.equals(event)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataSource.getDataList().clear();
                    cityHouseListAdapter.notifyDataSetChanged();
                    // The list is emptied and laid out again at once, so the old city's rows
                    // vanish before the new load.
                    mListView.requestLayout();

                    // The new city starts from its first page, without waiting for the old city's
                    // request.
                    currentPage = 0;
                    isLoading = false;
                    loadWhenViewFirstShow();
                }
            });
        }
    }

    /**
     * Lets the callbacks call getActivity() in the same way as the controller variant of this
     * screen.
     */
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRefresh() {

        // The epoch time is the fallback when the store has no time for this city, which makes the
        // refresh fetch everything.
        String maxTimeStr = "1970-01-01 00:00:00";
        // The order number is always "0" on refresh, so only the update time cuts off the query.
        final String maxOrderNum = "0";
        List<Estate> estateList = dataSource.getDataList();
        // The newest update time stored for this city is the cut-off, so the refresh asks only for
        // items updated after it.
        final String city = cityCode;
        MaxMinTime time = EstateLocalStore.getInstance().queryMaxMinEstateTime(city);
        if (time != null && time.getMaxTime() != null && time.getMaxTime().length() > 0) {
            maxTimeStr = time.getMaxTime();
        }
        isLoading = true;
        ApiInvoker.getInstance().loadEstate(cityCode, maxOrderNum, maxTimeStr,
                CompareChar.gt, "Y", new BaseApiCallback(this) {
                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        isLoading = false;
                        List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                        if (items != null && !items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                Estate estate = Estate.estateFromMap(items.get(i));
                                EstateLocalStore.getInstance().deleteEstate(estate);
                                EstateLocalStore.getInstance().insertEstate(estate, city);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The shown list is rebuilt from the store's page 0, so updated
                                // estates appear in stored order; pages loaded earlier by
                                // load-more are dropped, and paging restarts.
                                dataSource.getDataList().clear();
                                mListView.setPullLoadEnable(true);
                                currentPage = 0;
                                dataSource.getDataList().addAll(EstateLocalStore.getInstance().queryEstate(currentPage, cityCode));
                                // For example, if the store page returns a full PAGE_SIZE rows,
                                // pull-load stays on; a shorter page switches it off.
                                if (dataSource.getDataList().size() >= ApiInvoker.PAGE_SIZE) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                                cityHouseListAdapter.notifyDataSetChanged();
                                onLoad();
                            }
                        });
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex) {
                        super.onFail(statusCode, ex);
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setPullLoadEnable(false);
                                onLoad();
                            }
                        });
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // The list view's load-more gesture goes through the same guarded loadMore.
        loadMore();
    }

    public void loadMore() {
        if (!isLoading) {
            isLoading = true;
            FmtLog.debug("加载更多");
            // The page is advanced before the query, so the first load-more after the first show
            // reads page 1.
            currentPage++;

            final List<Estate> estates = EstateLocalStore.getInstance().queryEstate(currentPage, cityCode);
            final String city = cityCode;
            // An empty store page means the cache is exhausted, so the server is asked for estates
            // older than the last shown row.
            if (estates == null || estates.size() == 0) {
                List<Estate> estateList = dataSource.getDataList();
                if (estateList != null && estateList.size() > 0) {
                    // The last shown row is the anchor: its update time and order number are sent
                    // with lt to fetch what comes after it in the list.
                    Estate lastEstate = estateList.get(estateList.size() - 1);
                    String maxTimeStr = lastEstate.getLastUpdateTime();
                    String maxOrderNum = null;
                    // A row without an order number sends "0" in its place.
                    if (lastEstate.getOrderNum() == null) {
                        maxOrderNum = "0";
                    } else {
                        maxOrderNum = lastEstate.getOrderNum().toString();
                    }
                    ApiInvoker.getInstance().loadEstate(cityCode, maxOrderNum, maxTimeStr,
                            CompareChar.lt, "N", new BaseApiCallback(this) {
                                @Override
                                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                    isLoading = false;
                                    List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                                    final List<Estate> loadedEstates = new ArrayList<Estate>();
                                    if (items != null && !items.isEmpty()) {
                                        for (int i = 0; i < items.size(); i++) {
                                            Estate estate = Estate.estateFromMap(items.get(i));
                                            loadedEstates.add(estate);
                                            EstateLocalStore.getInstance().deleteEstate(estate);
                                            EstateLocalStore.getInstance().insertEstate(estate, city);
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!city.equals(cityCode)) {
                                                return;
                                            }
                                            dataSource.getDataList().addAll(loadedEstates);
                                            // Unlike the other paths, this compares only the batch
                                            // just fetched; for example, a batch of 5 with
                                            // PAGE_SIZE 20 turns pull-load off even when the list
                                            // already has 40 rows.
                                            if (loadedEstates.size() >= ApiInvoker.PAGE_SIZE) {
                                                mListView.setPullLoadEnable(true);
                                            } else {
                                                mListView.setPullLoadEnable(false);
                                            }
                                            cityHouseListAdapter.notifyDataSetChanged();
                                            onLoad();
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int statusCode, Exception ex) {
                                    super.onFail(statusCode, ex);
                                    isLoading = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListView.setPullLoadEnable(false);
                                            onLoad();
                                        }
                                    });
                                }
                            });
                } else {
                    // With an empty list there is no row to anchor on, so no request is sent and
                    // only the flag is cleared.
                    isLoading = false;
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cached page is appended, and pull-load is decided from the size of the
                        // whole list.
                        dataSource.getDataList().addAll(estates);

                        if (dataSource.getDataList().size() >= ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        cityHouseListAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
                isLoading = false;
            }
        }
    }

    @Override
    public void onCitySelected(CitySelectorWindow citySelectorWindow, City city) {
        citySelectorWindow.dismiss();
        // Unlike the controller, this updates and fires the event even when the same city is
        // picked again.
        cityName.setText(city.getName());
        cityCode = city.getCode();
        FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCityHouseList, city);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the activity is torn down, pairing with the registration
        // in postOnCreate.
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshCityHouseList, this);
        super.onDestroy();
    }

    class HouseListItemClick implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list view puts its refresh header at position 0, so position 1 maps to data
            // index 0. Taps outside the data range, such as on the header or footer, do nothing.
            int realPos = position - 1;
            FmtLog.debug("position:" + position + ",id=" + id);
            if (realPos >= 0 && realPos < dataSource.getDataList().size()) {
                Estate itemData = dataSource.getDataList().get(realPos);
                FmtLog.debug("clicked:" + itemData);

                // In picker mode the estate's region, name and id go back to the caller, and the
                // activity finishes.
                if (customerId == null) {
                    Intent data = new Intent();
                    data.putExtra("regionName", itemData.getRegionName());
                    data.putExtra("houseName", itemData.getHouseName());
                    data.putExtra("houseId", itemData.getHouseId());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ApiInvoker.getInstance().saveCustomerHouses(customerId, itemData.getHouseId(),
                            new BaseApiCallback(getActivity()) {
                                @Override
                                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                    if (apiResponse.isSuccess()) {
                                        // Both refresh events fire only on a reported success, so
                                        // other screens reload the customer data.
                                        FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerList);
                                        FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerDetail);
                                        String msg = apiResponse.getMsg();
                                        // without a message to show, close right away
                                        if ("null".equals(msg) || msg == null || msg.length() <= 0) {
                                            getActivity().finish();
                                        }
                                    }

                                    // The base handling runs after the branch above, whether or
                                    // not the response reported success.
                                    super.onSucceed(statusCode, apiResponse);
                                }

                                @Override
                                public void onCloseAfterAlert() {
                                    // After an alert is closed, the activity finishes as well.
                                    getActivity().finish();
                                }
                            }
                    );
                }
            }
        }
    }
}
