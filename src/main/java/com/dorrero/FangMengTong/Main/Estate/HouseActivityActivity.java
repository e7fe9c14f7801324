/*
 * Shows the activities of one house, chosen by the "houseId" extra, in a pull-to-refresh list. On
 * first show it reads the local estate store and calls the server only when the store has nothing
 * for the house. Server results are written back to the store by deleting and then inserting each
 * activity id, and a KVO refresh event is fired. Pull-to-refresh always goes to the server and
 * then rebuilds the list from the store. The isLoading flag is shared by these paths, and the data
 * source list is changed only inside runOnUiThread blocks, each followed by notifyDataSetChanged.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentDetail;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Adapter.HouseActivityListAdapter;
import com.dorrero.FangMengTong.Main.Estate.DataSource.ActivityDataSource;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * Acts as its own pull-refresh listener and item-click listener, so every callback below shares
 * the fields declared here.
 */
public class HouseActivityActivity extends IDLActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
      
    private HouseActivityListAdapter activityListAdapter;
    private ActivityDataSource activityDataSource;
    /**
     * While true, loadWhenViewFirstShow and loadMore skip their work; onRefresh sets it without
     * checking it, and every success and failure callback clears it.
     */
    private boolean isLoading = false;

    /**
     * Page counter for loadMore, which pre-increments it before each store query; onRefresh resets
     * it to 0.
     */
    private int currentPage;
    private String houseId;

	private XListView mListView;

	@Override
	protected int getLayoutResId() {
		return R.layout.house_activity_list;
	}

	@Override
	protected void postOnCreate() {
        ImageButton back = (ImageButton) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        
		mListView = (XListView) this.findViewById(R.id.activityListView);
		activityListAdapter = new HouseActivityListAdapter(this);
		activityDataSource = new ActivityDataSource();
		activityListAdapter.setDataSource(activityDataSource);
		mListView.setAdapter(activityListAdapter);
		// 设置可以有下拉刷新和上拉加载更多功能
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		// 设置监听器
		mListView.setXListViewListener(this);
		
		// getExtras() is dereferenced directly, so the launching intent must carry extras; houseId
		// keys every store query and API call below.
		houseId = this.getIntent().getExtras().getString("houseId");
		
		this.loadWhenViewFirstShow();
	}

	@Override
	protected void preOnCreate() {
        hideTitlebar();
	}

	/**
	 * Stops both pull indicators and sets the refresh-time label; refresh and failure paths end
	 * with it.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private void loadWhenViewFirstShow() {
		if (!isLoading) {
			isLoading = true;
            // Cache first: a non-empty stored list is shown with no network call.
            final List<HouseActivity> activities = EstateLocalStore.getInstance().queryAllEstateActivityList(houseId);
            if (activities==null || activities.size()==0) {
            	// A wide fixed time window, so the request is not narrowed by date.
            	String from = "1970-01-01 00:00:00";
            	String to = "2099-01-01 00:00:00";
            	
    			ApiInvoker.getInstance().loadActivityList(houseId, from, to, new BaseApiCallback(HouseActivityActivity.this) {
    				@Override
    				public void onSucceed(int statusCode, ApiResponse apiResponse) {
    					isLoading = false;
    					Map<String, ?> bizDataMap = apiResponse.getBizDataMap();
    					List<Map<String, Object>> items = (List<Map<String, Object>>) bizDataMap.get("items");
    					final List<HouseActivity> list = new ArrayList<HouseActivity>();
    					if (items != null && !items.isEmpty()) {
    						List<Recent> recentArray = new ArrayList<Recent>();
    						for (int i = 0; i < items.size(); i++) {
    							HouseActivity activity = HouseActivity.detailFromMap(items.get(i), houseId);
    							list.add(activity);
    							
    							// Deleting by id before inserting makes a re-fetched activity
    							// replace its cached row instead of adding a second one.
    							EstateLocalStore.getInstance().delHouseActivity(activity.getActivityId());
    							EstateLocalStore.getInstance().insertActivity(activity);
    						}
    						
							// Fired only when at least one item arrived, unlike onRefresh, which
							// fires it every time.
							FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshHouseActivityList);
    					}
    					
    					HouseActivityActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cleared first, so a pull refresh that finished earlier is not doubled.
								activityDataSource.getDataList().clear();
								activityDataSource.getDataList().addAll(list);
		
		    					// The whole set arrives in one response, so load-more is switched
		    					// off after this fill.
		    					mListView.setPullLoadEnable(false);
		    					activityListAdapter.notifyDataSetChanged();
							}
						});
    				}
    				
    				@Override
    				public void onFail(int statusCode, Exception ex) {
    					// The base callback's failure handling runs first, then the flag is
    					// cleared so a later load is not blocked.
    					super.onFail(statusCode, ex);
    					
    					isLoading = false;
    					
    					HouseActivityActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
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
	    				// The cached list object itself becomes the data source's list, whereas
	    				// the network branch copies into the existing list.
	    				activityDataSource.setDataList(activities);
	    				mListView.setPullLoadEnable(false);
	    				
	    				activityListAdapter.notifyDataSetChanged();
	    			}
	    		});
				// Cleared as soon as the UI block is posted, which may be before that block has
				// run.
				isLoading = false;
            }
		}
	}

	@Override
	public void onRefresh() {
		// Set without a check, so a refresh can overlap a load already in flight; whichever
		// callback finishes first clears the flag.
		isLoading = true;

    	String from = "1970-01-01 00:00:00";
    	String to = "2099-01-01 00:00:00";
    	
    	// Captured once, so the UI block below clears and refills the list object the data source
    	// held when the refresh started.
    	final List<HouseActivity> dataList = activityDataSource.getDataList();
		ApiInvoker.getInstance().loadActivityList(houseId, from, to, new BaseApiCallback(HouseActivityActivity.this) {
			@Override
			public void onSucceed(int statusCode, ApiResponse apiResponse) {
				isLoading = false;
				
				Map<String, ?> bizDataMap = apiResponse.getBizDataMap();
				List<Map<String, Object>> items = (List<Map<String, Object>>) bizDataMap.get("items");
				if (items != null && !items.isEmpty()) {
					for (int i = 0; i < items.size(); i++) {
						HouseActivity activity = HouseActivity.detailFromMap(items.get(i), houseId);
						
						EstateLocalStore.getInstance().delHouseActivity(activity.getActivityId());
						EstateLocalStore.getInstance().insertActivity(activity);
					}
				}
				FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshHouseActivityList);
				
				HouseActivityActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataList.clear();
						currentPage = 0;
						// Rows come from the store query after the per-item replace above, not
						// from the response list itself.
						dataList.addAll(EstateLocalStore.getInstance().queryAllEstateActivityList(houseId));
						
						mListView.setPullLoadEnable(false);
						activityListAdapter.notifyDataSetChanged();

						// Closes the pull header only after the adapter has been told about the
						// new rows.
						onLoad();
					}
				});
			}
			
			@Override
			public void onFail(int statusCode, Exception ex) {
				super.onFail(statusCode, ex);
				
				isLoading = false;
				
				HouseActivityActivity.this.runOnUiThread(new Runnable() {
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
	}
	
	/**
	 * Paging path: it asks the store for the next local page and calls the server only when that
	 * page is empty, using the createTime of the last shown row as the upper time bound.
	 */
	@Deprecated
	void loadMore() {
		
		if (!isLoading) {
			isLoading = true;
			FmtLog.debug("加载更多");
			
            // Pre-increment: starting from 0, the first call queries page 1, the next page 2.
            final List<HouseActivity> activities = EstateLocalStore.getInstance().queryEstateActivityList(houseId, ++currentPage);
            if (activities==null || activities.size()==0) {
            	
            	/// start 从服务器拿数据
            	String from = "1970-01-01 00:00:00";
            	String to = "2099-01-01 00:00:00";
            	final List<HouseActivity> list = new ArrayList<HouseActivity>();
            	
            	List<HouseActivity> dataList = activityDataSource.getDataList();
    			if (dataList!=null && dataList.size()>0) {
    				// With an empty list the wide window is kept; otherwise the last row's
    				// createTime replaces the upper bound.
    				HouseActivity last = dataList.get(dataList.size()-1);
    				to = last.getCreateTime();
    			}
            	
    			ApiInvoker.getInstance().loadActivityList(houseId, from, to, new BaseApiCallback(HouseActivityActivity.this) {
    				@Override
    				public void onSucceed(int statusCode, ApiResponse apiResponse) {
    					isLoading = false;
    					
    					Map<String, ?> bizDataMap = apiResponse.getBizDataMap();
    					List<Map<String, Object>> items = (List<Map<String, Object>>) bizDataMap.get("items");
    					if (items != null && !items.isEmpty()) {
    						for (int i = 0; i < items.size(); i++) {
    							HouseActivity activity = HouseActivity.detailFromMap(items.get(i), houseId);
    							list.add(activity);
    							
    							EstateLocalStore.getInstance().delHouseActivity(activity.getActivityId());
    							EstateLocalStore.getInstance().insertActivity(activity);
    						}
    					}
    					
    					HouseActivityActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activityDataSource.getDataList().addAll(list);
								
		    					// A full page means more may exist, so load-more stays on; if
		    					// PAGE_SIZE were 10, 10 items keep it on and 9 turn it off.
		    					if (list.size()>=com.dorrero.FangMengTong.Api.ApiInvoker.PAGE_SIZE) {
		    						mListView.setPullLoadEnable(true);
		    					} else {
		    						mListView.setPullLoadEnable(false);
		    					}
		    					
		    					activityListAdapter.notifyDataSetChanged();
		    					onLoad();
							}
						});
    				}
    				
    				@Override
    				public void onFail(int statusCode, Exception ex) {
    					super.onFail(statusCode, ex);
    					isLoading = false;
    					
    					HouseActivityActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListView.setPullLoadEnable(false);
		    					onLoad();
							}
						});
    				}
    			});
    			/// end 从服务器拿数据
            } else {
            	runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				// A local page is appended without changing the load-more setting, and
	    				// then the indicators are stopped.
	    				activityDataSource.getDataList().addAll(activities);
	    				
	    				onLoad();
	    				activityListAdapter.notifyDataSetChanged();
	    			}
	    		});
				isLoading = false;
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's first row is not a data row, so position is shifted by one: position 1 is
		// item 0. Taps on that row or past the end return early.
		final int realPos = position - 1;
		FmtLog.debug("position:" + position + ",id=" + id);
		if (realPos < 0 || realPos >= activityDataSource.getDataList().size()) {
			return;
		}
		
		final HouseActivity itemData = activityDataSource.getDataList().get(realPos);

		FmtLog.debug("clicked:" + itemData);
		
		// A locally stored recent is used as is; otherwise it is fetched by the same activity id.
		Recent recent = RecentLocalStore.getInstance().loadForRecent(itemData.getActivityId());
		if (recent == null) {
			ApiInvoker.getInstance().loadRecentDetail(itemData.getActivityId(), new ApiInvoker.Callback() {
				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					// Navigation happens only on a success response; failures and non-success
					// responses leave this screen unchanged.
					if (apiResponse.isSuccess()) {
						Map<String, ?> bizData = apiResponse.getBizDataMap();

						Recent recent = RecentDetail.recentFromMap(bizData);
						Bundle param = new Bundle();
						// The Recent goes to the detail screen as a JSON string extra, together
						// with a "from" value of "house".
						param.putString("recent", JsonUtil.writeValueAsString(recent));
						param.putString("from", "house");
						gotoActivity(RecentDetailActivity.class, param);
					}
				}
				@Override
				public void onFail(int statusCode, Exception ex) {
					
				}
				@Override
				public void onComplete(int statusCode) {
					
				}
				
			});
		} else {
			Bundle param = new Bundle();
			param.putString("recent", JsonUtil.writeValueAsString(recent));
			param.putString("from", "house");
			gotoActivity(RecentDetailActivity.class, param);
		}
		
	}

}
