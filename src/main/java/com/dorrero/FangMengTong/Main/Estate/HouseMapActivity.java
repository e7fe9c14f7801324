/*
 * Shows a house's position as a marker on the map, centred at zoom 18, with a bubble that shows
 * the house name when the marker is tapped. preOnCreate initialises MapHolder and onDestroy
 * destroys it before the map view, while the map view follows the activity's resume and pause.
 * Coordinates arrive as string extras; if either is missing or empty, no marker is added and the
 * map keeps its default centre.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dorrero.FangMengTong.Map.BMapUtil;
import com.dorrero.FangMengTong.Map.MapHolder;
import com.dorrero.FangMengTong.Map.MyLocationMapView;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLActivity;

public class HouseMapActivity extends IDLActivity {

	private MyLocationMapView mapView;
	private MapController mapController;
    private PopupOverlay   pop  = null;//弹出泡泡图层，点击图标使用
    private TextView  popupText = null;//泡泡view

	private View viewCache = null;

	private LocationData locData = null;
	/**
	 * Bubble text; whenever extras exist it is overwritten by the houseName extra, which is null
	 * if that extra is absent.
	 */
	private String tipName = "我的位置";

	@Override
	protected int getLayoutResId() {
		return R.layout.house_map_detail;
	}

	@Override
	protected void postOnCreate() {
        ImageButton back = (ImageButton) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        
        this.initMapView();
	}

	@Override
	protected void preOnCreate() {
		MapHolder.init();
        hideTitlebar();
	}
	
	private void initMapView() {
		mapView = (MyLocationMapView) findViewById(R.id.mapView);
		// The controller is kept in a field and later used for setCenter.
		mapController = mapView.getController();
		//// set the map zoom level
		mapController.setZoom(18);
		Bundle extras = this.getIntent().getExtras();
		if (extras!=null) {
    		// Both coordinates must parse as numbers, or parseDouble throws.
    		String latitude = extras.getString("latitude");
    		String longitude = extras.getString("longitude");
    		this.tipName = extras.getString("houseName");
    		// The bubble overlay is created before the marker, so pop and popupText are already
    		// set when dispatchTap runs.
    		this.createPaopao();
    		
    		if (latitude != null && longitude != null && latitude.length()>0 && longitude.length()>0) {
	    		locationOverlay myLocationOverlay = new locationOverlay(mapView);
	    		locData = new LocationData();
	    		
	    		locData.latitude = Double.parseDouble(latitude);
	    		locData.longitude = Double.parseDouble(longitude);
	    		// Accuracy and direction are fixed values; only the coordinates come from the
	    		// intent.
	    		locData.accuracy = 50f;
	    		locData.direction = 2.0f;
	    		myLocationOverlay.setData(locData);
	    		mapView.getOverlays().add(myLocationOverlay);
	    		myLocationOverlay.enableCompass();
	
				// GeoPoint takes microdegrees: a latitude of 31.2304 times 1e6, truncated, gives
				// 31230400.
				GeoPoint p1 = new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6));
				mapController.setCenter(p1);
    		}
    		
			// Redraw so that the added overlay and the new centre appear.
			mapView.refresh();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// MapHolder is released first, then the map view, then the base activity.
		MapHolder.destroy();
		mapView.destroy();
		super.onDestroy();
	}

	/**
     * 创建气泡
     */
    public void createPaopao(){
    	this.viewCache = this.getLayoutInflater().inflate(R.layout.map_pop_text_view, null);
		this.popupText = (TextView) viewCache.findViewById(R.id.textcache);

        // 泡泡点击响应回调
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
            	FmtLog.debug("clickapoapo");
            }};
        // 创建一个popupoverlay
        pop = new PopupOverlay(mapView, popListener);
        mapView.setPop(pop);
    }
    
	/**
	 * Marker overlay whose tap opens the bubble at the same coordinates the marker was placed
	 * with.
	 */
	public class locationOverlay extends MyLocationOverlay{

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

	    @Override
    	protected boolean dispatchTap(){
	    	HouseMapActivity.this.popupText.setBackgroundResource(R.drawable.popup);
			HouseMapActivity.this.popupText.setText(HouseMapActivity.this.tipName);
			// The TextView is rendered to a bitmap for the popup; locData is always set before
			// this overlay is added, so a tap always has coordinates to read.
			HouseMapActivity.this.pop.showPopup(BMapUtil.getBitmapFromView(HouseMapActivity.this.popupText), new GeoPoint(
					(int) (HouseMapActivity.this.locData.latitude * 1e6),
					(int) (HouseMapActivity.this.locData.longitude * 1e6)),
					8);
	    	return true;
	    }
	}
}
