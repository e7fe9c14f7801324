/*
 * Shows a customer's house lists under a two-tab radio bar, swapping a view controller's view into
 * a frame container for each tab. postOnCreate reads the customer id and finds the container, then
 * checks the first tab, which triggers the first load. Each tab change calls setContainerContent
 * with a controller class and the checked id as a cache key. Controllers are created once by
 * reflection, reused from vcMaps, and given this activity and the customer id before their view is
 * shown. Attach and detach callbacks bracket each swap, and onDestroy destroys every cached
 * controller's view.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.IDLViewController;

import java.util.HashMap;
import java.util.Map;

public class CustomerHouseListActivity extends IDLActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup tabBar;
	private  FrameLayout container;
	/**
	 * Cached controllers keyed by the checked radio id as a string, such as
	 * String.valueOf(R.id.otherRadio); null until the first tab change and again after onDestroy.
	 */
	private Map<String,IDLViewController> vcMaps;
	/**
	 * Controller whose view was attached last; it receives the detach callbacks when a same-id
	 * view replaces its view.
	 */
	private IDLViewController currentViewController;
    private String customerId;
    
	@Override
	protected int getLayoutResId() {
		return  R.layout.activity_customer_house_list;
	}

	@Override
	protected void postOnCreate() {
		ImageButton back = (ImageButton)this.findViewById(R.id.back);
		back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomerHouseListActivity.this.finish();
			}
		});
		container = (FrameLayout) this.findViewById(R.id.houseContentLayout);
		customerId = this.getIntent().getExtras().getString("customerId");
		
		tabBar = (RadioGroup) findViewById(R.id.houseCateGroup);
		tabBar.setOnCheckedChangeListener(this);
		// 默认添加楼盘搜索
		RadioButton huayang = (RadioButton) findViewById(R.id.huayangRadio);
		// Checking the button fires onCheckedChanged through the listener registered just above,
		// so registration must come first or no tab content loads at start.
		huayang.setChecked(true);
	}

	@Override
	protected void preOnCreate() {
		super.hideTitlebar();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        FmtLog.debug("main checked =" + checkedId);
		switch ( checkedId ){
			case R.id.huayangRadio:
				setContainerContent(CityHouseController.class,String.valueOf(checkedId));
				break;
			case R.id.otherRadio:
				setContainerContent(CustomHouseController.class,String.valueOf(checkedId));
				break;
            default:
                break;
		}
	}

    /**
     * Looks up or creates the controller, refreshes its activity and data on every call, then
     * either raises its existing child view or adds its view.
     */
    private void setContainerContent(Class<? extends IDLViewController> viewController, String key) {
		if ( vcMaps == null ){
			vcMaps = new HashMap<String,IDLViewController>();
		}
		IDLViewController vc = vcMaps.get(key);
        if ( vc == null ){
			try {
				// Needs an accessible no-argument constructor; on failure vc stays null and
				// nothing is cached, so the next check of the same tab tries again.
				vc = viewController.newInstance();
				vcMaps.put(key,vc);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        }
		if ( vc != null ){
			vc.setActivity(this);
			vc.setData(customerId);
			
			View view = null;
			// The controller decides whether to build a new view or hand back the one it already
			// holds.
			if ( vc.shouldCreateView() ){
				view = vc.createView();
			} else {
				view = vc.getView();
			}
			if ( view != null ){
				boolean viewHasAdded = false;
				View shouldRemovedView = null;
				int childCount = container.getChildCount();
                vc.willAttachToActivity();
				// If this exact view is already a child it is only brought to front; otherwise the
				// last child sharing its view id is remembered for replacement.
				for ( int i = 0 ; i < childCount ; i++ ){
					View addedView = container.getChildAt(i);
					if (addedView != null) {
						if (addedView == view) {
							viewHasAdded = true;
							container.bringChildToFront(addedView);
                            break;
						}
						if (addedView.getId() == view.getId()) {
							shouldRemovedView = addedView;
						}
					}
				}
				if (!viewHasAdded) {
					if (shouldRemovedView != null) {
						// Detach callbacks go to the controller shown before, not to vc.
						if (currentViewController != null) {
							currentViewController.willDetatchFromActivity();
						}
						container.removeView(shouldRemovedView);
						if (currentViewController != null) {
							currentViewController.didDetachFromActivity();
						}
					}
					container.addView(view);
				}
                currentViewController = vc;
                vc.didAttachToActivity();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each cached controller's view is destroyed before the map is dropped.
		if ( vcMaps != null && !vcMaps.isEmpty()){
            for ( Map.Entry<String,IDLViewController> item : vcMaps.entrySet() ){
                item.getValue().destroyView();
            }
			vcMaps.clear();
			vcMaps = null;
		}
	}
}
