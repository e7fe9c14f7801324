/*
 * Shows the intention houses of one city as a list sorted by the first letter of their pinyin,
 * with a letter side bar for jumping through it. createView builds the view, registers for the
 * RefreshCityHouseList event and starts loadData. Choosing a different city in the selector window
 * updates cityCode and fires that event, and onEvent then empties the list and calls loadData
 * again. loadData fills in missing sort letters, sorts the houses and passes them to the adapter
 * on the UI thread, discarding them if cityCode changed in the meantime. Tapping a row either
 * returns the house to the calling activity as a result, or saves it to the customer through the
 * API when a customer id was set.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.Adapter.CityHouseAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.sortlistview.CharacterParser;
import com.dorrero.FangMengTong.sortlistview.PinyinComparator;
import com.dorrero.FangMengTong.sortlistview.SideBar;
import com.dorrero.FangMengTong.sortlistview.SortModel;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CityHouseController extends IDLViewController.BaseViewController implements CitySelectorWindow.CitySelectorWindowListener,
        KVO.Observer {

    private TextView cityName;
    /**
     * Code of the city whose houses are listed; loadData captures it for each request and compares
     * it again when the reply arrives.
     */
    private String cityCode;
    private View container;
    private CityHouseAdapter adapter;
    private SideBar sideBar;
    private TextView dialog;
    private View listContent;
    private ListView sortListView;
    private ProgressBar loading;
    private CharacterParser characterParser;
    /**
     * Set only by setData; when it stays null, a row tap returns a result instead of saving to a
     * customer.
     */
    private String customerId;


    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @Override
    public boolean shouldCreateView() {
        // Stays true until createView has run once, after which the same inflated view is reused.
        return container == null;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setData(Object... data) {
        super.setData(data);
        // data[0] is cast to String as the customer id; a null or empty argument array leaves
        // customerId as it was.
        if (data != null && data.length > 0) {
            customerId = (String) data[0];
        }
    }

    @Override
    public View createView() {
        container = LayoutInflater.from(getActivity()).inflate(R.layout.customer_house_fragment_hylist, null);
        cityName = (TextView) container.findViewById(R.id.cityName);
        cityName.setText(Session.getInstance().getCity().getName());
        // The list starts from the session's city; onCitySelected later changes only this
        // controller's cityCode and label.
        cityCode = Session.getInstance().getCity().getCode();
        container.findViewById(R.id.cityName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitySelectorWindow citySelectorWindow = new CitySelectorWindow();
                citySelectorWindow.setCitySelectorWindowListener(CityHouseController.this);
                citySelectorWindow.show(getActivity());
            }
        });

        // Paired with removeObserver in destroyView; onCitySelected fires this event instead of
        // reloading directly, so every reload runs through onEvent.
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshCityHouseList, this);

        loading = (ProgressBar) container.findViewById(R.id.loading);

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) container.findViewById(R.id.sidrbar);
        dialog = (TextView) container.findViewById(R.id.dialog);
        // The side bar shows the touched letter in this dialog view while the finger is on it.
        sideBar.setTextView(dialog);
        listContent = container.findViewById(R.id.listContent);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // Only the first character of the touched label is used; the adapter gives the
                    // first row of that section, or -1 when no row has it, and then the list does
                    // not scroll.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }

            }
        });

        sortListView = (ListView) container.findViewById(R.id.listHouseView);
        sortListView.setOnItemClickListener(new HouseListItemClick());

        // The adapter starts empty so the list is wired up before any data arrives; loadData and
        // onEvent later replace its rows.
        adapter = new CityHouseAdapter(getActivity(), new ArrayList<SortModel>());
        sortListView.setAdapter(adapter);

        // Called last, because its callbacks use loading, sideBar and listContent, which must
        // already be found.
        loadData();

        return container;
    }

    @Override
    public void destroyView() {
        super.destroyView();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshCityHouseList, this);
    }

    private void loadData() {
        // Captured so the UI step can tell whether the user switched city while the request was
        // running.
        final String city = cityCode;
        ApiInvoker.getInstance().getIntentionHouses(cityCode, "0", new BaseApiCallback(getActivity()) {
            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");

                // The result may be null, in which case nothing is sorted or shown and only
                // onComplete updates the view.
                final List<SortModel> rest = Intentionhouse.fromListMap(items);

                //根据a-z进行排序源数据
                if (rest != null) {
                    for (SortModel model : rest) {
                        //汉字转换成拼音
                        if (model.getSortLetters() == null || model.getSortLetters().trim().length() == 0) {
                            // Only houses without sort letters are given one, and only when they
                            // have a non-blank name. A house whose letters are already set keeps
                            // them, and a blank name leaves them unset.
                            if (model.getName() != null && model.getName().trim().length() > 0) {
                                String pinyin = characterParser.getSpelling(model.getName().trim());
                                // The first character of the spelling, in upper case, becomes the
                                // section. A spelling starting with "b" gives "B", which matches
                                // [A-Z]. One starting with a digit such as "1" does not match and
                                // falls into "#".
                                String sortString = pinyin.substring(0, 1).toUpperCase();

                                // 正则表达式，判断首字母是否是英文字母
                                if (sortString.matches("[A-Z]")) {
                                    model.setSortLetters(sortString.toUpperCase());
                                } else {
                                    model.setSortLetters("#");
                                }
                            }
                        }
                    }


                    // 根据a-z进行排序
                    Collections.sort(rest, pinyinComparator);

                    // The adapter must be changed on the UI thread, and the callback may run off
                    // it. A reply for a city no longer shown is dropped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (city.equals(cityCode)) {
                                // Replaces the adapter's rows with the sorted houses.
                                adapter.updateListView(rest);
                            }
                        }
                    });
                }
            }

            @Override
            public void onComplete(int statusCode) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the list and side bar and hides the spinner; nothing in this class
                        // hides them again, so later reloads keep the old list visible while
                        // loading.
                        loading.setVisibility(View.GONE);
                        sideBar.setVisibility(View.VISIBLE);
                        listContent.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onCitySelected(CitySelectorWindow citySelectorWindow, City city) {
        citySelectorWindow.dismiss();
        // Picking the city already shown only closes the window; a different code updates the
        // label and code and triggers the reload.
        if (!cityCode.equals(city.getCode())) {
            cityName.setText(city.getName());
            cityCode = city.getCode();
            // The city is passed along with the event, but onEvent here does not read the
            // arguments.
            FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCityHouseList, city);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (KVOEvents.RefreshCityHouseList.equals(event)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Emptying the list first keeps the previous city's houses from showing while
                    // the new request runs.
                    adapter.updateListView(new ArrayList<SortModel>());
                    loadData();
                }
            });
        }
    }

    @Override
    public void didAttachToActivity() {
        // Hides the host activity's add button while this controller is attached.
        getActivity().findViewById(R.id.addBtn).setVisibility(View.GONE);
    }

    class HouseListItemClick implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is used directly as the adapter index, because this list has no
            // header row.
            Intentionhouse itemData = (Intentionhouse) adapter.getItem(position);
            FmtLog.debug("clicked:" + itemData);

            // Without a customer this works as a picker: the house goes back to the caller with
            // type "0", and the activity closes.
            if (customerId == null) {
                Intent data = new Intent();
                data.putExtra("regionName", itemData.getRegionName());
                data.putExtra("houseName", itemData.getHouseName());
                data.putExtra("houseId", itemData.getHouseId());
                data.putExtra("type", "0");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                ApiInvoker.getInstance().saveCustomerHouses(customerId, itemData.getHouseId(),
                        new BaseApiCallback(getActivity()) {
                            @Override
                            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                if (apiResponse.isSuccess()) {
                                    // Both refresh events fire only when the server reports
                                    // success, so other screens reload the customer data.
                                    FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerList);
                                    FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerDetail);
                                    String msg = apiResponse.getMsg();
                                    // without a message to show, close right away
                                    if ("null".equals(msg) || msg == null || msg.length() <= 0) {
                                        getActivity().finish();
                                    }
                                }

                                // The base handling runs after the branch above, whether or not
                                // the response reported success.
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
