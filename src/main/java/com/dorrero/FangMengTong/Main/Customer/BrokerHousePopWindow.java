/*
 * Shows a full-screen popup that lists houses loaded from the API, sorted by pinyin initial, with
 * a side letter bar for jumping through the list. createBrokerHouseWind builds the window once: it
 * wires the list, side bar and mask click, and it starts the first load. restListData reloads only
 * after that has happened. Each load gives a sort letter to items that lack one, sorts them with
 * PinyinComparator, and hands them to the adapter on the UI thread. The ChangeListener is told
 * when an item is picked, and when a load fails or returns a null list.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.Main.Customer.Adapter.BrokerHouseAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.DeviceUtil;
import com.dorrero.FangMengTong.sortlistview.CharacterParser;
import com.dorrero.FangMengTong.sortlistview.PinyinComparator;
import com.dorrero.FangMengTong.sortlistview.SideBar;
import com.dorrero.FangMengTong.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BrokerHousePopWindow {

    private Activity activity;

    private View.OnClickListener clickListener;

    private View listContent;

    private ProgressBar loading;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;

    private BrokerHouseAdapter adapter;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private PopupWindow selectorWindow;


    private ChangeListener changelistener;

    public BrokerHousePopWindow(Activity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    public void setChangelistener(ChangeListener changelistener) {
        this.changelistener = changelistener;
    }

    /**
     * 用来选择置业顾问所属楼盘的窗口
     */
    public PopupWindow createBrokerHouseWind() {
        // The window is built only on the first call, and later calls return the same instance, so
        // the initial load in setBrokerHouseList also runs only once.
        if (selectorWindow == null) {
            DisplayMetrics display = DeviceUtil.getWindowRect(activity);

            int width = display.widthPixels;
            int height = display.heightPixels;

            View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_broker_houses_selector, null);

            assert contentView != null;

            setBrokerHouseList(contentView);

            // Clicks on the mask area outside the list go to the listener given in the
            // constructor, not to this class.
            contentView.findViewById(R.id.maskPlaceHolder).setOnClickListener(clickListener);

            selectorWindow = new PopupWindow(contentView, width, height);

            selectorWindow.setFocusable(true);
        }
        return selectorWindow;
    }

    private void setBrokerHouseList(View contentView) {

        loading = (ProgressBar)contentView.findViewById(R.id.loading);

        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        dialog = (TextView) contentView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        listContent = contentView.findViewById(R.id.listContent);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // A result of -1 means no item has that section letter, so the list stays
                    // where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });

        // The side bar listener above reads sortListView and adapter only when touched, and both
        // are set here before the window can be shown; the adapter null check covers the gap.
        sortListView = (ListView) contentView.findViewById(R.id.listView);
        sortListView.setOnItemClickListener(new BrokerHouseListItemClick());

        // The adapter starts empty so the list can be attached right away; loaded data later
        // replaces its contents through updateListView.
        adapter = new BrokerHouseAdapter(activity,new ArrayList<SortModel>());
        sortListView.setAdapter(adapter);
        loadBrokerHouseData();
    }

    /**
     * 加载楼盘
     */
    private void loadBrokerHouseData() {
        // The spinner is shown at the start of every load and hidden again in onComplete.
        loading.setVisibility(View.VISIBLE);
        City city = Session.getInstance().getCity();

        String cityCode = null;
        if (city!=null) cityCode = city.getCode();

        ApiInvoker.getInstance().getBrokerHouses(new BaseApiCallback(activity){

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {

                // The "items" entry of the response is cast to a list of maps without any check.
                List<Map<String, Object>> items = (List)apiResponse.getBizDataMap().get("items");
                final List<SortModel> rest = Intentionhouse.fromListMapToQueryWhere(items);
                if (rest != null)  {
                    //重新排序
                    for (SortModel sm : rest) {
                        // Only items with no sort letter get one, taken from the first letter of
                        // the name's spelling. For example, a spelling starting with "z" gives
                        // "Z", and a first character outside A–Z gives "#". Items with a null or
                        // blank name keep no letter.
                        if (sm.getSortLetters() == null || sm.getSortLetters().trim().length() == 0) {
                            if (sm.getName() != null && sm.getName().trim().length() != 0) {
                                String p = sm.getName().trim();
                                p = characterParser.getSpelling(p).substring(0, 1).toUpperCase();
                                if (p.matches("[A-Z]")) {
                                    sm.setSortLetters(p.toUpperCase());
                                }
                                else {
                                    sm.setSortLetters("#");
                                }
                            }
                        }
                    }

                    // Sorting runs inside the callback, and only the adapter update is posted to
                    // the UI thread.
                    Collections.sort(rest, pinyinComparator);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateListView(rest);
                        }
                    });

                } else {
                    // On a null list the adapter is left unchanged and only the listener is told.
                    if (changelistener!=null) {
                        changelistener.noData();
                    }
                }
            }

            @Override
            public void onComplete(int statusCode) {
                // Hides the spinner and reveals the list container on the UI thread once the call
                // ends.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        listContent.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFail(int statusCode, Exception exception) {
                // The base callback's failure handling runs first, then the listener is told there
                // is no data.
                super.onFail(statusCode, exception);
                if (changelistener!=null) {
                    changelistener.noData();
                }
            }
        });

    }

    /**
     * 刷新列表
     */
    public void restListData() {
        // Loading before the window exists is skipped, because the spinner and list views are only
        // looked up when the window is built.
        if (selectorWindow!=null)
            loadBrokerHouseData();
    }

    /**
     * 清空数据
     */

    public void clearListData() {
        // Posted to the UI thread because the adapter drives the list view; before the window is
        // built the adapter is null and nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter!=null) {
                    adapter.updateListView(new ArrayList<SortModel>());
                }
            }
        });
    }

    /**
     * Callbacks from the popup: change with the picked house, and noData when a load fails or
     * yields no list.
     */
    public interface ChangeListener {
        void change( Intentionhouse intentionHouse);

        void noData();
    }

    class BrokerHouseListItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List items are cast to Intentionhouse. The adapter marks the house id as current
            // before the listener is told.
            final Intentionhouse intentionHouse = (Intentionhouse)adapter.getItem(position);
            adapter.setCurrentHouseId(intentionHouse.getHouseId());
            if (changelistener!=null) {
                changelistener.change(intentionHouse);
            }
        }
    }
}
