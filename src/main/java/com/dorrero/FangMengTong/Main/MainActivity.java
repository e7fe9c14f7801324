/*
 * Tabbed home screen. A FlagRadioGroup selects one of four view controllers, which are created
 * once, cached by tab id and swapped into a FrameLayout. The activity also listens on the
 * application's KVO bus: it closes on the exit event and updates badge flags on the tabs from
 * refresh events. The initial tab comes from the "goto" extra, which a later intent can change.
 * Observers registered in preOnCreate are removed, and cached controllers destroyed, in onDestroy.
 */
package com.dorrero.FangMengTong.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomerViewController;
import com.dorrero.FangMengTong.Main.Estate.EstateViewController;
import com.dorrero.FangMengTong.Main.Mine.MineViewController;
import com.dorrero.FangMengTong.Main.Recent.RecentViewControllerV2;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.widgets.FlagRadioGroup;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends IDLActivity implements RadioGroup.OnCheckedChangeListener,
        KVO.Observer {

    private FrameLayout container;
    private FlagRadioGroup tabBar;
    /**
     * Keyed by String.valueOf(radio button id), so each tab keeps one controller instance for the
     * activity's lifetime. It is created lazily and nulled in onDestroy.
     */
    private Map<String, IDLViewController> vcMaps;

    /**
     * Receives the detach callbacks when a view with the same view id is removed from the
     * container.
     */
    private IDLViewController currentViewController;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_activity;
    }

    /**
     * The listener is installed before setChecked, so checking the initial button goes through
     * onCheckedChanged and loads that tab's controller. Without the "goto" extra, the recent tab
     * is shown.
     */
    @Override
    protected void postOnCreate() {
        container = (FrameLayout) findViewById(R.id.container);
        tabBar = (FlagRadioGroup) findViewById(R.id.tabBar);
        tabBar.setOnCheckedChangeListener(this);
        int gotoId = R.id.radioRecent;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gotoId = getIntent().getExtras().getInt("goto", R.id.radioRecent);
        }
        ((RadioButton)findViewById(gotoId)).setChecked(true);
    }

    /**
     * Reads extras from the new intent rather than getIntent(), so a relaunch carrying "goto"
     * switches tabs on the existing activity. Without extras it only logs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Bundle bundle = intent.getExtras();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bundle != null){
                    int gotoId = bundle.getInt("goto", R.id.radioRecent);
                    ((RadioButton)findViewById(gotoId)).setChecked(true);
                } else {
                    FmtLog.debug("bundle is null.....");
                }
            }
        });
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * These five registrations pair one-to-one with the removeObserver calls in onDestroy. Adding
     * an event here needs a matching removal there.
     */
    @Override
    protected void preOnCreate() {
        hideTitlebar();
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOExitApp, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshRecentReaded, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshCustomerReaded, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshEstateReaded, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshMineReaded, this);
    }

    /**
     * Each tab id maps to a controller class, and the id doubles as that controller's cache key.
     * Every switch also reports a StatService event. Unknown ids do nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        FmtLog.debug("main checked =" + id);
        switch (id) {
            case R.id.radioRecent:
                setContainerContent(RecentViewControllerV2.class, String.valueOf(id));
                StatService.onEvent(this, "LaunchRecent", "pass", 1);
                break;
            case R.id.radioCustomer:
                setContainerContent(CustomerViewController.class, String.valueOf(id));
                StatService.onEvent(this, "LanuchCustomer", "pass", 1);
                break;
            case R.id.radioEstate:
                setContainerContent(EstateViewController.class, String.valueOf(id));
                StatService.onEvent(this, "LaunchHouse", "pass", 1);
                break;
            case R.id.radioMine:
                setContainerContent(MineViewController.class, String.valueOf(id));
                StatService.onEvent(this, "LaunchMine", "pass", 1);
                break;
        }
    }

    /**
     * newInstance needs an accessible no-arg constructor. If it fails, the exception is printed,
     * vc stays null and the container is left unchanged. The view comes from createView when
     * shouldCreateView is true, otherwise from the cached getView. Views from earlier tabs stay in
     * the FrameLayout, and ordering decides which one shows. For example, in Recent to Customer to
     * Recent, the second visit finds Recent's view already a child, brings it to the front and
     * adds nothing. A different child with the same view id is removed before the new view is
     * added.
     */
    private void setContainerContent(Class<? extends IDLViewController> viewController, String key) {
        if (vcMaps == null) {
            vcMaps = new HashMap<String, IDLViewController>();
        }
        IDLViewController vc = vcMaps.get(key);
        if (vc == null) {
            try {
                vc = viewController.newInstance();
                vcMaps.put(key, vc);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (vc != null) {
            vc.setActivity(this);
            View view = null;
            if (vc.shouldCreateView()) {
                view = vc.createView();
            } else {
                view = vc.getView();
            }
            if (view != null) {
                View shouldRemovedView = null;
                View addedView = null;
                int cc = container.getChildCount();
                boolean viewHasAdded = false;
                // Called before the container is inspected, so the controller is told about the
                // attach even when its view is only brought to the front.
                vc.willAttachToActivity();
                for (int i = 0; i < cc; i++) {
                    addedView = container.getChildAt(i);
                    if (addedView != null) {
                        if (addedView == view) {
                            viewHasAdded = true;
                            container.bringChildToFront(addedView);
                            break;
                        } else if (addedView.getId() == view.getId()) {
                            shouldRemovedView = addedView;
                        }
                    }
                }
                if (!viewHasAdded) {
                    if (shouldRemovedView != null) {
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
                // Set whether the view was re-added or only reordered, so the next replacement
                // detaches the controller shown last.
                currentViewController = vc;
                vc.didAttachToActivity();
            }
        }
    }

    /**
     * RefreshCustomerReaded must carry an Integer count as args[0]. The Mine flag is set only when
     * the application reports a new version. Other events are ignored.
     */
    @Override
    public void onEvent(String eventName, Object... args) {
        if (KVOEvents.KVOExitApp.equals(eventName)) {
            finish();
        } else if (KVOEvents.RefreshRecentReaded.equals(eventName)) {
            setRecentFlageCount();
        } else if (KVOEvents.RefreshCustomerReaded.equals(eventName)) {
            Integer customerreaded = (Integer) args[0];
            setCustomerFlageCount(customerreaded);
        } else if (KVOEvents.RefreshEstateReaded.equals(eventName)) {
            setEstateFlageCount();
        } else if (KVOEvents.RefreshMineReaded.equals(eventName)) {
            if (FmtApplication.getInstance().isNewVersion()) {
                setMineFlageCount();
            }
        }
    }

    /**
     * Unregisters from KVO so the bus stops calling a finished activity, then lets every cached
     * controller destroy its view before dropping the cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOExitApp, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshRecentReaded, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshCustomerReaded, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshEstateReaded, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshMineReaded, this);

        if (vcMaps != null && !vcMaps.isEmpty()) {
            Iterator<Map.Entry<String, IDLViewController>> it = vcMaps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IDLViewController> item = it.next();
                item.getValue().destroyView();
            }
            vcMaps.clear();
            vcMaps = null;
        }
    }

    private void setRecentFlageCount() {

    }

    /**
     * With no signed-in user the customer badge is forced to 0 whatever count arrived. Both paths
     * post to the UI thread because KVO events may be delivered from another thread.
     */
    private void setCustomerFlageCount(final Integer customerreaded) {
        if (Session.getInstance().getCurrentUser() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBar.setRadioFlag(R.id.radioCustomer, 0);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBar.setRadioFlag(R.id.radioCustomer, customerreaded);
                }
            });

        }

    }

    private void setEstateFlageCount() {

    }

    /**
     * Always sets the Mine badge to the fixed value 1 rather than a count.
     */
    private void setMineFlageCount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabBar.setRadioFlag(R.id.radioMine, 1);
            }
        });

    }

    /**
     * The back key is consumed here: it opens WelcomeActivity and returns false without passing
     * the event to the superclass. Every other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoActivity(WelcomeActivity.class);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * onPause and onResume are paired so StatService can track time spent on this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
