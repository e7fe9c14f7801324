/*
 * Runs the home screen, whose buttons open MainActivity on a chosen tab, open the add-customer
 * screen, or log in and out. It also holds a city picker and a banner pager that turns by itself.
 * Observers for the push-bind, login, logout and city-change events are registered in preOnCreate
 * and removed in onDestroy, and onEvent keeps the labels in step with them. A single Handler
 * carries two messages: 0 clears the double-back exit flag, and 1 moves the banner forward one
 * page every 5000 ms and queues the next turn. The banner adapter's onLoad starts that chain,
 * onPause stops it, and onResume restarts or reloads it. At creation the screen also runs a silent
 * version check, registers for push and sends statistics events.
 */
package com.dorrero.FangMengTong.Main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.Adapter.BannerPagerAdapter;
import com.dorrero.FangMengTong.Common.Adapter.WelcomeBannerAdapter;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Domain.Banner;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomerAddActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.DeviceUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.VersionUpdateUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends IDLActivity implements View.OnClickListener, KVO.Observer,BannerPagerAdapter.BannerPagerAdapterListener{

    View gotoCustomerBtn;

    View gotoMineBtn;

    View gotoAddCustomerBtn;

    View gotoLoginBtn;

    TextView loginOrLogoutTxt;

    View gotoHouseBtn;

    View gotoRecentBtn;

    TextView cityNameView;

    ViewPager viewPager;

    /**
     * True only from postOnCreate until the first onResume, so the first resume skips the banner
     * restart and reload logic.
     */
    boolean init = false;

    /**
     * True between onResume and onPause; the banner turn in mHandler checks it before moving the
     * pager.
     */
    boolean running = false;

    WelcomeBannerAdapter bannerPagerAdapter;

    /**
     * Delay in milliseconds between banner turns.
     */
    final int millis = 5000;

    /**
     * Holds "banner_load", which records whether the banner adapter has reported a load through
     * onLoad.
     */
    Map<String, Boolean> conf = new HashMap<String, Boolean>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void postOnCreate() {
        init = true;
        running =false;

        gotoRecentBtn = findViewById(R.id.gotoRecentBtn);
        gotoRecentBtn.setOnClickListener(this);

        gotoHouseBtn = findViewById(R.id.gotoHouseBtn);
        gotoHouseBtn.setOnClickListener(this);

        gotoCustomerBtn = findViewById(R.id.gotoCustomerBtn);
        gotoCustomerBtn.setOnClickListener(this);

        gotoMineBtn = findViewById(R.id.gotoMineBtn);
        gotoMineBtn.setOnClickListener(this);

        gotoAddCustomerBtn = findViewById(R.id.gotoAddCustomerBtn);
        gotoAddCustomerBtn.setOnClickListener(this);

        gotoLoginBtn = findViewById(R.id.gotoLoginBtn);
        gotoLoginBtn.setOnClickListener(this);

        loginOrLogoutTxt = (TextView)findViewById(R.id.loginOrLogout);


        cityNameView = (TextView)findViewById(R.id.cityName);

        // The session must already hold a city here, since getName is called on it directly.
        cityNameView.setText(Session.getInstance().getCity().getName());

        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitySelectorWindow citySelectorWindow = new CitySelectorWindow();
                citySelectorWindow.setCitySelectorWindowListener(new CitySelectorWindow.CitySelectorWindowListener(){

                    @Override
                    public void onCitySelected(CitySelectorWindow window, City city) {
                        window.dismiss();
                        // Only a city with a different code updates the session and fires
                        // ChangeCityEvent. This activity also observes that event, so its label
                        // updates through onEvent. Picking the current city just closes the
                        // window.
                        if (!Session.getInstance().getCity().getCode().equals(city.getCode())) {
                            Session.getInstance().setCity(city);
                            FmtApplication.getInstance().getKvo().fire(KVOEvents.ChangeCityEvent, city);
                        }
                    }
                });
                citySelectorWindow.show(WelcomeActivity.this);
            }
        });

        // 静默检查版是否版本更新
        VersionUpdateUtil versionUpdateUtil = new VersionUpdateUtil(this);
        versionUpdateUtil.updateVersion(true);
        requestPushBin(); // 百度推送
        StatService.setAppChannel(this, "fmt_android", true); //百度统计 设置渠道名称
        StatService.onEvent(this, "LaunchApp", "pass", 1);
        FmtLog.debug("welcome created");

        viewPager = (ViewPager)findViewById(R.id.viewPaper);
        bannerPagerAdapter = new WelcomeBannerAdapter(this,this);
        viewPager.setAdapter(bannerPagerAdapter);

        conf.clear();
        conf.put("banner_load",false);
    }

    @Override
    protected void preOnCreate() {
        // Every observer added here is removed in onDestroy with the same event names.
        super.hideTitlebar();
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOBaiduPushBin, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLogout, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.ChangeCityEvent, this);
    }

    @Override
    public void onClick(View v) {
        // Every target gets "from" set to this class name, and the tab buttons also put the id of
        // the target tab's radio button under "goto".
        Bundle bundle = new Bundle();
        bundle.putString("from", WelcomeActivity.class.getName());

        if (R.id.gotoRecentBtn == v.getId()) {
            bundle.putInt("goto", R.id.radioRecent);
            gotoActivity(MainActivity.class, bundle);
        } else if (R.id.gotoHouseBtn == v.getId()) {
            bundle.putInt("goto", R.id.radioEstate);
            gotoActivity(MainActivity.class, bundle);
        }else if (R.id.gotoCustomerBtn == v.getId()) {
            bundle.putInt("goto", R.id.radioCustomer);
            gotoActivity(MainActivity.class, bundle);
        } else if (R.id.gotoMineBtn == v.getId()) {
            bundle.putInt("goto", R.id.radioMine);
            gotoActivity(MainActivity.class, bundle);
        } else if (R.id.gotoAddCustomerBtn == v.getId()) {
            // Adding a customer needs a logged-in user; without one, only a toast is shown.
            if (Session.getInstance().getCurrentUser() == null) {
                Toast.makeText(this,"您需要先登录哦",Toast.LENGTH_LONG).show();
            } else {
                gotoActivity(CustomerAddActivity.class, bundle);
            }
        } else if (R.id.gotoLoginBtn == v.getId()) {
            // The same button opens login when nobody is logged in and otherwise logs the user
            // out.
            if (Session.getInstance().getCurrentUser() == null) {
                gotoActivity(LoginActivity.class, bundle);
            } else {
                Session.getInstance().logout();
                StatService.onEvent(this, "Logout", "pass", 1);
            }
        }
    }

    /**
     * 监听back键，双击退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always routed to exit instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 快速点击两下退出程序
     */

    public void exit() {
        // The first press sets isExit and queues message 0 to clear it after 2000 ms. A second
        // press before then sends the user home, fires KVOExitApp and ends the process. For
        // example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show
        // the hint twice.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            StatService.onEvent(this, "ExitApp", "pass", 1);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOExitApp, -1);
            System.exit(0);
        }
    }

    /**
     * 请求百度推送
     */
    private void requestPushBin() {
        // Called at creation and again after each login.
        PushManager.startWork(getApplicationContext(),
           0, FmtApplication.getInstance().getBaiduApiKey());
    }

    @Override
    protected void onDestroy() {
        // Removes the four observers registered in preOnCreate, then fires KVOExitApp.
        conf.clear();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOBaiduPushBin, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLoginSuccess, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLogout, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.ChangeCityEvent, this);
        FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOExitApp, -1);
        super.onDestroy();
    }

    @Override
    public void onEvent(String event, Object... args) {
        // The token is sent only while a user is logged in; args are read by position, index 2 and
        // then index 1.
        if (KVOEvents.KVOBaiduPushBin.equals(event)) {
            FmtLog.debug(event + " success");
            //推送的pushtoken 推送项目的appid
            if (Session.getInstance().getCurrentUser()!=null)
            ApiInvoker.getInstance().pushtoken(
                    (String) args[2],
                    (String) args[1],
                    new BaseApiCallback(this));
        } else if (KVOEvents.KVOLoginSuccess.equals(event)) {
            // Registering for push again after login lets the next push-bind event send the token,
            // now that a user exists.
            requestPushBin();
            // The label change is posted so it runs on the UI thread whichever thread fired the
            // event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginOrLogoutTxt.setText("退出登录");
                }
            });
            log();

        } else if (KVOEvents.KVOLogout.equals(event)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginOrLogoutTxt.setText("登录/注册");
                }
            });
        } else if (KVOEvents.ChangeCityEvent.equals(event)) {
            // For this event, args[0] must be the new City.
            final City city = (City)args[0];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cityNameView.setText(city.getName());
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login label is refreshed from the session on every resume.
        if (Session.getInstance().getCurrentUser() != null) {
            loginOrLogoutTxt.setText("退出登录");
        } else {
            loginOrLogoutTxt.setText("登录/注册");
        }
        running = true;
        // After the first resume, a banner that already loaded restarts the rotation that onPause
        // stopped. If it never loaded, the adapter is asked to reload, and its onLoad then starts
        // the rotation.
        if (!init){
            Boolean bannerLoad = conf.get("banner_load");
            if (bannerLoad!=null&&bannerLoad) {
                mHandler.sendEmptyMessageDelayed(1,millis);
            } else {
                this.bannerPagerAdapter.reload();
            }
         } else {
            init = false;
        }

        log();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any queued turn; clearing running also stops a turn that is already being handled.
        mHandler.removeMessages(1);
        running = false;
    }

    boolean isExit;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isExit = false;
                    break;
                case 1:
                    // Turns run only while resumed, and a count of 0 or 1 ends the chain. For
                    // example, with 3 pages and the current page at 2, (2 + 1) % 3 = 0 wraps to
                    // the first page, and the next turn is queued after millis.
                    if (running){
                        int totalcount = bannerPagerAdapter.getCount();
                        if (totalcount==0||totalcount==1){
                            break;
                        }
                        int currentItem = viewPager.getCurrentItem();
                        int toItem = (currentItem + 1) % totalcount;
                        FmtLog.debug("totalcount: " + totalcount + "   currentItem: " + currentItem +"   toItem: " + toItem);
                        viewPager.setCurrentItem(toItem,true);
                        sendEmptyMessageDelayed(1,millis);
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
        // A turn still queued from an earlier load is dropped, so one chain runs.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1,millis);
        // Marks the banner as loaded so later resumes restart the rotation instead of reloading.
        conf.put("banner_load",true);
    }

    @Override
    public void imageOnClick(Banner banner) {
    }

    /**
     * With a logged-in user and a network, sends an access call with "1" after 1000 ms. The
     * callback overrides onSucceed and onComplete with empty bodies. This runs on every resume and
     * after each login.
     */
    void log() {
        User user = Session.getInstance().getCurrentUser();
        if (user != null) {
            if (DeviceUtil.isOnline()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApiInvoker.getInstance().access("1",new BaseApiCallback(WelcomeActivity.this){
                            @Override
                            public void onSucceed(int statusCode, ApiResponse apiResponse) {

                            }

                            @Override
                            public void onComplete(int statusCode) {

                            }
                        });
                    }
                },1000);
            }
        }
    }
}
