/*
 * Lists the user's commission details. postOnCreate reads the user as JSON from the intent extras
 * and shows its settled commission. It then wires a CommissionListAdapter that pulls rows from
 * this activity's dataList through loadData, and requests the details from the API. Response items
 * are converted in the callback, then appended to dataList on the UI thread, after which the
 * adapter is notified.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.CommissionDetail;
import com.dorrero.FangMengTong.Main.Mine.Adapter.CommissionListAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommissionActivity extends IDLActivity implements IDLAdapter.DataSource{
    private CommissionListAdapter adapter;
    private List<CommissionDetail> dataList = new ArrayList<CommissionDetail>();
    private TextView totalSettledTxt;
    private ListView listView;
    /**
     * Blocks a second request while one is pending. It is set before the call and cleared when
     * onSucceed runs.
     */
    private boolean isLoading = false;
    @Override
    protected int getLayoutResId() {
        return R.layout.mine_commission;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Expects an extras bundle carrying the user as a JSON string under "user".
        String userJson = bundle.getString("user");
        User user = JsonUtil.deSerialize(userJson, User.class);

        totalSettledTxt = (TextView)findViewById(R.id.total_settled_txt);
        totalSettledTxt.setText(user.getSettledCommission());

        adapter = new CommissionListAdapter(this);
        // This activity is the data source, so the adapter shows whatever dataList holds when it
        // reloads.
        adapter.setDataSource(this);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);

        loadRemotAllData();
    }


    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }

    void loadRemotAllData(){
        if(!isLoading){
            isLoading = true;
            ApiInvoker.getInstance().getCommissionDetail(new BaseApiCallback(this){
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    isLoading = false;
                    // items is a list of maps, one per commission row. A missing or empty list
                    // leaves the screen unchanged.
                    List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                    if(items != null && !items.isEmpty()) {
                        final List<CommissionDetail> tmpList = new ArrayList<CommissionDetail>();
                        for (int i = 0; i < items.size(); i++) {
                            CommissionDetail detail = CommissionDetail.detailfromMap(items.get(i));
                            tmpList.add(detail);
                        }
                        // The list change and the notify are posted together to the UI thread, so
                        // the list view does not see the list change between redraws. addAll
                        // appends, so a later load would add rows after the existing ones.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.addAll(tmpList);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            });
        }
    }
}
