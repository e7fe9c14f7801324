/*
 * Shows a pull-to-refresh, paginated list of recent items for the session's city, split into
 * channels chosen from a radio group, with a local store used as a cache in front of the server
 * API. createView wires the list and the group and calls loadChannel. setChannel rebuilds the
 * radio buttons and checks one, and that check reaches onCheckedChanged, which loads the channel's
 * first page from the store or from the server. Pull refresh, load more and deleted-item pruning
 * then update the store and dataList, which the adapter reads through loadData. Server callbacks
 * post view and list changes back with runOnUiThread. The isLoading, isLoadingChannel and
 * isLoadingDeleted flags each drop a new request of their kind while one is still running.
 */
package com.dorrero.FangMengTong.Main.Recent;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentChannel;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Recent.Adapter.RecentListAdapter;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.DeviceUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLAdapter;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.maxwin.view.XListView;

public class RecentViewControllerV2 extends IDLViewController.BaseViewController implements XListView.IXListViewListener, IDLAdapter.DataSource, AdapterView.OnItemClickListener, KVO.Observer, RadioGroup.OnCheckedChangeListener {

    /**
     * Root view, inflated once by createView and returned by getView, so the layout and its state
     * are reused across attachments.
     */
    private View container;

    /**
     * Rows shown by the list, all of them Recent objects. The adapter reads this same list through
     * loadData, so each change here is followed by notifyDataSetChanged on the UI thread.
     */
    private List<Object> dataList = new ArrayList<Object> ();

    private RecentListAdapter recentListAdapter;

    /**
     * List with a pull-refresh header and a load-more footer; load more stays off until a load
     * shows a full page.
     */
    private XListView mListView;

    /**
     * Shared by pull refresh, first-page load and load more, so a channel switch that arrives
     * while any of them runs is dropped, not queued; loadCheckedChannel loads it once that load is
     * done.
     */
    private boolean isLoading = false;

    /**
     * Set while a channel-list request is out, so a loadChannel call during it (for example after
     * a city change) sends no second request. It is cleared on both success and failure.
     */
    private boolean isLoadingChannel = false;

    /**
     * Guards the deleted-id request made in willAttachToActivity, so attaching again while it runs
     * sends no second request.
     */
    private boolean isLoadingDeleted = false;

    /**
     * Zero-based page index passed to the store's queryRecent. First-page loads and pull refresh
     * reset it to 0, and loadMore advances it before querying.
     */
    private int currentPage;

    /**
     * Holds one radio button per channel, rebuilt by setChannel. The checked button's tag is the
     * channel id that pull refresh, load more and loadCheckedChannel read.
     */
    RadioGroup channelGroup;

    /**
     * Keyed by city code followed directly by channel id, with no separator. True means the server
     * refresh for that pair has already succeeded while this controller is alive. Written from
     * server callbacks and the UI thread alike.
     */
    private Map<String, Boolean> recentRefreshMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Keyed by city code. Once this holds true for a city, loadChannel skips the background server
     * refresh of that city's cached channels.
     */
    private Map<String, Boolean> channelRefreshMap = new HashMap<String, Boolean>();

    @Override
    public boolean shouldCreateView() {
        // True only until the first createView, so the inflated layout is kept rather than
        // rebuilt.
        return container == null;
    }

