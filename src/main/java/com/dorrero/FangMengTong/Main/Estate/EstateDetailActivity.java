/*
 * Shows the detail screen of one estate, which arrives as JSON in the "estate" intent extra.
 * postOnCreate binds the views, list adapters and click handlers, then calls loadDetail.
 * loadDetail fills the screen from the detail cached in EstateLocalStore or, when none is cached,
 * fetches it from the API, stores it, and renders it through updateView on the UI thread.
 * updateView also records the service representative's name and phone, which the call button and
 * the house-parameter screen read later. KVO refresh events re-read the cached detail and redraw
 * only the house-type list or the activity list. A Handler advances the banner ViewPager every
 * millis ms while the screen is resumed, gated by the running and init flags.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.Common.Adapter.BannerPagerAdapter;
import com.dorrero.FangMengTong.Common.Adapter.HouseBannerAdapter;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.Domain.Banner;
import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.EstateDetail;
import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.Domain.HouseType;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentDetail;
import com.dorrero.FangMengTong.Enums.AuthStatus;
import com.dorrero.FangMengTong.Enums.PubStatus;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Adapter.ActivityListAdapter;
import com.dorrero.FangMengTong.Main.Estate.Adapter.HouseTypeListAdapter;
import com.dorrero.FangMengTong.Main.Estate.DataSource.ActivityDataSource;
import com.dorrero.FangMengTong.Main.Estate.DataSource.HouseTypeDataSource;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ListViewUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

import java.util.Map;

//楼盘详情
public class EstateDetailActivity extends IDLActivity implements KVO.Observer,BannerPagerAdapter.BannerPagerAdapterListener {

	/**
	 * Subscription state of the detail last shown to a logged-in user; null until then.
	 * subButListener reads it to choose between sub and unsub, and flips it only after a
	 * successful response.
	 */
	private PubStatus pubStatus;

	/**
	 * Supplies the layout that the IDLActivity base inflates before postOnCreate looks up views in
	 * it.
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.estate_detail;
	}

	/**
	 * Holds the list views, so updateView resizes both lists to their full content height.
	 */
	ScrollView scrollView1;

	private HouseTypeListAdapter houseTypeListAdapter;
	private HouseTypeDataSource houseTypeDataSource;

	private ListView houseTypeListView;

	private ActivityListAdapter activityListAdapter;
	private ActivityDataSource activityDataSource;

	private ListView activityListView;

	private TextView houseNameTxt;
	private TextView salesStatusTxt;
	private TextView priceTxt;
	private View houseAddressLayout;
	private TextView regionNameTxt;
	private TextView addressTxt;
	private TextView cooperationTxt;
	private TextView discountTxt;
	private TextView marketingTxt;
	private TextView supportTxt;
	private TextView callTxt;
	private TextView salesEndTimeTxt;
	private ImageView subBtn;

	// 维约代表名称，电话
	private String serviceRepresentativeName;
	private String serviceRepresentativePhoneNo;

	// 当前楼盘，用做异步操作
	private Estate estate;


	/**
	 * The banner pager, its adapter and the spinner handed to that adapter; mHandler pages
	 * viewPager using the adapter's count.
	 */
	ViewPager viewPager;
	BannerPagerAdapter bannerPagerAdapter;
	ProgressBar loading;

	@Override
	protected void postOnCreate() {
		// With init true, the first onResume after creation does not schedule auto-paging; it only
		// clears the flag, and onLoad, the BannerPagerAdapterListener callback, schedules it
		// instead.
		init = true;
		running = false;
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		scrollView1 = (ScrollView) this.findViewById(R.id.scrollView1);

		activityListView = (ListView) this.findViewById(R.id.activityListView);
		activityListAdapter = new ActivityListAdapter(this);
		activityDataSource = new ActivityDataSource();
		activityListAdapter.setDataSource(activityDataSource);
		activityListView.setAdapter(activityListAdapter);

		activityListView.setOnItemClickListener(new ActivityListItemClick());

		houseTypeListView = (ListView) this.findViewById(R.id.houseTypeListView);
		houseTypeListAdapter = new HouseTypeListAdapter(this);
		houseTypeDataSource = new HouseTypeDataSource();
		houseTypeListAdapter.setDataSource(houseTypeDataSource);
		houseTypeListView.setAdapter(houseTypeListAdapter);

		houseTypeListView.setOnItemClickListener(new HouseTypeListItemClick());

		houseNameTxt = (TextView) this.findViewById(R.id.houseName);
		salesStatusTxt = (TextView) this.findViewById(R.id.salesStatus);
		priceTxt = (TextView) this.findViewById(R.id.price);
		regionNameTxt = (TextView) this.findViewById(R.id.regionName);
		addressTxt = (TextView) this.findViewById(R.id.address);
		cooperationTxt = (TextView) this.findViewById(R.id.cooperation);
		discountTxt = (TextView) this.findViewById(R.id.discount);
		marketingTxt = (TextView) this.findViewById(R.id.marketing);
		supportTxt = (TextView) this.findViewById(R.id.support);
		callTxt = (TextView) this.findViewById(R.id.call);
		salesEndTimeTxt = (TextView) this.findViewById(R.id.salesEndTime);

		subBtn = (ImageView) this.findViewById(R.id.houseSubBtn);
		loading = (ProgressBar)findViewById(R.id.loading);
		// The spinner starts visible and is passed to HouseBannerAdapter.
		loading.setVisibility(View.VISIBLE);
		User user = Session.getInstance().getCurrentUser();
		// Logged-out users never see the subscribe button, because updateView shows it only when a
		// user is present.
		if (user == null) {
			subBtn.setVisibility(View.GONE);
		}

		// Requires an "estate" extra holding Estate JSON; everything after this dereferences
		// estate without a null check.
		String estateJson = this.getIntent().getExtras().getString("estate");
		estate = JsonUtil.deSerialize(estateJson, Estate.class);


		View activityMore = this.findViewById(R.id.activity_more);
		activityMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("houseId", estate.getHouseId());
				bundle.putString("houseName", estate.getHouseName());
				gotoActivity(HouseActivityActivity.class, bundle);
			}
		});

		View houseTypeMore = this.findViewById(R.id.houseType_more);
		houseTypeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("houseId", estate.getHouseId());
				bundle.putString("houseName", estate.getHouseName());
				gotoActivity(HouseTypeActivity.class, bundle);
			}
		});

		View houseNameBtn = this.findViewById(R.id.houseNameBtn);
		houseNameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("houseId", estate.getHouseId());
				bundle.putString("houseName", estate.getHouseName());
				// These come from the loaded detail and are null if the page is opened before
				// loadDetail has rendered anything.
				bundle.putString("serviceRepresentativeName", serviceRepresentativeName);
				bundle.putString("serviceRepresentativePhoneNo", serviceRepresentativePhoneNo);
				gotoActivity(HouseParamActivity.class, bundle);
			}
		});

		
		// The activity is both the adapter's context and its listener, which is how onLoad and
		// imageOnClick below get called.
		bannerPagerAdapter = new HouseBannerAdapter(this,this,estate.getHouseId(),loading);
		viewPager = (ViewPager) this.findViewById(R.id.viewPaper);
		viewPager.setAdapter(bannerPagerAdapter);
		findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhotoActivit();
			}
		});
		houseAddressLayout = this.findViewById(R.id.houseAddressLayout);

		// With a cached detail, updateView runs synchronously here; otherwise the screen fills in
		// when the API callback arrives.
		loadDetail(estate.getHouseId());

		// 添加点击通话事件
		this.findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or blank phone means no detail was rendered, so the click is ignored.
				if (serviceRepresentativePhoneNo == null || serviceRepresentativePhoneNo.trim().length() == 0) {
					return;
				}
				User user = Session.getInstance().getCurrentUser();
				// Logged-out users get a plain system call. Logged-in users whose auth status code
				// maps to AuthStatus.pass open FreeTelephoneActivity with the call flag set. Any
				// other logged-in user falls back to a system call with a notice that they are not
				// verified.
				if(user==null){
					FmtApplication.getInstance().callPhoneNo(serviceRepresentativePhoneNo, getActivity());
				} else {
					if (AuthStatus.pass.equals(AuthStatus.getByCode(user.getAuthStatus()))) {
						Bundle bundle = new Bundle();
						bundle.putString("telno", serviceRepresentativePhoneNo);
						bundle.putString("name", serviceRepresentativeName);
						FmtApplication.getInstance().call = true;
						gotoActivity(FreeTelephoneActivity.class, bundle);
					} else {
						FmtApplication.getInstance().useSystemCallPhoneNo(serviceRepresentativePhoneNo,
								"您还没有认证，无法使用免费通话功能哦", getActivity());
					}
				}
			}
		});

		// 展开收取：合作、折扣、营销、支持
		int textViewMinHeightPx = (int) getResources().getDimension(R.dimen.houseTextViewMinHeightDip); // 获取展开收取文本框的最小高度
		// All four sections share one collapsed height, read from the dimension resource and
		// converted to pixels.
		expandingClick(this.findViewById(R.id.cooperation_expanding_btn), (TextView) this.findViewById(R.id.cooperationExpandingTxt),
				(ImageView) this.findViewById(R.id.cooperationExpandingImg), cooperationTxt, textViewMinHeightPx);
		expandingClick(this.findViewById(R.id.discount_expanding_btn), (TextView) this.findViewById(R.id.discountExpandingTxt),
				(ImageView) this.findViewById(R.id.discountExpandingImg), discountTxt, textViewMinHeightPx);
		expandingClick(this.findViewById(R.id.marketing_expanding_btn), (TextView) this.findViewById(R.id.marketingExpandingTxt),
				(ImageView) this.findViewById(R.id.marketingExpandingImg), marketingTxt, textViewMinHeightPx);
		expandingClick(this.findViewById(R.id.support_expanding_btn), (TextView) this.findViewById(R.id.supportExpandingTxt),
				(ImageView) this.findViewById(R.id.supportExpandingImg), supportTxt, textViewMinHeightPx);

		// 标记楼盘已读
		EstateLocalStore.getInstance().updateEstateReaded(estate.getHouseId());
	}

	/**
	 * Returns the activity itself, for use inside anonymous classes where this means the listener
	 * or callback object.
	 */
	public Activity getActivity(){
		return this;
	}

	@Override
	protected void preOnCreate() {
		// Observers are registered before the layout exists and removed in onDestroy, so onEvent
		// may fire at any point in between.
		this.hideTitlebar();
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshHouseTypeList, this);
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshHouseActivityList, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshHouseTypeList, this);
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshHouseActivityList, this);
	}

	// 加载楼盘详情
	private void loadDetail(String houseId) {
		// Cache first: the network is hit only when no detail for this house is stored locally.
		final EstateDetail estateDetail = EstateLocalStore.getInstance().queryEstateDetail(houseId);
		if (estateDetail == null) {
			// The dialog is dismissed in onComplete, which is expected to follow both success and
			// failure.
			final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
			ApiInvoker.getInstance().loadEstateDetail(houseId, new BaseApiCallback(this) {

                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    // A response that is not successful changes nothing, so the screen keeps its
                    // layout defaults and the call button stays a no-op.
                    if (apiResponse.isSuccess()) {
                        Map<String, ?> bizData = apiResponse.getBizDataMap();
                        final EstateDetail estateDetail = EstateDetail.detailFromMap(bizData);

                        // 保存到缓存
                        EstateLocalStore.getInstance().insertEstateDetail(estateDetail);
                        // The cache insert runs on the callback's thread, while view work is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView(estateDetail);
                            }
                        });
                    }
                }

                public void onComplete(int statusCode) {
                    progressDialog.dismiss();
                }

                // After the base class handles the failure, the call button is disabled, because
                // no representative phone will be available.
                public void onFail(int statusCode, Exception ex) {
                    super.onFail(statusCode, ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.callBtn).setEnabled(false);
                        }
                    });
                }
			});
		} else {
			// The cached path renders immediately, with no dialog.
			updateView(estateDetail);
		}
	}

	// 更新页面
	private void updateView(final EstateDetail detail) {
		// 更新楼盘名称
		estate.setHouseName(detail.getHouseName());

		// The lists are replaced and the adapters notified. Each ListView is then sized to the
		// total height of its children so it can sit inside the ScrollView.
		activityDataSource.setDataList(detail.getActivityList());
		houseTypeDataSource.setDataList(detail.getHouseTypeList());

		activityListAdapter.notifyDataSetChanged();
		houseTypeListAdapter.notifyDataSetChanged();
		ListViewUtil.setListViewHeightBasedOnChildren(activityListView);
		ListViewUtil.setListViewHeightBasedOnChildren(houseTypeListView);
		User user = Session.getInstance().getCurrentUser();
		// The subscribe button is shown and bound only for a logged-in user. Its listener is
		// rebuilt on every update with the detail's houseId.
		if (user != null) {
			pubStatus = PubStatus.getByCode(detail.getIsPub());
			subBtn.setVisibility(View.VISIBLE);
			if (PubStatus.Y.equals(pubStatus)) {
				subBtn.setImageResource(R.drawable.estate_detail_heart_red_30);
			} else {
				subBtn.setImageResource(R.drawable.estate_detail_heart_gray_30);
			}
			subBtn.setOnClickListener(new subButListener(detail.getHouseId()));
		}

		houseNameTxt.setText(detail.getHouseName());
		salesStatusTxt.setText(detail.getStatusName());
		// Detail fields are set as-is, with no null handling.
		priceTxt.setText(detail.getPrice());
		regionNameTxt.setText(detail.getRegionName());
		addressTxt.setText(detail.getAddress());
		cooperationTxt.setText(detail.getCooperation());
		discountTxt.setText(detail.getDiscount());
		marketingTxt.setText(detail.getMarketingSkill());
		supportTxt.setText(detail.getFangmengSupport());
		// The label is a resource prefix joined with the representative's name; this prints "null"
		// when the name is missing.
		callTxt.setText(getResources().getString(R.string.contact_service_representative) + detail.getServiceRepresentativeName());
		// The sales end time comes from the Estate passed in the intent, not from the loaded
		// detail.
		salesEndTimeTxt.setText(estate.getSalesEndTime());

		// 记录维约的名称、电话
		serviceRepresentativeName = detail.getServiceRepresentativeName();
		// These two fields feed the call button and the house-parameter screen.
		serviceRepresentativePhoneNo = detail.getServiceRepresentativePhoneNo();

		houseAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map opens only when both coordinates are present; otherwise the click does
				// nothing.
				String latitude = detail.getLatitude();
				String longitude = detail.getLongitude();
				if (latitude == null || longitude == null) {
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("latitude", latitude);
					bundle.putString("longitude", longitude);
					bundle.putString("houseName", detail.getHouseName());
					gotoActivity(HouseMapActivity.class, bundle);
				}
			}
		});

		// After the list heights change, this returns the scroll position to the top.
		scrollView1.scrollTo(0, 0);
	}

	// 展开收取合作、折扣、营销、支持
	void expandingClick(View btn, final TextView expandingTxt, final ImageView expandingIv, final TextView contentTxt,
			final int minHeightPx) {
		// The current state is read from the label text. If it equals R.string.expanding, the
		// content grows to wrap_content and the label switches to R.string.indention. Otherwise
		// the content shrinks back to minHeightPx. So the layout's initial label decides what the
		// first click does.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getResources().getString(R.string.expanding).equals(expandingTxt.getText())) {
					LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					contentTxt.setLayoutParams(textviewParams);
					contentTxt.requestLayout();
					expandingTxt.setText(getResources().getString(R.string.indention));
					expandingIv.setImageResource(R.drawable.icon_arrow_up);
				} else {
					LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minHeightPx);
					contentTxt.setLayoutParams(textviewParams);
					contentTxt.requestLayout();
					expandingTxt.setText(getResources().getString(R.string.expanding));
					expandingIv.setImageResource(R.drawable.icon_arrow_down);
				}
			}
		});
	}

	/**
	 * Toggles the subscription for the houseId captured when updateView bound it, using pubStatus
	 * to pick the request.
	 */
	class subButListener implements View.OnClickListener {

		private String houseId;

		public subButListener(String houseId) {
			this.houseId = houseId;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before either request and dismissed in onComplete.
			final ProgressDialog progressDialog = ProgressDialogUtil.show(EstateDetailActivity.this, null, "loading...");
			// On success, pubStatus flips and the cache is updated, so a later cached loadDetail
			// shows the new heart. A failed request leaves both the state and the icon unchanged.
			if (PubStatus.Y.equals(pubStatus)) {
				ApiInvoker.getInstance().unsub(houseId,
						new BaseApiCallback(EstateDetailActivity.this) {

							@Override
							public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                // The field and the cache change on the callback's thread; only
                                // the icon change is posted to the UI thread.
                                if (apiResponse.isSuccess()) {
                                    pubStatus = PubStatus.N;
                                    EstateLocalStore.getInstance().updateHouseSubStatus(houseId, pubStatus);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            subBtn.setImageResource(R.drawable.estate_detail_heart_gray_30);
                                        }
                                    });
                                }
							}

							@Override
							public void onComplete(int statusCode) {
								progressDialog.dismiss();
							}
						});
			} else {
				ApiInvoker.getInstance().sub(houseId,
						new BaseApiCallback(EstateDetailActivity.this) {

                            @Override
                            public void onSucceed(int statusCode,
                                                  ApiResponse apiResponse) {
                                // Same order as the unsubscribe branch: state, then cache, then
                                // icon on the UI thread.
                                if (apiResponse.isSuccess()) {
                                    pubStatus = PubStatus.Y;
                                    EstateLocalStore.getInstance().updateHouseSubStatus(houseId, pubStatus);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            subBtn.setImageResource(R.drawable.estate_detail_heart_red_30);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onComplete(int statusCode) {
                                progressDialog.dismiss();
                            }
                        });
			}
		}
	}

	/**
	 * Opens the clicked house type, passing it to HouseTypeDetailActivity as JSON under
	 * "houseType".
	 */
	class HouseTypeListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int realPos = position;
			FmtLog.debug("position:" + position + ",id=" + id);
			// The bounds check keeps a position outside the current data list, such as a header or
			// footer position, from being used as an index.
			if (realPos >= 0 && realPos < houseTypeDataSource.getDataList().size()) {
				HouseType itemData = houseTypeDataSource.getDataList().get(realPos);
				FmtLog.debug("clicked:" + itemData);
				Bundle bundle = new Bundle();
				bundle.putString("houseType", JsonUtil.writeValueAsString(itemData));
				gotoActivity(HouseTypeDetailActivity.class, bundle);
			}
		}
	}

	/**
	 * Opens the clicked activity as a Recent, taken from RecentLocalStore or fetched by activity
	 * id when it is not stored locally.
	 */
	class ActivityListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int realPos = position;
			FmtLog.debug("position:" + position + ",id=" + id);
			if (realPos >= 0 && realPos < activityDataSource.getDataList().size()) {
				HouseActivity itemData = activityDataSource.getDataList().get(realPos);
				FmtLog.debug("clicked:" + itemData);
				final Recent recent = RecentLocalStore.getInstance().loadForRecent(itemData.getActivityId());
				if (recent == null) {
					// The onComplete and onFail handlers are empty, so a failed or unsuccessful
					// fetch just results in no navigation and no message.
					ApiInvoker.getInstance().loadRecentDetail(itemData.getActivityId(), new ApiInvoker.Callback() {
						@Override
						public void onSucceed(int statusCode, ApiResponse apiResponse) {
							if (apiResponse.isSuccess()) {
								Map<String, ?> bizData = apiResponse.getBizDataMap();
								Recent recent = RecentDetail.recentFromMap(bizData);

								Bundle bundle = new Bundle();
								// Both paths build the same bundle: the Recent as JSON plus "from"
								// set to "house".
								bundle.putString("recent", JsonUtil.writeValueAsString(recent));
								bundle.putString("from", "house");
								gotoActivity(RecentDetailActivity.class, bundle);
							}
						}

						@Override
						public void onComplete(int statusCode) {

						}

						@Override
						public void onFail(int statusCode, Exception ex) {

						}
					});

				} else {
					Bundle bundle = new Bundle();
					bundle.putString("recent", JsonUtil.writeValueAsString(recent));
					bundle.putString("from", "house");
					gotoActivity(RecentDetailActivity.class, bundle);
				}
			}
		}
	}

	/**
	 * Delay in milliseconds between banner auto-page steps.
	 */
	final int millis = 5000;

	@Override
	public void onEvent(String event, Object... args) {
		// The event's args are ignored; the lists are rebuilt from the cached detail. That detail
		// is read on the posting thread, and when none is cached the posted runnable does nothing.
		final EstateDetail estateDetail = EstateLocalStore.getInstance().queryEstateDetail(estate.getHouseId());
		if (KVOEvents.RefreshHouseTypeList.equals(event)) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (estateDetail != null) {
						houseTypeDataSource.setDataList(estateDetail.getHouseTypeList());
						houseTypeListAdapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(houseTypeListView);
					}

				}
			};
			// Posted to the UI thread because KVO events may be raised from any thread.
			this.getActivity().runOnUiThread(runnable);
		} else if (KVOEvents.RefreshHouseActivityList.equals(event)) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (estateDetail != null) {
						activityDataSource.setDataList(estateDetail.getActivityList());
						activityListAdapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(activityListView);
					}
				}
			};
			this.getActivity().runOnUiThread(runnable);
		}
	}

	// 轮播图自动翻页
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 advances the banner. It stops when the screen is not running or has fewer
			// than two pages. Otherwise it moves to (current + 1) % total, so with 3 pages, page 2
			// wraps to 0, and it re-queues itself to continue the cycle.
			switch (msg.what) {
			case 1:
				if (!running) {
					break;
				}
				int totalcount = bannerPagerAdapter.getCount();
				if (totalcount == 0||totalcount ==1) {
					break;
				}
				int currentItem = viewPager.getCurrentItem();
				int toItem = (currentItem + 1) % totalcount;
				FmtLog.debug("totalcount: " + totalcount + "   currentItem: " + currentItem + "   toItem: " + toItem);
				viewPager.setCurrentItem(toItem, true);
				mHandler.sendEmptyMessageDelayed(1, millis);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * init suppresses scheduling on the first resume; running is the gate each queued message
	 * checks before paging.
	 */
	boolean init = false;
	boolean running = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes restart the paging cycle that onPause removed.
		running = true;
		if (!init) {
			mHandler.sendEmptyMessageDelayed(1, millis);
		} else {
			init = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing pending messages and clearing running stops the cycle, even if a message is
		// already being handled.
		mHandler.removeMessages(1);
		running = false;
	}

	@Override
	public void onLoad() {
		// The banner adapter reports that it has loaded, which starts the first paging cycle.
		mHandler.sendEmptyMessageDelayed(1, millis);
	}

	@Override
	public void imageOnClick(Banner banner) {
		gotoPhotoActivit();
	}
	
	/**
	 * Opens HousePhotoActivity with the estate's houseId and houseName; the name is the loaded one
	 * once updateView has run.
	 */
	void gotoPhotoActivit() {
		Bundle bundle = new Bundle();
		bundle.putString("houseId", estate.getHouseId());
		bundle.putString("houseName", estate.getHouseName());
		gotoActivity(HousePhotoActivity.class, bundle);
	}
	
}
