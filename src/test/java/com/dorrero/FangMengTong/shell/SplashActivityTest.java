/*
 * Tests how SplashActivity routes each launch. A first launch or a new version shows the guide
 * pager, and a returning user waits one second and goes home. With no saved city the selector
 * opens, and when the server cannot be reached the guide shows with a network toast. paramsStored
 * tells when the params fetched during launch have been saved. The second test runs its launches
 * in order, each depending on what the earlier one stored.
 */
package com.dorrero.FangMengTong.shell;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends ShellTestBase {

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static boolean paramsStored() {
        // Any stored QRURLPREFIX value is taken to mean the params were saved.
        return FmtApplication.getInstance().getParam(Param.QRURLPREFIX.getCode()) != null;
    }

    @Test
    public void firstLaunchShowsGuideThenCitySelectorThenHome() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the launcher entry is SplashActivity, so launching it directly matches a real
        // start.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0).activityInfo.name);
        // With the city cleared, the selector follows the guide.
        Session.getInstance().setCity(null);
        SplashActivity splash = launch();
        final ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPaper);
        waitFor("guide pages and params", () -> pager.getAdapter() != null && paramsStored());
        assertEquals(3, pager.getAdapter().getCount());

        // Jumps to the last of three pages without animation; idling lets the pager lay it out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        View start = lastPage.findViewById(R.id.startExperienceBtn);
        assertEquals(View.VISIBLE, start.getVisibility());
        // The first page holds the start button too, but hides it.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.startExperienceBtn).getVisibility());
        start.performClick();

        pickCity("南京");
        assertEquals("320100", Session.getInstance().getCity().getCode());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // After a city is picked, the splash starts WelcomeActivity, finishes, and dismisses the
        // selector.
        assertTrue(splash.isFinishing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void laterLaunchesWaitOneSecondThenGoHomeOrToTheSelector() throws Exception {
        // This first launch stores the version and params, so the next launch counts as a later
        // one.
        SplashActivity first = launch();
        final ViewPager firstPager = (ViewPager) first.findViewById(R.id.viewPaper);
        waitFor("guide pages and params", () -> firstPager.getAdapter() != null && paramsStored());

        // the same version again: no guide, one second on the splash, then home
        SplashActivity splash = launch();
        assertNull(((ViewPager) splash.findViewById(R.id.viewPaper)).getAdapter());
        // Nothing has started at 900 ms; the next 100 ms reaches one second and home starts, which
        // pins the delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // no saved city: the selector opens instead
        Session.getInstance().setCity(null);
        splash = launch();
        // A full second passes with no activity started, because without a city the selector is
        // waited on instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        pickCity("上海");
        assertEquals("310100", Session.getInstance().getCity().getCode());

        // a new version shows the guide once more
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.0";
        splash = launch();
        assertEquals(3, ((ViewPager) splash.findViewById(R.id.viewPaper)).getAdapter().getCount());
    }

    @Test
    public void offlineFirstLaunchShowsTheGuideAndTheNetworkToast() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Pointing ApiInvoker at that port makes every request fail.
        ApiInvoker.getInstance().setApiBaseUrl("http://127.0.0.1:" + closedPort + "/agentapi");
        SplashActivity splash = launch();
        final ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPaper);
        waitFor("guide pages and the network toast", () -> pager.getAdapter() != null
                && "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, pager.getAdapter().getCount());
        // After the failure the splash stays open.
        assertFalse(splash.isFinishing());
    }
}