    @Override
    public View createView() {
        container = LayoutInflater.from(getActivity()).inflate(R.layout.vc_recent_v2, null);

        mListView = (XListView)container.findViewById(R.id.xListView);
        // Load more starts off and is turned on only after a load shows at least PAGE_SIZE rows.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);

        recentListAdapter = new RecentListAdapter(getActivity());
        recentListAdapter.setDataSource(this);
        mListView.setAdapter(recentListAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        TextView back = (TextView) container.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(WelcomeActivity.class);
            }
        });

        // The listener must be set before loadChannel, because the setChecked call in setChannel
        // is what starts the first page load.
        this.channelGroup = (RadioGroup)container.findViewById(R.id.channelGroup);
        this.channelGroup.setOnCheckedChangeListener(this);

        this.loadChannel();

        // Registered here and removed in destroyView. onEvent answers each of the three events by
        // reloading the channels.
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.ChangeCityEvent, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLogout, this);
        return container;
    }

    private void onLoad() {
        // Both indicators are stopped, since this one method ends pull refresh as well as load
        // more.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onRefresh() {
        // Dropped, not queued, while any list load runs.
        if (!this.isLoading) {
            // The from and to bounds span all realistic publish times, so this request is not
            // limited to items newer than those cached.
            String from = "1970-01-01 00:00:00";
            final City city = Session.getInstance().getCity();
            RadioButton menuBtn = (RadioButton)container.findViewById(channelGroup.getCheckedRadioButtonId());
            final String channel;
            // No checked button, as after an empty channel list, maps to the empty channel, the
            // same value setChannel loads in its empty case.
            if (menuBtn == null) {
                channel = "";
            } else {
                channel = (String)menuBtn.getTag();
            }

            this.isLoading = true;
            FmtLog.debug("下拉刷新 city_code = " + city.getCode() + ", channel = " + channel + ", from = " + from);
            ApiInvoker.getInstance().loadAllRecent(city.getCode(), channel, from, "2099-01-01 00:00:00", new BaseApiCallback(getActivity()) {
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    // The flag is cleared in the callback itself, before the UI work is posted.
                    RecentViewControllerV2.this.isLoading = false;
                    // Marks this city and channel as refreshed, so loadRecentFirstPage stops
                    // calling onRefresh for the pair. For example, city code 310000 with channel 7
                    // gives the key 3100007.
                    recentRefreshMap.put(city.getCode() + channel, true);

                    // Server items are written to the store one at a time, replacing any stored
                    // copy. The list is then rebuilt from the store's first page, not from the
                    // response, so it follows the store's ordering and page size.
                    List<Map<String, Object>> items = (List<Map<String, Object>>)apiResponse.getBizDataMap().get("items");
                    if (items != null && !items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            Recent recent = Recent.recentFromDict(items.get(i));
                            RecentLocalStore.getInstance().deleteAndInsertRecent(recent);
                        }
                    }

                    RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh restarts paging: the list is replaced with page 0 from the
                            // store, and currentPage is reset so that the next load more reads
                            // page 1.
                            dataList.clear();
                            currentPage = 0;
                            dataList.addAll(RecentLocalStore.getInstance().queryRecent(city.getCode(), channel, currentPage));
                            // A full page means more rows may follow, so load more is enabled.
                            // Fewer than PAGE_SIZE rows means the end was reached.
                            if (dataList.size() >= ApiInvoker.PAGE_SIZE) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }

                            recentListAdapter.notifyDataSetChanged();
                            onLoad();
                            // This runs after isLoading was cleared above; otherwise the catch-up
                            // load for a channel checked meanwhile would be dropped as well.
                            loadCheckedChannel(channel);
                        }
                    });
                }

                @Override
                public void onFail(int statusCode, Exception ex) {
                    super.onFail(statusCode, ex);

                    RecentViewControllerV2.this.isLoading = false;

                    RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure load more is turned off, and the list keeps its old rows.
                            mListView.setPullLoadEnable(false);
                            onLoad();
                            loadCheckedChannel(channel);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        // The adapter gets the live list, so changes show once notifyDataSetChanged is called.
        return dataList;
    }

    private void loadChannel() {
        final City city = Session.getInstance().getCity();
        FmtLog.debug("本地加载频道 city_code = " + city.getCode());
        // Cached channels are shown at once. The server is asked directly only when the cache is
        // empty, or in the background when the device is online and this city's channels have not
        // been refreshed yet.
        final List<RecentChannel> channels = RecentLocalStore.getInstance().queryRecentChannel(city.getCode());

        if (channels == null || channels.size() == 0) {
            // backendRefresh is false here, so setChannel ignores any earlier selection and checks
            // the first channel.
            this.onRefreshChannel(city, false);
        } else {
            this.setChannel(city.getCode(), channels, false);
            if (DeviceUtil.isOnline()) {
                Boolean isRefresh = channelRefreshMap.get(city.getCode());
                if (isRefresh == null || !isRefresh) {
                    // backendRefresh is true, so setChannel keeps the user's checked channel if
                    // the server still lists it.
                    this.onRefreshChannel(city, true);
                }
            }
        }
    }

    void onRefreshChannel(final City city, final boolean backendRefresh) {
        // A second call while a request is out is dropped.
        if (!this.isLoadingChannel) {
            this.isLoadingChannel = true;
            FmtLog.debug("刷新频道 city_code =  " + city.getCode() + ", backendRefresh = " + backendRefresh);
            ApiInvoker.getInstance().loadChannel(city.getCode(), new BaseApiCallback(getActivity()) {
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    // Recorded only on success, so after a failed request loadChannel tries the
                    // background refresh again on its next call.
                    channelRefreshMap.put(city.getCode(), true);

                    List<Map<String, Object>> items = (List<Map<String, Object>>)apiResponse.getBizDataMap().get("items");
                    List<RecentChannel> channels = new ArrayList<RecentChannel>();
                    // The city's cached channels are deleted before the new ones are inserted, so
                    // channels the server no longer lists disappear. An empty response leaves the
                    // city with no cached channels.
                    RecentLocalStore.getInstance().deleteRecentChannelByCity(city.getCode());
                    if (items != null && !items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            RecentChannel channel = RecentChannel.recentChannelFromDict(items.get(i));
                            channels.add(channel);
                            RecentLocalStore.getInstance().insertRecentChannel(channel);
                        }
                    }

                    // setChannel posts its work to the UI thread itself, so it can be called from
                    // this callback.
                    RecentViewControllerV2.this.setChannel(city.getCode(), channels, backendRefresh);

                    RecentViewControllerV2.this.isLoadingChannel = false;
                }

                @Override
                public void onFail(int statusCode, Exception ex) {
                    super.onFail(statusCode, ex);
                    RecentViewControllerV2.this.isLoadingChannel = false;
                }
            });
        }
    }

    void setChannel(final String cityCode, final List<RecentChannel> channels, final boolean backendRefresh) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 is the RadioGroup value for no checked button. On a cache load it stays -1,
                // so the first channel gets checked.
                int hasCheckId = -1;

                if (backendRefresh) {
                    // 云端刷新，才获取当前选中数据
                    hasCheckId = channelGroup.getCheckedRadioButtonId();
                }

                // The buttons are rebuilt from scratch on every call.
                channelGroup.removeAllViews();
                if (channels == null || channels.size() <= 0) {
                    // With no channels there is no button to check, so the empty channel's first
                    // page is loaded directly.
                    loadRecentFirstPage("");
                } else {
                    boolean isExist = false;
                    RadioGroup _channelGroup = null;
                    RadioButton item = null;
                    for (RecentChannel channel : channels) {
                        // Inflating with attachToRoot true adds the button to channelGroup and
                        // returns channelGroup itself, so the new button is its last child.
                        _channelGroup = (RadioGroup)LayoutInflater.from(getActivity()).inflate(R.layout.channel_radio, channelGroup, true);
                        item = (RadioButton)_channelGroup.getChildAt(_channelGroup.getChildCount() - 1);
                        // The view id is derived from the channel id string, so it stays the same
                        // across rebuilds and the earlier checked id can be matched against the
                        // new buttons.
                        item.setId(("channel_" + channel.getChannelId()).hashCode());
                        item.setText(channel.getTitle());
                        item.setTag(channel.getChannelId());

                        // Pairs not yet seen start as false (not refreshed). An existing true is
                        // kept, so switching back to that channel later does not refresh it again.
                        if (!recentRefreshMap.containsKey(cityCode + channel.getChannelId())) {
                            recentRefreshMap.put(cityCode + channel.getChannelId(), false);
                        }

                        if (item.getId() == hasCheckId) {
                            isExist = true;
                        }
                    }

                    // clearCheck resets the group's checked id to -1, which onCheckedChanged
                    // ignores. The setChecked below then counts as a change even when the same
                    // channel is checked again, so its first page load is started.
                    channelGroup.requestLayout();
                    channelGroup.clearCheck();

                    // The earlier channel is kept only on a background refresh, and only if the
                    // server still lists it; otherwise the first button is checked.
                    if (isExist && hasCheckId != -1) {
                        ((RadioButton)channelGroup.findViewById(hasCheckId)).setChecked(true);
                    } else {
                        ((RadioButton)channelGroup.getChildAt(0)).setChecked(true);
                    }
                }
            }
        });
    }

    private void loadRecentFirstPage(final String channel) {
        // Dropped while any list load runs. The callbacks of server loads call loadCheckedChannel
        // to catch up if the checked channel changed.
        if (!this.isLoading) {
            this.isLoading = true;
            final City city = Session.getInstance().getCity();
            this.currentPage = 0;

            FmtLog.debug("加载 city_code = " + city.getCode() + ", channel = " + channel + " 的第一页动态");
            final List<Recent> recents = RecentLocalStore.getInstance().queryRecent(city.getCode(), channel, this.currentPage);
            // With nothing cached for this pair, the first page comes from the server, is stored,
            // and page 0 is then shown from the store.
            if (recents == null || recents.size() == 0) {
                ApiInvoker.getInstance().loadRecent(city.getCode(), channel, "1970-01-01 00:00:00", "2099-01-01 00:00:00", new BaseApiCallback(getActivity()) {
                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        RecentViewControllerV2.this.isLoading = false;
                        // Marked as refreshed, so a later cached first-page load of this pair does
                        // not also trigger onRefresh.
                        RecentViewControllerV2.this.recentRefreshMap.put(city.getCode() + channel, true);

                        List<Map<String, Object>> items = (List<Map<String, Object>>)apiResponse.getBizDataMap().get("items");
                        if (items != null && !items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                Recent recent = Recent.recentFromDict(items.get(i));
                                RecentLocalStore.getInstance().deleteAndInsertRecent(recent);
                            }
                        }

                        RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.clear();
                                dataList.addAll(RecentLocalStore.getInstance().queryRecent(city.getCode(), channel, RecentViewControllerV2.this.currentPage));
                                if (RecentViewControllerV2.this.dataList != null && RecentViewControllerV2.this.dataList.size() >= ApiInvoker.PAGE_SIZE) {
                                    RecentViewControllerV2.this.mListView.setPullLoadEnable(true);
                                } else {
                                    RecentViewControllerV2.this.mListView.setPullLoadEnable(false);
                                }

                                RecentViewControllerV2.this.recentListAdapter.notifyDataSetChanged();
                                loadCheckedChannel(channel);
                            }
                        });
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex) {
                        super.onFail(statusCode, ex);
                        RecentViewControllerV2.this.isLoading = false;

                        RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the list is left as it was, and only the catch-up
                                // load runs.
                                loadCheckedChannel(channel);
                            }
                        });
                    }
                });

            } else {
                // The cached page is shown without a server call. The flag is cleared below on
                // this thread, without waiting for the posted runnable.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        dataList.addAll(recents);
                        if (dataList.size() >= ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }

                        recentListAdapter.notifyDataSetChanged();
                    }
                });

                // Cleared before the onRefresh call below, which would otherwise be dropped by its
                // own isLoading check.
                this.isLoading = false;

                // When the device is online and this pair has not been refreshed while this
                // controller has been alive, a pull refresh follows to bring the cache up to date.
                // onRefresh reads the channel from the checked button, not from this method's
                // argument.
                if (DeviceUtil.isOnline()) {
                    Boolean isRefresh = recentRefreshMap.get(city.getCode() + channel);
                    if (isRefresh == null || !isRefresh) {
                        this.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Ends a load of the given channel on the UI thread: a channel checked meanwhile had its first
     * page dropped by isLoading, so that page is loaded now.
     */
    private void loadCheckedChannel(String channel) {
        RadioButton menuBtn = (RadioButton)container.findViewById(channelGroup.getCheckedRadioButtonId());
        // No checked button counts as the empty channel, matching the no-channel case in
        // setChannel.
        String checked = menuBtn == null ? "" : (String)menuBtn.getTag();
        // Nothing more happens when the checked channel is the one just loaded; otherwise its
        // first page is loaded, which also resets currentPage.
        if (!checked.equals(channel)) {
            loadRecentFirstPage(checked);
        }
    }

    public void loadMore() {
        if (!this.isLoading) {
            this.isLoading = true;
            FmtLog.debug("加载更多");

            final City city = Session.getInstance().getCity();
            RadioButton menuBtn = (RadioButton)container.findViewById(channelGroup.getCheckedRadioButtonId());
            final String channel;
            if (menuBtn == null) {
                channel = "";
            } else {
                channel = (String)menuBtn.getTag();
            }

            // The page index is advanced before the store query, and it stays advanced whichever
            // branch follows.
            final List<Recent> recents = RecentLocalStore.getInstance().queryRecent(city.getCode(), channel, ++this.currentPage);
            if (recents == null || recents.size() == 0) {
                // With the cache exhausted, the server is asked for items published up to the last
                // shown row's publish time. With no rows shown, the upper bound stays at 2099.
                String to = "2099-01-01 00:00:00";
                if (this.dataList != null && dataList.size() > 0) {
                    Recent last_activity = (Recent)this.dataList.get(this.dataList.size() - 1);
                    to = last_activity.getPublishTime();
                }

                ApiInvoker.getInstance().loadRecent(city.getCode(), channel, "1970-01-01 00:00:00", to, new BaseApiCallback(getActivity()) {
                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        RecentViewControllerV2.this.isLoading = false;

                        List<Map<String, Object>> items = (List<Map<String, Object>>)apiResponse.getBizDataMap().get("items");
                        // Returned items are kept in arrival order for appending, and are also
                        // stored so that later page queries can find them.
                        final List<Recent> recents = new ArrayList<Recent>();
                        if (items != null && !items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                Recent recent = Recent.recentFromDict(items.get(i));
                                recents.add(recent);
                                RecentLocalStore.getInstance().deleteAndInsertRecent(recent);
                            }
                        }

                        RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.addAll(recents);
                                // Unlike the first-page loads, this full-page test looks at the
                                // new batch alone: a batch shorter than PAGE_SIZE ends load more.
                                if (recents.size() >= ApiInvoker.PAGE_SIZE) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }

                                recentListAdapter.notifyDataSetChanged();
                                onLoad();
                                loadCheckedChannel(channel);
                            }
                        });
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex) {
                        super.onFail(statusCode, ex);
                        RecentViewControllerV2.this.isLoading = false;

                        RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure turns load more off until a later load shows a full
                                // page.
                                mListView.setPullLoadEnable(false);
                                onLoad();
                                loadCheckedChannel(channel);
                            }
                        });
                    }
                });
            } else {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.addAll(recents);
                        if (recents.size() >= ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }

                        recentListAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });

                // The cached branch finishes on this thread, so the flag is cleared here rather
                // than in a callback.
                this.isLoading = false;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list's pull-refresh header, so dataList row n sits at position n + 1.
        final Recent itemData = (Recent)this.dataList.get(position - 1);
        if (itemData != null) {
            Bundle bundle = new Bundle();
            // The item is passed to the detail screen as a JSON string in the bundle.
            bundle.putString("recent", JsonUtil.writeValueAsString(itemData));
            bundle.putString("from", "recent");
            gotoActivity(RecentDetailActivity.class, bundle);
        }
    }

    @Override
    public void willAttachToActivity() {
        super.willAttachToActivity();

        // Runs on each attach while the device is online, unless an earlier request is still out.
        if (DeviceUtil.isOnline() && !isLoadingDeleted) {
            this.isLoadingDeleted = true;

            final City city = Session.getInstance().getCity();
            // The store's oldest and newest publish times for the city bound the server query.
            // When the store returns no range, no request is sent.
            MaxMinTime maxmintime = RecentLocalStore.getInstance().queryAllMaxMinTime(city.getCode());
            if (maxmintime != null) {
                FmtLog.debug("loadDeleteActivityids.." + System.currentTimeMillis());
                ApiInvoker.getInstance().loadDeleteActivityids(city.getCode(), maxmintime.getMinTime(), maxmintime.getMaxTime(), new BaseApiCallback(RecentViewControllerV2.this.getActivity()) {
                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        RecentViewControllerV2.this.isLoadingDeleted = false;

                        List<Map<String, Object>> items = (List<Map<String, Object>>)apiResponse.getBizDataMap().get("items");
                        if (items != null && !items.isEmpty()) {
                            final List<String> ids = new ArrayList<String>();
                            for (int i = 0; i < items.size(); i++) {
                                String id = (String)items.get(i).get("activityId");
                                ids.add(id);
                            }

                            RecentViewControllerV2.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A probe Recent holding only the id is found with indexOf,
                                    // which compares through Recent.equals. Each match is removed
                                    // from the shown list, and the adapter is notified once if
                                    // anything changed.
                                    boolean change = false;
                                    for (String id : ids) {
                                        Recent recent = new Recent();
                                        recent.setId(id);

                                        int i = dataList.indexOf(recent);
                                        if (i != -1) {
                                            change = true;
                                            dataList.remove(i);
                                        }
                                    }

                                    if (change) {
                                        recentListAdapter.notifyDataSetChanged();
                                    }

                                    // Every returned id is then deleted from the recent store and
                                    // from the estate store's house activities, whether or not it
                                    // was on screen.
                                    for (String id : ids) {
                                        Recent recent = new Recent();
                                        recent.setId(id);

                                        RecentLocalStore.getInstance().deleteRecent(recent);
                                        EstateLocalStore.getInstance().delHouseActivity(id);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex) {
                        RecentViewControllerV2.this.isLoadingDeleted = false;
                    }
                });
            }
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        // Each event clears the shown list and reloads the channels for the session's current
        // city, all on the UI thread.
        if (KVOEvents.ChangeCityEvent.equals(event)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataList.clear();
                    recentListAdapter.notifyDataSetChanged();
                    mListView.requestLayout();

                    loadChannel();
                }
            });
        } else if (KVOEvents.KVOLoginSuccess.equals(event)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Login and logout also delete every cached recent, so the first-page load
                    // that follows finds the cache empty and fetches from the server.
                    RecentLocalStore.getInstance().deleteAllRecents();

                    dataList.clear();
                    recentListAdapter.notifyDataSetChanged();
                    mListView.requestLayout();

                    loadChannel();
                }
            };
            getActivity().runOnUiThread(runnable);
        } else if (KVOEvents.KVOLogout.equals(event)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RecentLocalStore.getInstance().deleteAllRecents();

                    dataList.clear();
                    recentListAdapter.notifyDataSetChanged();
                    mListView.requestLayout();

                    loadChannel();
                }
            };
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void destroyView() {
        // Removes the three observers registered in createView before the base class tears down
        // the view.
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.ChangeCityEvent, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLogout, this);
        super.destroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FmtLog.debug("radiobutton change checked id = " + checkedId);
        // -1 comes from clearCheck in setChannel and is ignored.
        if (checkedId != -1) {
            RadioButton button = (RadioButton)container.findViewById(channelGroup.getCheckedRadioButtonId());
            // Returns early when the checked id matches no view in the container.
            if (button == null) {
                FmtLog.debug("radiobutton checked id = " + channelGroup.getCheckedRadioButtonId());
                return;
            }

            String channel = (String)button.getTag();
            FmtLog.debug("radiobutton channel = " + channel);

            loadRecentFirstPage(channel);

            // Only the checked button's text is drawn bold, set by toggling fake bold on each
            // button's paint.
            int count = channelGroup.getChildCount();
            RadioButton item = null;
            for (int i = 0; i < count; i++) {
                item = (RadioButton)channelGroup.getChildAt(i);
                if (item != null) {
                    if (checkedId == item.getId()) {
                        TextPaint textPaint = item.getPaint();
                        if (textPaint != null) {
                            textPaint.setFakeBoldText(true);
                        }
                    } else {
                        TextPaint textPaint = item.getPaint();
                        if (textPaint != null) {
                            textPaint.setFakeBoldText(false);
                        }
                    }
                }
            }
        }
    }
}
