/*
 * Popup version of the city list that reports the tapped city to a listener instead of storing it.
 * The first call to show builds everything: it inflates the layout, wires the list and the close
 * button, starts loadCityList and creates a PopupWindow the size of the display. Later calls reuse
 * that window and the cities already loaded, so the list is fetched once per instance and stays
 * tied to the Activity passed first.
 */
package com.dorrero.FangMengTong.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.Adapter.CitySelectorAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySelectorWindow implements IDLAdapter.DataSource, AdapterView.OnItemClickListener {

    /**
     * Null until the first show; once set, it shows that the view, adapter and load have been set
     * up.
     */
    private PopupWindow popupWindow;

    private List<City> cities = new ArrayList<City>();

    public void show(final Activity context) {
        if (popupWindow == null) {
            Display display = context.getWindowManager().getDefaultDisplay();
            // Display size in pixels, used so the popup covers the whole screen.
            int w = display.getWidth();
            int h = display.getHeight();

            View content = LayoutInflater.from(context).inflate(R.layout.pop_city_selector, null);

            ListView cityListView = (ListView) content.findViewById(R.id.cityListView);
            final CitySelectorAdapter citySelectorAdapter = new CitySelectorAdapter(context);
            citySelectorAdapter.setDataSource(this);
            cityListView.setAdapter(citySelectorAdapter);
            cityListView.setOnItemClickListener(this);

            content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Dismissed in onComplete whether or not loading succeeded; it is cancelable, so the
            // user can close it early.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "loading...", true, true);
            ApiInvoker.getInstance().loadCityList(new BaseApiCallback(context) {
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        List<Map<String, ?>> bizItems = (List<Map<String, ?>>) apiResponse.getBizDataMap().get("items");
                        // The list the adapter reads changes only on the UI thread.
                        final List<City> loaded = new ArrayList<City>();
                        for (int i = 0; i < bizItems.size(); i++) {
                            Map<String, ?> bizItem = bizItems.get(i);
                            City city = City.cityFromDict(bizItem);
                            loaded.add(city);
                        }
                        context.runOnUiThread(new Runnable() {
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
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            });

            popupWindow = new PopupWindow(content, w, h);
            // Focusable, so the popup takes input away from the activity beneath it while shown.
            popupWindow.setFocusable(true);
        }
        // Anchored to the activity's content view with no gravity and zero offsets, so the popup
        // is placed at the top-left.
        popupWindow.showAtLocation((View) context.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Does nothing if show has not run yet.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return cities;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Depends on the row tag holding a City. A selection only notifies the listener, so the
        // popup stays open unless the listener calls dismiss. With no listener set, taps have no
        // effect.
        City city = (City) view.getTag();
        if (citySelectorWindowListener != null) {
            citySelectorWindowListener.onCitySelected(this, city);
        }
    }

    /**
     * The window is passed along with the city so the listener can dismiss or reuse it.
     */
    public interface CitySelectorWindowListener {
        void onCitySelected(CitySelectorWindow citySelectorWindow, City city);
    }

    private CitySelectorWindowListener citySelectorWindowListener;

    public void setCitySelectorWindowListener(CitySelectorWindowListener citySelectorWindowListener) {
        this.citySelectorWindowListener = citySelectorWindowListener;
    }
}
