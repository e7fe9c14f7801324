/*
 * Activity that lists cities from the server and makes the tapped one the session city.
 * postOnCreate wires the list to a CitySelectorAdapter whose data source is this activity, then
 * starts loadCityList. loadData hands the adapter the same cities list that the callback later
 * fills on the UI thread before notifying the adapter. A progress dialog covers the load until
 * onComplete runs.
 */
package com.dorrero.FangMengTong.Common;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.Adapter.CitySelectorAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySelectorActivity extends IDLActivity implements IDLAdapter.DataSource, AdapterView.OnItemClickListener {


    /**
     * Filled in place and never replaced, because loadData returns this very instance to the
     * adapter.
     */
    private List<City> cities = new ArrayList<City>();

    @Override
    protected int getLayoutResId() {
        return R.layout.pop_city_selector;
    }

    @Override
    protected void postOnCreate() {
        ListView cityListView = (ListView) findViewById(R.id.cityListView);
        final CitySelectorAdapter citySelectorAdapter = new CitySelectorAdapter(this);
        citySelectorAdapter.setDataSource(this);
        cityListView.setAdapter(citySelectorAdapter);
        cityListView.setOnItemClickListener(this);

        // The dialog is cancelable and is dismissed in onComplete, whether or not loading succeeded.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "loading...", true, true);
        ApiInvoker.getInstance().loadCityList(new BaseApiCallback(this) {
            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                // A response that is not a success leaves the list empty, and since super is not
                // called, no server message dialog is shown either.
                if (apiResponse.isSuccess()) {
                    // Each entry of the "items" list in the business data becomes a City through
                    // City.cityFromDict, kept in server order.
                    List<Map<String, ?>> bizItems = (List<Map<String, ?>>) apiResponse.getBizDataMap().get("items");
                    // The list the adapter reads changes only on the UI thread.
                    final List<City> loaded = new ArrayList<City>();
                    for (int i = 0; i < bizItems.size(); i++) {
                        Map<String, ?> bizItem = bizItems.get(i);
                        City city = City.cityFromDict(bizItem);
                        loaded.add(city);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cities.addAll(loaded);
                            citySelectorAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onComplete(int statusCode) {
                super.onComplete(statusCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void preOnCreate() {
        this.hideTitlebar();
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return cities;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row view's tag must hold that row's City, as set by the adapter. The choice goes
        // straight into the session, and the activity stays open.
        City city = (City) view.getTag();
        Session.getInstance().setCity(city);
    }
}
