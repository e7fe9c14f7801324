/*
 * Shows the estate list for the session's city in a pull-to-refresh, load-more XListView backed by
 * EstateLocalStore. Each server response is written to the store first, by delete then insert per
 * estate and by deleting the ids listed as hidden. For the first load and refresh, store page 0 is
 * then re-read into dataList, which the adapter reads through loadData. City change, login and
 * logout events clear the list and reload; createView registers for them and destroyView removes
 * them. When attached while online, intermediary counts are fetched and patched into the rows on
 * screen.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Enums.CompareChar;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Adapter.EstateListAdapter;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.DeviceUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLAdapter;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class EstateViewController extends IDLViewController.BaseViewController implements IDLAdapter.DataSource, XListView.IXListViewListener, AdapterView.OnItemClickListener, KVO.Observer {
	private XListView mListView;
	EstateListAdapter estateListAdapter;
	/**
	 * Rows the adapter shows, held as Object so loadData can hand the list over as is; every
	 * element is an Estate. It is changed only inside runOnUiThread blocks or list callbacks.
	 */
	private List<Object> dataList = new ArrayList<Object>();
	/**
	 * Store page index; it is set to 0 whenever the list is rebuilt and never advanced, because
	 * load-more appends rows from the server instead of reading later store pages.
	 */
	private int currentPage;
	/**
	 * Set while a first load, refresh or load-more request runs; loadWhenViewFirstShow and
	 * loadMore return at once while it is set, and every success and failure callback clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Order-number bound sent on the first load and on refresh.
	 */
	private String minOrderNum = "-99999999";
	private View container;

	@Override
	public boolean shouldCreateView() {
		// container is null until createView runs, so the view is built once and later attaches
		// reuse it.
		return container == null;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public View createView() {
		container = LayoutInflater.from(getActivity()).inflate(R.layout.vc_estate, null);
        assert container!=null;

		TextView back = (TextView) container.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(WelcomeActivity.class);
			}
		});
		
		mListView = (XListView) container.findViewById(R.id.listView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        estateListAdapter = new EstateListAdapter(getActivity());
        // The adapter pulls its rows from this controller through loadData, and taps and pull
        // gestures come back here through the two listeners.
        estateListAdapter.setDataSource(this);
		mListView.setAdapter(estateListAdapter);
		mListView.setOnItemClickListener(EstateViewController.this);
		mListView.setXListViewListener(EstateViewController.this);

		// Loading starts as soon as the view exists; the event observers are registered
		// afterwards.
		loadWhenViewFirstShow();

		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.ChangeCityEvent, this);
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLogout, this);

		return container;
	}

	@Override
	public List<?> loadData(IDLAdapter idlAdapter) {
		return dataList;
	}
	
	/**
	 * Stops both the pull-down refresh spinner and the load-more footer spinner and stamps the
	 * refresh-time label with a fixed text; every load path calls it once its response is handled,
	 * on success or on failure.
	 */
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

	private void loadWhenViewFirstShow(){
        if(!isLoading){
            isLoading = true;

            // no cached page is used, so the list is always loaded from the server
            final List<Estate> estates = null;
            if(estates == null || estates.size() == 0){
                // The first load sends the earliest fixed time and minOrderNum with
                // CompareChar.gt, so the request is not bounded by anything already stored.
                ApiInvoker.getInstance().loadEstate(
                        Session.getInstance().getCity().getCode(), minOrderNum, "1970-01-01 00:00:00", CompareChar.gt, "N",
                        new BaseApiCallback(getActivity()){

                            @Override
                            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                // isLoading is cleared before the store writes, so a load-more may
                                // start while this response is still being applied.
                                isLoading = false;
                                Map<String, ?> bizData = apiResponse.getBizDataMap();
                                List<Map<String, Object>> items = (List<Map<String, Object>> ) bizData.get("items");
                                // The optional "ext" map may carry hideIds, house ids whose rows
                                // are removed from the store.
                                Map<String, ?> ext = (Map<String, ?>)bizData.get("ext");
                                List<String> hideIds = null;
                                if(ext != null){
                                    hideIds = (List<String>) ext.get("hideIds");
                                }

                                final List<Estate> list = new ArrayList<Estate>();
                                if(items != null && !items.isEmpty()) {
                                    for (int i = 0; i < items.size(); i++) {
                                        Estate estate = Estate.estateFromMap(items.get(i));
                                        list.add(estate);
                                        // Delete then insert makes the stored copy of this estate
                                        // the fetched one instead of adding a second row.
                                        EstateLocalStore.getInstance().deleteEstate(estate);
                                        EstateLocalStore
                                                .getInstance().insertEstate(estate);
                                    }
                                }

                                if(hideIds != null && !hideIds.isEmpty()){
                                    for (int i = 0; i < hideIds.size(); i++) {
                                        Estate estate = new Estate();
                                        // Only houseId is set; it is all deleteEstate is given to
                                        // find the row to remove.
                                        estate.setHouseId(hideIds.get(i));
                                        EstateLocalStore.getInstance().deleteEstate(estate);
                                    }
                                }

                                // The list is rebuilt from store page 0 rather than from the
                                // response, so it shows stored rows in the store's order, without
                                // the hidden ones just deleted.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataList.clear();
                                        currentPage = 0;
                                        dataList.addAll(EstateLocalStore.getInstance().queryEstate(currentPage));
                                        // A full page leaves load-more on because more rows may
                                        // exist; a short page turns it off.
                                        if(dataList.size() >= ApiInvoker.PAGE_SIZE){
                                            mListView.setPullLoadEnable(true);
                                        }else{
                                            mListView.setPullLoadEnable(false);
                                        }
                                        estateListAdapter.notifyDataSetChanged();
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
                                        // On failure load-more is turned off and the spinners
                                        // stop; the list keeps whatever it already shows.
                                        mListView.setPullLoadEnable(false);
                                        onLoad();
                                    }
                                });
                            }
                        }
                );

            }
            else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                        dataList.addAll(estates);
                        if(dataList.size() >= ApiInvoker.PAGE_SIZE){
                            mListView.setPullLoadEnable(true);
                        }else{
                            mListView.setPullLoadEnable(false);
                        }
                        estateListAdapter.notifyDataSetChanged();
                    }
                });
                isLoading = false;
                if(DeviceUtil.isOnline()) {
                    onRefresh();
                }
            }
        }

	}

	@Override
	public void onRefresh() {
        // Refresh asks only for rows newer than the newest stored update time and falls back to
        // the same earliest time as the first load when the store has none.
        String minOrderTime = "1970-01-01 00:00:00";
        MaxMinTime maxMinTime = EstateLocalStore.getInstance().queryMaxMinEstateTime();
        if(maxMinTime != null &&maxMinTime.getMaxTime() != null && maxMinTime.getMaxTime().length() > 0){
            minOrderTime = maxMinTime.getMaxTime();
        }
		// Setting isLoading makes a load-more gesture made during the refresh return at once.
		isLoading = true;
		ApiInvoker.getInstance().loadEstate(
				Session.getInstance().getCity().getCode(), minOrderNum, minOrderTime, CompareChar.gt, "Y",
				new BaseApiCallback(getActivity()){

					@Override
					public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        isLoading = false;
						Map<String, ?> bizData = apiResponse.getBizDataMap();
						List<Map<String, Object>> items = (List<Map<String, Object>> ) bizData.get("items");
                        Map<String, ?> ext = (Map<String, ?>)bizData.get("ext");
                        List<String> hideIds = null;
                        if(ext != null){
                            hideIds = (List<String>) ext.get("hideIds");
                        }

						if(items != null && !items.isEmpty()) {
							for (int i = 0; i < items.size(); i++) {
								Estate estate = Estate.estateFromMap(items.get(i));
								EstateLocalStore.getInstance().deleteEstate(estate);
								EstateLocalStore
										.getInstance().insertEstate(estate);
							}
						}

                        if(hideIds != null && !hideIds.isEmpty()){
                            for (int i = 0; i < hideIds.size(); i++) {
                                Estate estate = new Estate();
                                estate.setHouseId(hideIds.get(i));
                                EstateLocalStore.getInstance().deleteEstate(estate);
                            }
                        }

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same rebuild as the first load: dataList is reset to store page
								// 0, so rows appended by load-more are dropped and the list shows
								// the first page again.
								dataList.clear();
                                currentPage = 0;
                                dataList.addAll(EstateLocalStore.getInstance().queryEstate(currentPage));
                                if(dataList.size() >= ApiInvoker.PAGE_SIZE){
                                    mListView.setPullLoadEnable(true);
                                }else{
                                    mListView.setPullLoadEnable(false);
                                }
								estateListAdapter.notifyDataSetChanged();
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
                                // Load-more stays off after a failure until a later first load or
                                // refresh succeeds with a full page.
                                mListView.setPullLoadEnable(false);
								onLoad();
							}
						});
					}
				}
		);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // List positions are one ahead of dataList indexes, so position 1 maps to index 0;
        // position 0 (index -1) and positions past the last row are ignored.
        final int realPos = position - 1;
		if(realPos >= 0 && realPos < dataList.size()) {
            final Estate itemData = (Estate) dataList.get(realPos);
            FmtLog.debug("clicked:"+itemData);

            Bundle bundle = new Bundle();
            bundle.putString("estate", JsonUtil.writeValueAsString(itemData));
            // An unread row is marked read only in memory and redrawn; the JSON in the bundle was
            // written before the flag changed.
            if(itemData.getHasReaded() == 0){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        itemData.setHasReaded(1);
                        estateListAdapter.notifyDataSetChanged();
                    }
                });
            }

            // This tap sends only the "estate" extra to the detail screen.
            gotoActivity(EstateDetailActivity.class, bundle);
        }
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	public void loadMore(){
        if(!isLoading){
            isLoading = true;
            FmtLog.debug("加载更多");
			// no cached page is used, so more items are always loaded from the server
			final List<Estate> estates = null;
			if(estates == null || estates.size() == 0){
				String minOrderTime = minOrderNum;
				// With nothing shown there is no cursor, so no request is made and isLoading is
				// cleared in the else branch.
				if(dataList != null && dataList.size() > 0){
					// The next batch is keyed on the last shown row: its update time and its order
					// number ("0" when missing), sent with CompareChar.lt.
					Estate lastEstate = (Estate)dataList.get(dataList.size() - 1);
					minOrderTime = lastEstate.getLastUpdateTime();
                    String maxOrderNum = null;
					if(lastEstate.getOrderNum() == null){
						maxOrderNum = "0";
					}else {
                        maxOrderNum = lastEstate.getOrderNum().toString();
                    }
					ApiInvoker.getInstance().loadEstate(
							Session.getInstance().getCity().getCode(), maxOrderNum, minOrderTime, CompareChar.lt, "N",
							new BaseApiCallback(getActivity()) {

								@Override
								public void onSucceed(int statusCode, ApiResponse apiResponse) {
									isLoading = false;
									Map<String, ?> bizData = apiResponse.getBizDataMap();
									List<Map<String, Object>> items = (List<Map<String, Object>>) bizData.get("items");

                                    final List<Estate> list = new ArrayList<Estate>();
									if (items != null && !items.isEmpty()) {
										for (int i = 0; i < items.size(); i++) {
											Estate estate = Estate.estateFromMap(items.get(i));
											list.add(estate);
											EstateLocalStore.getInstance().deleteEstate(estate);
											EstateLocalStore
                                                    .getInstance().insertEstate(estate);
                                        }
									}

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // addData appends the batch without rebuilding the
                                            // list, skipping rows already shown.
                                            addData(list);
                                            // Paging goes on only if this batch was full; unlike
                                            // the first load and refresh, the check uses the
                                            // fetched batch, not the whole list.
                                            if (list.size() >= ApiInvoker.PAGE_SIZE) {
                                                mListView.setPullLoadEnable(true);
                                            } else {
                                                mListView.setPullLoadEnable(false);
                                            }
                                            estateListAdapter.notifyDataSetChanged();
                                            onLoad();
                                        }
                                    });
								}

								@Override
                                public void onFail(int statusCode, Exception ex) {
                                    // A failure turns load-more off until a later first load or
                                    // refresh succeeds with a full page.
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
							}
					);
				}else{
                    isLoading = false;
                }
			}else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addData(estates);
                        if(dataList.size() >= ApiInvoker.PAGE_SIZE){
                            mListView.setPullLoadEnable(true);
                        }else{
                            mListView.setPullLoadEnable(false);
                        }
                        estateListAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
                isLoading = false;
            }

        }

	}

	/**
	 * Appends each estate not already in dataList, as judged by Estate.equals through contains;
	 * null or empty input does nothing. Each check scans the whole list, so adding k rows to n
	 * shown rows takes about k×n comparisons.
	 */
	private void addData(List<Estate> addList){
		if(addList == null || addList.isEmpty()){
			return ;
		}

		for (Estate estate : addList) {
			if (!dataList.contains(estate)) {
				dataList.add(estate);
			}
		}
	}

	@Override
	public void willAttachToActivity() {
		super.willAttachToActivity();
		// Counts are fetched only while the device is online; an offline attach leaves the rows as
		// they are.
		if(DeviceUtil.isOnline()) {
			ApiInvoker.getInstance().loadIntermediaryNums(
					Session.getInstance().getCity().getCode(),
					new BaseApiCallback(getActivity()) {
						@Override
						public void onSucceed(int statusCode, ApiResponse apiResponse) {
							Map<String, ?> bizData = apiResponse.getBizDataMap();
							List<Map<String, Object>> items = (List<Map<String, Object>>) bizData.get("items");
							final List<Estate> list = new ArrayList<Estate>();
							if (items != null && !items.isEmpty()) {
								for (int i = 0; i < items.size(); i++) {
									String houseId = (String) items.get(i).get("houseId");
									String intermediaryNum = (String) items.get(i).get("intermediaryNum");
									// The store gets the count exactly as received.
									EstateLocalStore.getInstance().updateIntermediaryNum(houseId, intermediaryNum);
									// A light Estate holding only houseId and the count, used
									// below to find the matching row on screen.
									Estate item = new Estate();
									item.setHouseId(houseId);
									// A missing count shows as "0", as the store keeps it.
									item.setIntermediaryNum(intermediaryNum == null || intermediaryNum.trim().length() == 0 ? "0" : intermediaryNum);
									list.add(item);
								}

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										boolean changeNum = false;
										for (Estate item : list) {
											// indexOf finds the shown row equal to the light item;
											// items with no row on screen are skipped.
											int i = dataList.indexOf(item);
											if (i != -1) {
												Estate old = (Estate) dataList.get(i);
												String oldnum = old.getIntermediaryNum();
												String newnum = item.getIntermediaryNum();
												if(!oldnum.equals(newnum)) {
													changeNum = true;
													old.setIntermediaryNum(newnum);
													FmtLog.debug("old="+oldnum + ",new="+newnum);
												}
											}
                                        }
                                        // The adapter is redrawn only if at least one shown count
                                        // changed.
                                        if(changeNum){
                                            estateListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
							}
						}

						@Override
						public void onFail(int statusCode, Exception ex) {

                        }
                    }
					);
		}
			}

	@Override
	public void onEvent(String event, Object... args) {
		// City change keeps the stored rows and reloads with the city code that Session now holds.
		if(KVOEvents.ChangeCityEvent.equals(event)){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataList.clear();
                    estateListAdapter.notifyDataSetChanged();
                    mListView.requestLayout();
                    // loadWhenViewFirstShow does nothing if a first load or load-more is still
                    // running, so the cleared list then stays empty until the next refresh.
                    loadWhenViewFirstShow();
                }
            });
		}else if(KVOEvents.KVOLoginSuccess.equals(event) || KVOEvents.KVOLogout.equals(event)){
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Login and logout also delete every stored estate before reloading, so the
                    // list is rebuilt only from rows fetched after the change.
                    EstateLocalStore.getInstance().deleteAllEstateList();
                    dataList.clear();
                    estateListAdapter.notifyDataSetChanged();
                    mListView.requestLayout();
                    loadWhenViewFirstShow();
                }
            };

            getActivity().runOnUiThread(action);
        }
	}

	@Override
	public void destroyView() {
		// Removes the three observers that createView registered, so events no longer reach this
		// controller once its view is destroyed.
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.ChangeCityEvent, this);
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLogout, this);
		super.destroyView();
	}
}
