/*
 * Lets the user pick groups and hands them back to the caller. The comma-separated "groupIds"
 * extra seeds checkedMap. The XListView is then filled with a list of two groups built locally,
 * with those in checkedMap marked checked. The activity is its own data source: loadData returns
 * dataList. Pull-to-refresh and a successful add-group dialog both rebuild the list. Before
 * rebuilding, checkedMap is reset from the rows currently on screen. Pressing back returns the
 * groups from the visible rows as JSON under "groups" with RESULT_OK.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Domain.Group;
import com.dorrero.FangMengTong.Main.Customer.Adapter.GroupListAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.widgets.AddGroupDialog;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 已废弃
 */
@Deprecated
public class CustomerGroupListActivity extends IDLActivity implements IDLAdapter.DataSource, XListView.IXListViewListener {

    private GroupListAdapter groupListAdapter;

    private XListView mListView;

    /**
     * Blocks a second load while one is pending; the posted runnable clears it as its first step.
     */
    private boolean isLoading = false;

    private List<Object> dataList = new ArrayList<Object>();

    // restore checked status
    private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_group_list;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // getSelected looks only at rows currently attached to the list, so groups
                // scrolled out of view are not returned.
                bundle.putString("groups", JsonUtil.writeValueAsString(getSelected()));
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        Button addBtn = (Button) findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddGroupDialog dialog = new AddGroupDialog(CustomerGroupListActivity.this, new AddGroupDialog.Action() {

                    @Override
                    public void confirmSuccess() {
                        onRefresh();
                    }
                });
                dialog.showDialog();

            }
        });
        // Runs before the first load so the initial rows can already show their checked state.
        initCheckedMap();

        mListView = (XListView) findViewById(R.id.listView);
        groupListAdapter = new GroupListAdapter(this);
        groupListAdapter.setDataSource(this);
        mListView.setAdapter(groupListAdapter);

        // Load-more is on only until the first load finishes, which turns it off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);

        loadRemotAllData();
    }

    void initCheckedMap() {
        // Requires the launching intent to have extras; a null or blank "groupIds" leaves
        // checkedMap empty.
        String groupIds = getIntent().getExtras().getString("groupIds");
        if (null != groupIds && groupIds.trim().length() > 0) {
            // Splits on commas without trimming each piece: "1,2" gives keys "1" and "2", but "1,
            // 2" gives "1" and " 2".
            String[] ids = groupIds.trim().split("[,]");
            for (int i = 0; i < ids.length; i++) {
                checkedMap.put(ids[i], true);
            }
        }
    }


    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Rebuilds checkedMap from the visible rows before reloading, so those groups come back
        // checked.
        getSelectedIds();
        loadRemotAllData();
    }

    @Override
    public void onLoadMore() {
        // do nothing
    }

    void loadRemotAllData() {
        if (!isLoading) {
            isLoading = true;

            // The list is built inside a UI-thread runnable, so adapter notification and XListView
            // calls happen on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;

                    List<Group> rest = new ArrayList<Group>();
                    Group group = new Group();
                    group.setChecked(false);
                    group.setGroupName("示例集团");
                    group.setGroupId("1");
                    rest.add(group);
                    Group group1 = new Group();
                    group1.setChecked(false);
                    group1.setGroupName("样板集团");
                    group1.setGroupId("2");
                    rest.add(group1);
                    // The groups chosen earlier (groupIds) show checked.
                    for (Group g : rest) {
                        // Only key presence counts; the stored Boolean value is never read.
                        g.setChecked(checkedMap.containsKey(g.getGroupId()));
                    }

                    // Cleared and refilled in place because loadData hands the adapter this same
                    // list instance.
                    dataList.clear();
                    dataList.addAll(rest);
                    groupListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);
                    onLoad();

                }
            });
        }

    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }

    private List<Group> getSelected() {
        List<Group> checkList = new ArrayList<Group>();
        // Every visible row whose tag is a Group is added; rows with no tag are skipped.
        int chCount = mListView.getChildCount();
        for (int i = 0; i < chCount; i++) {
            View view = mListView.getChildAt(i);
            Group group = (Group) view.getTag();
            if (null == group) {
                continue;
            }
            checkList.add(group);
        }
        return checkList;
    }

    private void getSelectedIds() {
        // Cleared first, so ids that belong to rows not currently on screen are dropped from the
        // map.
        checkedMap.clear();
        int chCount = mListView.getChildCount();
        for (int i = 0; i < chCount; i++) {
            View view = mListView.getChildAt(i);
            Group group = (Group) view.getTag();
            if (null == group) {
                continue;
            }
            checkedMap.put(group.getGroupId(), true);
        }

    }
}
