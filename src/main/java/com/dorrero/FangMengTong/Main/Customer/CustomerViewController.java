/*
 * Shows the logged-in broker's customer list, with a house filter, a keyword search,
 * pull-to-refresh, paging and a select mode for texting several customers at once. createView
 * builds the screen once and registers for login, logout and refresh-list events on the
 * application KVO bus; destroyView unregisters them. Every list request goes through
 * ApiInvoker.getCustomerList with houseId, keyword and currentPage. loadWhenViewFirstShow and
 * onRefresh replace dataList with page 1, while loadMore appends the next page. Network callbacks
 * switch to the UI thread with runOnUiThread before changing dataList, which the adapter reads
 * back through loadData. In select mode, ticked rows collect in checkMap, which is shared with the
 * adapter, and sendMsg passes their phone numbers to an SMS app.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Customer;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.Adapter.CustomerListAdapter;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.RegisterActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLAdapter;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * Acts as its own list data source, item-click handler, XListView pull listener, click handler for
 * every button and KVO observer, so all of these callbacks land on this one object and share its
 * fields.
 */
public class CustomerViewController extends IDLViewController.BaseViewController  implements IDLAdapter.DataSource,
        AdapterView.OnItemClickListener, XListView.IXListViewListener,
        View.OnClickListener, KVO.Observer {
    //初始化

    private View container;
    /**
     * Pull-to-refresh list. Its pull-up footer is switched on and off after each load, depending
     * on whether a full page came back.
     */
    private XListView mListView;
    private CustomerListAdapter customerListAdapter;
    private View customerStatusSelector; //关于客户的状态信息
    private PopupWindow selectorWindow;//定义popwindown 用在点击后提示的小功能
    private BrokerHousePopWindow brokerHousePopWindow;
    private TextView customerStatusTitle;//客户状态标题
    private ImageView addCustomerBtn;          //添加客户的图片
    private EditText keyWordText;
    private View notLoginView;//没有登录的时候显示
    private View loginBtn;
    private View register;
    private TextView selectBtn;            //选择按钮
    private TextView cancelBtn;            //取消按钮
    private TextView smsBtn;               //群发短信按钮
    private TextView selectedTitle;        //已选择**位的文字
    //业务相关的变量
    private boolean customerStatusSelectorShown;
    /**
     * House filter sent with every list request. createView sets it to an empty string, and the
     * popup's change callback replaces it with the chosen house's id.
     */
    private String houseId;  //按楼盘筛选
    /**
     * One-based page counter. Full reloads reset it to 1, and loadMore increments it before
     * sending its request.
     */
    private int currentPage;
    /**
     * Trimmed search text. It stays null until the first editor action, and every later request
     * sends it along with houseId.
     */
    private String keyword;
    /**
     * Set while a request is in flight. loadWhenViewFirstShow and loadMore return early when it is
     * set, and each success or failure callback clears it.
     */
    private boolean isLoading = false;//是否正在加载数据
    /**
     * While set, a first page with no items opens a no-results dialog. Closing that dialog clears
     * it, and so does the first opening of the house selector.
     */
    private boolean isSearching = false;
    /**
     * Rows the adapter shows, returned by loadData. The load callbacks change it only inside
     * runOnUiThread runnables, so the adapter never sees it change off the UI thread.
     */
    private List<Object> dataList = new ArrayList<Object>();//放置整个界面的所有数据
    /**
     * When set, the next opening of the house popup reloads its list once and then clears the
     * flag. Login, logout, refresh, the refresh-list event and an empty popup list all set it.
     */
    private boolean isRestBrokerHouseWhereData = false;//是否需要重置楼盘弹窗数据
    /**
     * Ticked customers keyed by customer id, so each customer appears at most once. The same map
     * is given to the adapter in createView and is read by sendMsg.
     */
    private Map<String,Customer> checkMap = new HashMap<String,Customer>();
    @Override
    public boolean shouldCreateView() {
        // The view is built only once: container stays null until createView assigns it.
        return this.container == null;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void willAttachToActivity() {
        // Runs on every attach and resyncs the widgets with the current login state. It needs
        // createView to have run first, because it uses the fields assigned there.
        super.willAttachToActivity();
        //根据用户是否登录,判断显示哪种界面
        if (Session.getInstance().getCurrentUser() == null) {//判断当前是否是已经登录
            notLoginView.setVisibility(View.VISIBLE);
            addCustomerBtn.setVisibility(View.GONE);
            //隐藏选择按钮
            selectBtn.setVisibility(View.GONE);
            //隐藏选择bar
            showSelectedBar(false);
        } else {//如果当前的已经登录
            notLoginView.setVisibility(View.GONE);
            addCustomerBtn.setVisibility(View.VISIBLE);
            selectBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void destroyView() {
        super.destroyView();
        // Removes the same three registrations that createView adds, so the KVO bus stops calling
        // onEvent after the view is destroyed.
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLoginSuccess, this); //注销
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLogout, this);//注销
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshCustomerList, this);//注销
    }

    /**
     * Order matters here: the observers are registered, the layout is inflated, the widgets are
     * found and wired, and only then is the first page requested.
     */
    @Override
    public View createView() {
        //绑定事件监听器
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLogout, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshCustomerList, this);
        // Inflated without a parent, so container is the standalone root that getView hands to the
        // framework.
        container = LayoutInflater.from(this.getActivity()).inflate(R.layout.vc_customer, null);
        assert(container != null);
        customerStatusSelector = container.findViewById(R.id.customerStatusSelector);//楼盘选择
        customerStatusSelector.setOnClickListener(this);//设置了该控件的监听事件
        mListView = (XListView) container.findViewById(R.id.listCustomerView);//客户列表
        customerStatusTitle = (TextView) container.findViewById(R.id.customerStatusTitle);//加载的房源的信息标题

        mListView.setPullLoadEnable(true);//可拉倒尾部控件可见
        mListView.setPullRefreshEnable(true);//可以拉倒顶部刷新,控件可见
        customerListAdapter = new CustomerListAdapter(this.getActivity());//使用客户列表的适配器
        customerListAdapter.setDataSource(this);
        // Hands checkMap to the adapter so that it can draw the tick state of rows as they are
        // rebuilt.
        customerListAdapter.setCheckMap(checkMap);
        mListView.setAdapter(customerListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        // Must be set before loadWhenViewFirstShow below, which sends houseId with the first
        // request.
        houseId = "";

        addCustomerBtn = (ImageView) container.findViewById(R.id.addCustomerBtn);
        addCustomerBtn.setOnClickListener(this);


        keyWordText = (EditText) container.findViewById(R.id.searchText);//搜索输入框
        // Any editor action counts as a search, whatever its actionId. Returning true consumes the
        // event.
        keyWordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed text becomes the keyword, so text made only of spaces is sent as an
                // empty keyword, not as null.
                keyword = keyWordText.getText().toString().trim();//获取到整个key的值,并加以去后空格
                isSearching = true;//标记为搜索状态
                // Reloads from page 1 with the new keyword. If a request is already in flight,
                // nothing is sent.
                loadWhenViewFirstShow();//查询
                hideSoftKeyboard();//隐藏键盘
                return true;
            }
        });

        notLoginView = container.findViewById(R.id.notLoginView);//未登录时显示的界面
        loginBtn = container.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        register = container.findViewById(R.id.register);//如果没有登录,就让其进行注册
        register.setOnClickListener(this);

        selectBtn = (TextView) container.findViewById(R.id.selectBtn);
        selectBtn.setOnClickListener(this);

        cancelBtn = (TextView) container.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        //添加事件监听事件
        smsBtn = (TextView) container.findViewById(R.id.smsBtn);
        smsBtn.setOnClickListener(this);


        selectedTitle = (TextView) container.findViewById(R.id.selectedTitle);
        // Requests page 1 at once if a user is logged in; if not, nothing loads until the login
        // event arrives.
        this.loadWhenViewFirstShow();//加载数据
        // Created after the first request is sent; that request does not use the popup. The popup
        // window itself is built later, on first show.
        brokerHousePopWindow = new BrokerHousePopWindow(getActivity(),this);

        return container;
    }



    /**
     * 添加客户
     */
    private void addCustomer(){
        gotoActivity(CustomerAddActivity.class);
    }

    /**
     * Stops both the refresh header and the load-more footer, whichever one is running, and sets
     * the refresh time label to a fixed text.
     */
    private void onLoad() {//结束刷新和加载更多

        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Clicks on the selector title and on maskPlaceHolder both toggle
        // the house popup; maskPlaceHolder gets no listener in this class.
        if(v.getId() ==  R.id.customerStatusSelector){//选择房源的位置
            this.toggleCustomerStatusSelector();
        } else if(v.getId() == R.id.maskPlaceHolder){
            this.toggleCustomerStatusSelector();
        } else if(v.getId() == R.id.loginBtn){
            gotoActivity(LoginActivity.class);//登录界面
        } else if(v.getId() == R.id.register){
            gotoActivity(RegisterActivity.class);//注册界面
        } else if(v.getId() ==  R.id.selectBtn){
            this.showSelectedBar(true);//显示选择栏
        }else if(v.getId() ==  R.id.cancelBtn){
            //取消按钮
            this.showSelectedBar(false);
            unSelected();
        }else if(v.getId() ==  R.id.addCustomerBtn){
            //添加客户按钮
            this.addCustomer();
        } else if(v.getId() ==  R.id.smsBtn){
          //发送短信
            //参数=checkMap
        sendMsg();

        }
    }

    /**
     * Shows or hides the house popup, then flips customerStatusSelectorShown. The arrow icon
     * points up while the popup is open and down while it is closed.
     */
    private void toggleCustomerStatusSelector() {
        //是否已显示
        if (customerStatusSelectorShown) {
            hideCustomerStatusSelector();
            ImageView indicator = (ImageView) container.findViewById(R.id.customerStatusSelectorIndicator);
            indicator.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.customer_type_selector_indicator_down));
        } else {
            showCustomerStatusSelector();
            ImageView indicator = (ImageView) container.findViewById(R.id.customerStatusSelectorIndicator);
            indicator.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.customer_type_selector_indicator_up));
        }
        customerStatusSelectorShown = !customerStatusSelectorShown;
    }

    private void showCustomerStatusSelector() {
        // The popup is built lazily on first show. That first show also ends search mode, so a
        // later empty result under a house filter does not open the no-results dialog.
        if(selectorWindow == null){
            isSearching = false;//退出搜索状态
            selectorWindow = brokerHousePopWindow.createBrokerHouseWind();
            brokerHousePopWindow.setChangelistener(new BrokerHousePopWindow.ChangeListener() {
                    @Override
                    public void change(Intentionhouse data){
                        // On picking a house, the house id becomes the filter and the house name
                        // becomes the title. The popup is closed through toggle, so the shown flag
                        // flips back, and page 1 is reloaded with the new filter.
                        houseId=data.getHouseId();
                        customerStatusTitle.setText(data.getHouseName());//显示楼盘名称
                        toggleCustomerStatusSelector();//关闭
                        hideCustomerStatusSelector();
                        loadWhenViewFirstShow();
                    }
                    @Override
                    public void noData() {
                        // The popup reported no data, so its list is reloaded the next time it
                        // opens.
                        isRestBrokerHouseWhereData = true;
                    }
                });
        }else {
            // On later openings, the popup reloads its list only if login, logout, refresh or an
            // empty list asked for it, and then clears the request.
            if(isRestBrokerHouseWhereData){//需要重置楼盘数据
                brokerHousePopWindow.restListData();
                isRestBrokerHouseWhereData =false;//修改了状态
            }
        }

        // Drops the popup down just below the title bar.
        selectorWindow.showAsDropDown(container.findViewById(R.id.titleContainer));//获取title部分加载popwindown
    }

    private void hideCustomerStatusSelector() {
        if (selectorWindow != null) {
            selectorWindow.dismiss();
        }
    }

    /**
     * Despite its name, this is the full reload from page 1 used by first show, search, house
     * choice, login and the refresh-list event. It does nothing when no user is logged in or a
     * request is in flight.
     */
    private void loadWhenViewFirstShow() {
        //如果当前的用户的状态不是为null的,那么开始获取数据
        if (Session.getInstance().getCurrentUser() == null) return;
        if (isLoading == true) return;
        isLoading = true;//获取数据进行中...
        currentPage = 1;

        // Only this path shows a blocking progress dialog; pull-to-refresh and load-more rely on
        // the list's own indicators.
        final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "loading...");

        //从服务器读取数据
        ApiInvoker.getInstance().getCustomerList(houseId, keyword, currentPage, new BaseApiCallback(getActivity()) {
            @Override
            public void onComplete(int statusCode) {
                // Closes the dialog whether the request succeeded or failed. isLoading is cleared
                // separately in onSucceed and onFail.
                progressDialog.dismiss();
            }

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                isLoading = false;

                Map<String, ?> bizData = apiResponse.getBizDataMap();
                FmtLog.debug("数据：", String.valueOf(bizData.get("items")));
                // Items arrive as raw maps, and each one is turned into a Customer off the UI
                // thread before the UI runnable swaps the list.
                List<Map<String, Object>> items = (List<Map<String, Object>>) bizData.get("items");
                Map<String, Object>  ext=(Map<String, Object>)bizData.get("ext");

                final List<Object> list = new ArrayList<Object>();//新建一个链表
                // With no items, the old rows are cleared and load-more is turned off. A
                // no-results dialog is shown only if this load came from a search.
                if (items == null || items.isEmpty()) {//判断是否有数据
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataList.clear();
                            customerListAdapter.notifyDataSetChanged();//没有数据的时候,提示更新
                            mListView.setPullLoadEnable(false);
                            onLoad();

                            if (isSearching) {//是否有搜索
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(getActivity().getString(R.string.customer_search_nocontent_hint))
                                        .setNegativeButton(getActivity().getString(R.string.alert_dialog_close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closing the dialog ends search mode, so later
                                                // empty reloads stay silent.
                                                isSearching = false;
                                            }
                                        }).create();
                                alertDialog.show();

                            }
                        }
                    });
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        Customer customer = Customer.customerFromMap(items.get(i));
                        list.add(customer);
                    }
                    getActivity().runOnUiThread(new Runnable() {//此处是更新界面
                        @Override
                        public void run() {
                            dataList.clear();
                            dataList.addAll(list);
                            // Load-more is turned on only if at least a full page of PAGE_SIZE
                            // rows came back. A shorter first page means there are no more pages.
                            if (dataList.size() >= ApiInvoker.PAGE_SIZE) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                            customerListAdapter.notifyDataSetChanged();//更新界面
                            onLoad();
                        }
                    });
                }
                // Unread count from the ext map, with a missing value defaulting to 0. It is fired
                // to RefreshCustomerReaded observers from the callback thread, not the UI thread.
                Integer totalUnReaded=(Integer)ext.get("totalUnReaded");

                if(totalUnReaded==null){
                    totalUnReaded=0;
                }
                FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerReaded, totalUnReaded);
            }

            @Override
            public void onFail(int statusCode, Exception e) {
                // BaseApiCallback handles the failure first. Then the loading flag is cleared so a
                // later reload can run.
                super.onFail(statusCode, e);
                isLoading = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a failure, load-more stays off until a later successful load turns
                        // it back on.
                        mListView.setPullLoadEnable(false);
                        onLoad();
                    }
                });

            }
        });


    }

    @Override
    public void onRefresh() {
        if (Session.getInstance().getCurrentUser() == null) return;
        isRestBrokerHouseWhereData = true;//true  代表用户的数据的替换

        isLoading = true;
        currentPage = 1;
        ApiInvoker.getInstance().getCustomerList(houseId, keyword, currentPage, new BaseApiCallback(getActivity()) {

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                isLoading = false;
                Map<String, ?> bizData = apiResponse.getBizDataMap();
                List<Map<String, Object>> items = (List<Map<String, Object>>) bizData.get("items");
                Map<String, Object>  ext=(Map<String, Object>)bizData.get("ext");
                final List<Customer> list = new ArrayList<Customer>();
                //items列表不为空时读取数据
                if (items == null || items.isEmpty()) {
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        Customer customer = Customer.customerFromMap(items.get(i));
                        list.add(customer);
                    }

                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        dataList.addAll(list);
                        // Same full-page rule as the first load: at least PAGE_SIZE rows turns
                        // load-more on.
                        if (dataList.size() >= ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        customerListAdapter.notifyDataSetChanged();//更新界面
                        onLoad();
                    }
                });

                Integer totalUnReaded=(Integer)ext.get("totalUnReaded");
                if(totalUnReaded==null){
                    totalUnReaded=0;
                }
                FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerReaded,totalUnReaded);
            }

            @Override
            public void onFail(int statusCode, Exception e) {
                super.onFail(statusCode, e);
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
        // Pull-up on the footer; this simply delegates to loadMore.
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's position 0 is not a data row, so positions shift down by one. For example,
        // position 3 reads dataList index 2. Out-of-range positions are ignored.
        position = position - 1;
        if (position >= 0 && position < dataList.size()) {

            final Customer itemData = (Customer) dataList.get(position);

            FmtLog.debug("clicked:" + itemData);
            //针对不同的模式处理不同的点击行为
            if (this.isSelectMode()) {
                View icon=view.findViewById(R.id.customerSelectedIcon);
                View blankView=view.findViewById(R.id.blankView);
                // A row counts as unticked when its icon is GONE or INVISIBLE and as ticked when
                // it is VISIBLE. A click flips the icon and adds or removes the customer in
                // checkMap by id.
                if(icon.getVisibility()==View.GONE||icon.getVisibility()==View.INVISIBLE){
                    icon.setVisibility(View.VISIBLE);
                    blankView.setVisibility(View.INVISIBLE);
                    checkMap.put(itemData.getId(),itemData);
                }else {
                    icon.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    checkMap.remove(itemData.getId());

                }
                // Count after the change: for example, ticking three rows and then unticking one
                // gives 2, so the title reads 已选择2位.
                int count=checkMap.size();
                setSelectedTitle(count);
                // Re-lays out the icon space on all visible rows to match the new count.
                restWidth(count);
            } else {
                Bundle bundle = new Bundle();
                // The detail screen gets the whole customer as JSON under the key "customer".
                bundle.putString("customer", JsonUtil.writeValueAsString(itemData));

                // An unread ("N") customer is marked "Y" only on the local object and redrawn. No
                // request is sent here.
                if (itemData.getHasReaded().equals("N")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            itemData.setHasReaded("Y");
                            customerListAdapter.notifyDataSetChanged();//更新界面
                        }
                    });
                }
                // Navigation starts right after the read-mark runnable is posted; it does not wait
                // for that runnable to run.
                gotoActivity(CustomerDetailActivity.class, bundle);//跳转到客户详情界面
            }

        }
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return this.dataList;
    }

    /**
     * Appends the next page. It is skipped when logged out or while another request is in flight.
     */
    public void loadMore() {
        //如果当前的用户状态不为null，且不在加载中
        if (Session.getInstance().getCurrentUser() == null) return;
        if (this.isLoading == true) return;
        this.isLoading = true;
        FmtLog.debug("加载更多");
        // The page is incremented before the request is sent: after a first load of page 1, this
        // asks for page 2.
        ApiInvoker.getInstance().getCustomerList(houseId, keyword, ++currentPage, new BaseApiCallback(getActivity()) {

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                isLoading = false;
                Map<String, ?> bizData = apiResponse.getBizDataMap();
                List<Map<String, Object>> items = (List<Map<String, Object>>) bizData.get("items");
                Map<String, Object>  ext=(Map<String, Object>)bizData.get("ext");

                final List<Customer> list = new ArrayList<Customer>();
                //items列表不为空时读取数据
                if (items == null || items.isEmpty()) {

                } else {
                    for (int i = 0; i < items.size(); i++) {
                        Customer customer = Customer.customerFromMap(items.get(i));
                        list.add(customer);
                    }

                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends without clearing, so earlier pages stay in place.
                        dataList.addAll(list);
                        // Only this page's size decides load-more. A short or empty page means the
                        // last page has been reached.
                        if(list.size()>=ApiInvoker.PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        }else {
                            mListView.setPullLoadEnable(false);

                        }
                        customerListAdapter.notifyDataSetChanged();//更新界面
                        onLoad();
                    }
                });
                Integer totalUnReaded=(Integer)ext.get("totalUnReaded");
                if(totalUnReaded==null){
                    totalUnReaded=0;
                }
                FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerReaded,totalUnReaded);
            }

            @Override
            public void onFail(int statusCode, Exception e) {
                super.onFail(statusCode, e);
                isLoading = false;
                getActivity().runOnUiThread(new Runnable(){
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
    public void onEvent(String event, Object... args) {
        //登录成功
        if (KVOEvents.KVOLoginSuccess.equals(event)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notLoginView.setVisibility(View.GONE);
                    addCustomerBtn.setVisibility(View.VISIBLE);
                    selectBtn.setVisibility(View.VISIBLE);
                    // After login, the list reloads from page 1 and the house popup is marked for
                    // reload.
                    loadWhenViewFirstShow();
                    isRestBrokerHouseWhereData = true;//需要重置楼盘数据

                }

            };
            this.getActivity().runOnUiThread(runnable);
        }
        //登出
        if (KVOEvents.KVOLogout.equals(event)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notLoginView.setVisibility(View.VISIBLE);
                    addCustomerBtn.setVisibility(View.GONE);
                    //隐藏选择按钮
                    selectBtn.setVisibility(View.GONE);
                    //隐藏选择bar
                    showSelectedBar(false);
                    // Logout drops all ticks and clears the popup's list, so the next user does
                    // not see the previous user's houses.
                    unSelected();
                    isRestBrokerHouseWhereData = true;//需要重置楼盘数据
                    brokerHousePopWindow.clearListData();
                }
            };
            this.getActivity().runOnUiThread(runnable);
        }
        //刷新列表
        if (KVOEvents.RefreshCustomerList.equals(event)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadWhenViewFirstShow();
                }
            };
            this.getActivity().runOnUiThread(runnable);
            // Set on the calling thread right after the reload runnable is posted.
            isRestBrokerHouseWhereData = true;//修改为true
        }
    }

    private void hideSoftKeyboard() {
        // The keyboard is hidden only if some view has focus; with no focused view nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getActivity().getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示选择功能
     */
    private void showSelectedBar(boolean show){
        // The query bar and the select bar are shown one at a time. The select bar's visibility is
        // the select-mode state read by isSelectMode.
        if(!show){
            container.findViewById(R.id.queryBar).setVisibility(View.VISIBLE);
            container.findViewById(R.id.selectBar).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.queryBar).setVisibility(View.GONE);
            container.findViewById(R.id.selectBar).setVisibility(View.VISIBLE);
        }
    }
    private boolean isSelectMode(){
        // VISIBLE means select mode; both GONE and INVISIBLE mean normal mode.
        int mode=container.findViewById(R.id.selectBar).getVisibility();
        return mode==View.VISIBLE;
    }

    //清除当前可见行的选中状态
    private void unSelected(){
        // Only rows currently attached to the list are reset here. checkMap is emptied completely
        // and the title goes back to zero.
        int chCount=mListView.getChildCount();
        for(int i=0;i<chCount;i++){
            View view=mListView.getChildAt(i);
            View selectIcon=view.findViewById(R.id.customerSelectedIcon);
            View blankView=view.findViewById(R.id.blankView);
            if(selectIcon!=null){
                if(selectIcon.getVisibility()==View.GONE){
                }else {
                    selectIcon.setVisibility(View.GONE);
                }
            }
            if(blankView!=null){
                if(blankView.getVisibility()==View.GONE){
                }else {
                    blankView.setVisibility(View.GONE);
                }
            }
        }
        checkMap.clear();
        setSelectedTitle(0);
    }

    //设置标题的数量
    private void setSelectedTitle(int count) {
        // Shows the tick count, for example 已选择0位 after unSelected.
        selectedTitle.setText("已选择" + count + "位");
    }

    //根据选中数量调整各行选择图标的占位
    private void restWidth(int count) {
        // With at least one tick, each unticked row's icon and spacer go from GONE to INVISIBLE,
        // so they take up space and line up with ticked rows. At zero ticks, all of them go back
        // to GONE.
        int chCount=mListView.getChildCount();
        for(int i=0;i<chCount;i++){
            View view=mListView.getChildAt(i);
            View selectIcon=view.findViewById(R.id.customerSelectedIcon);
            View blankView=view.findViewById(R.id.blankView);
            if((selectIcon!=null)&&(blankView!=null)){
                if(count>0){
                    //如果未选中
                    if(selectIcon.getVisibility()==View.GONE){
                        selectIcon.setVisibility(View.INVISIBLE);
                        blankView.setVisibility(View.INVISIBLE);
                    }else {
                    }
                }else {
                    selectIcon.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 发送短信给所有选中的客户
     */
    private void sendMsg(){
        //遍历信息
        if(checkMap.size()==0){
            // With nothing ticked, only a toast is shown and no SMS screen opens.
            Toast.makeText(getActivity(), "请先选择客户", Toast.LENGTH_LONG).show();
        }else {
            // Phone numbers are joined with ";" with no separator before the first one; for
            // example, two customers give "a;b". The order follows HashMap iteration, not list
            // order.
            StringBuffer sb=new StringBuffer();
            int i=0;
            for(Map.Entry<String,Customer> item : checkMap.entrySet()){
                if(i!=0){
                    //使用";"分割
                    sb.append(";");
                }
                sb.append(item.getValue().getPhoneNo());
                i++;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            //短信内容为空
            intent.setData(Uri.fromParts("sms",sb.toString(),null)); //向所有选中的客户发短信
            // An empty body is passed, so the user types the message in the SMS app.
            intent.putExtra("sms_body","");
            getActivity().startActivity(intent);
        }
    }

}
