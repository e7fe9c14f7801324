/*
 * Shows the intention houses as a list indexed by letter through a side bar, for the customer id
 * given to setData. createView inflates the views once, wires the host activity's add button to a
 * group dialog whose confirmation reloads the list, and starts the first load. refreshData fetches
 * the items from the API and gives each entry an upper-case first letter from its name's spelling,
 * or "#". It then sorts the entries with the pinyin comparator and hands them to the adapter on
 * the UI thread. willAttachToActivity depends on createView having run, because it uses the add
 * button and the adapter created there.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.Main.Customer.Adapter.CustomHouseAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.sortlistview.CharacterParser;
import com.dorrero.FangMengTong.sortlistview.PinyinComparator;
import com.dorrero.FangMengTong.sortlistview.SideBar;
import com.dorrero.FangMengTong.sortlistview.SortModel;
import com.dorrero.FangMengTong.widgets.AddGroupDialog;
import com.mitenia.framework.IDLViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomHouseController extends IDLViewController.BaseViewController {
    /**
     * Root view; null until createView runs, so shouldCreateView returns true only before the
     * first inflation.
     */
    private android.view.View container;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private CustomHouseAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ProgressBar loading;
    private View listContent;
    private Button add;
    /**
     * Customer id taken from setData and passed to the adapter each time the controller is
     * attached.
     */
    private String customerId;

    @Override
    public boolean shouldCreateView() {
        return container == null;
    }

    @Override
    public android.view.View getView() {
        return container;
    }

    @Override
    public void setData(Object... data) {
        super.setData(data);
        // With no data the previously stored id is kept. The first element must be a String, or
        // the cast throws ClassCastException.
        if (data == null || data.length <= 0) {
            return;
        }
        customerId = (String) data[0];
    }

    @Override
    public android.view.View createView() {
        container = LayoutInflater.from(getActivity()).inflate(
                R.layout.customer_house_fragment_cslist, null);
        // The add button is looked up in the activity's layout, not in the inflated container.
        add = (Button) getActivity().findViewById(R.id.addBtn);
        add.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                AddGroupDialog dialog = new AddGroupDialog(getActivity(), new AddGroupDialog.Action() {
                    @Override
                    public void confirmSuccess() {
                        refreshData();
                    }
                });
                dialog.showDialog();
            }
        });
        loading = (ProgressBar) container.findViewById(R.id.loading);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) container.findViewById(R.id.sidrbar);
        dialog = (TextView) container.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        listContent = container.findViewById(R.id.listContent);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // This listener is registered before the adapter is created further down, so
                // touches that arrive before then are ignored.
                if (adapter == null) {
                    return;
                }
                // Jumps to the first row whose section matches the touched letter; -1 means no
                // entry has that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) container.findViewById(R.id.listHouseView);
        // The adapter starts with an empty list; refreshData replaces its contents once the
        // response arrives.
        adapter = new CustomHouseAdapter(getActivity(), this, new ArrayList<SortModel>());
        sortListView.setAdapter(adapter);
        refreshData();
        return container;
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    public void refreshData() {
        ApiInvoker.getInstance().getIntentionHouses("", "1", new BaseApiCallback(getActivity()) {
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                // The response's business data must hold a list of maps under "items".
                List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                final List<SortModel> rest = Intentionhouse.fromListMap(items);
                if (rest != null) {
                    for (int i = 0, len = rest.size(); i < len; i++) {
                        SortModel s = rest.get(i);
                        // Entries that already have a non-blank sort letter keep it. Entries with
                        // a blank name are skipped and get no letter.
                        if (s.getSortLetters() != null && s.getSortLetters().trim().length() != 0) {
                            continue;
                        }
                        if (s.getName() == null || s.getName().trim().length() == 0) {
                            continue;
                        }
                        // Takes the first character of the name's spelling, upper-cased. A
                        // spelling starting with "wang" gives "W", while a spelling starting with
                        // a digit such as "3" fails the [A-Z] test and falls to "#".
                        String pinyin = characterParser.getSpelling(
                                s.getName().trim()).substring(0, 1).toUpperCase();
                        if (pinyin.matches("[A-Z]")) {
                            s.setSortLetters(pinyin.toUpperCase());
                        } else {
                            s.setSortLetters("#");
                        }
                    }
                    // Sorting must come after the letters are set, because the comparator orders
                    // entries by them.
                    Collections.sort(rest, pinyinComparator);
                    // The adapter update is posted with runOnUiThread so that the list view is
                    // only changed on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.updateListView(rest);
                        }
                    });
                }
            }

            public void onComplete(int statusCode) {
                // Hides the spinner and reveals the side bar and list; this sits in onComplete,
                // apart from the data handling in onSucceed.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loading.setVisibility(View.GONE);
                        sideBar.setVisibility(View.VISIBLE);
                        listContent.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void willAttachToActivity() {
        // Makes the shared add button visible whenever this controller is attached.
        add.setVisibility(View.VISIBLE);
        adapter.setCustomerId(customerId);
    }
}
