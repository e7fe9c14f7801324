package com.dorrero.FangMengTong.shell;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomerAddActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.mitenia.framework.KVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends ShellTestBase {

    private static String started(WelcomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void shortcutsOpenTheTabTheyName() {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int[][] shortcuts = { { R.id.gotoRecentBtn, R.id.radioRecent }, { R.id.gotoHouseBtn, R.id.radioEstate },
                { R.id.gotoCustomerBtn, R.id.radioCustomer }, { R.id.gotoMineBtn, R.id.radioMine } };
        for (int[] shortcut : shortcuts) {
            home.findViewById(shortcut[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(shortcut[1], next.getIntExtra("goto", 0));
        }
    }

    @Test
    public void newCityFiresChangeCityEvent() throws Exception {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("上海", text(home, R.id.cityName));
        final List<City> changes = new ArrayList<City>();
        FmtApplication.getInstance().getKvo().registerObserver("ChangeCityEvent", new KVO.Observer() {
            public void onEvent(String eventName, Object... args) {
                changes.add((City) args[0]);
            }
        });

        home.findViewById(R.id.cityName).performClick();
        pickCity("南京");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        assertEquals("320100", changes.get(0).getCode());
        assertEquals("320100", Session.getInstance().getCity().getCode());
        assertEquals("南京", text(home, R.id.cityName));

        // the same city again only closes the selector
        home.findViewById(R.id.cityName).performClick();
        pickCity("南京");
        assertEquals(1, changes.size());
    }

    @Test
    public void loginButtonAndAddCustomerFollowTheSession() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity home = controller.get();
        assertEquals("登录/注册", text(home, R.id.loginOrLogout));
        home.findViewById(R.id.gotoAddCustomerBtn).performClick();
        assertEquals("您需要先登录哦", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
        home.findViewById(R.id.gotoLoginBtn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), login.getStringExtra("from"));

        registerAgent();
        controller.pause().resume();
        assertEquals("退出登录", text(home, R.id.loginOrLogout));
        home.findViewById(R.id.gotoAddCustomerBtn).performClick();
        assertEquals(CustomerAddActivity.class.getName(), started(home));

        home.findViewById(R.id.gotoLoginBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Session.getInstance().getCurrentUser());
        assertEquals("登录/注册", text(home, R.id.loginOrLogout));
        assertNull(started(home));
    }

    @Test
    public void bannersTurnEveryFiveSecondsWhileShown() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final ViewPager banners = (ViewPager) controller.get().findViewById(R.id.viewPaper);
        waitFor("banners", () -> banners.getAdapter().getCount() == 2);
        assertEquals(0, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, banners.getCurrentItem());

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, banners.getCurrentItem());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(!home.isFinishing());

        // after two seconds a press only warns again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());

        // the second quick press goes home and fires KVOExitApp; the observer stops it before System.exit
        FmtApplication.getInstance().getKvo().registerObserver("KVOExitApp", new KVO.Observer() {
            public void onEvent(String eventName, Object... args) {
                throw new IllegalStateException("KVOExitApp");
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no KVOExitApp");
        } catch (IllegalStateException expected) {
            assertEquals("KVOExitApp", expected.getMessage());
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
