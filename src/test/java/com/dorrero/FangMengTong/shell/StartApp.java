/*
 * Walks a first-time user from the launcher entry through the guide and the city picker to the
 * home screen. It prints what each screen shows and asserts only the home city name. Each screen
 * is started with the intent the app itself emitted, through start. The walk waits on the same
 * asynchronous loads the app performs.
 */
package com.dorrero.FangMengTong.shell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does and walks a new user through the first launch to the home screen, printing
 * what each step shows. Not part of the normal test run (its name matches none of surefire's test patterns):
 * run it with  mvn -q -B test -Dtest=StartApp
 */
public class StartApp extends ShellTestBase {

    private static void idle() {
        // Runs everything queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the host does when the app starts one. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so any screen the app starts is
        // built with its own intent and extras.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstLaunchToHome() throws Exception {
        // With no saved city, the selector appears after the guide.
        Session.getInstance().setCity(null);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity found is the one a host would start.
        ActivityInfo launcher = pm.queryIntentActivities(main, PackageManager.MATCH_ALL).get(0).activityInfo;
        System.out.println("== " + launcher.loadLabel(pm) + " " + pm.getPackageInfo(launcher.packageName, 0).versionName
                + ": " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher " + launcher.name
                + ", backend stand-in " + backend.getBaseUrl());
        // setClassName makes the launcher intent explicit, as start needs a component.
        Activity splash = start(main.setClassName(launcher.packageName, launcher.name));

        final ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPaper);
        waitFor("guide pages", () -> guide.getAdapter() != null);
        int pages = guide.getAdapter().getCount();
        // Swipes one page at a time from page 1, idling after each so every page change is
        // processed.
        for (int i = 1; i < pages; i++) {
            guide.setCurrentItem(i);
            idle();
        }
        // After the last swipe, the last pager child holds the start button.
        Button start = (Button) guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.startExperienceBtn);
        System.out.println("guide:     " + pages + " pages, swiped to the last, tapped \"" + start.getText() + "\"");
        start.performClick();

        pickCity("上海");
        System.out.println("city:      picked 上海 from the city selector");
        // The splash's next started intent is the home screen's, launched here as its own
        // activity.
        Activity home = start(shadowOf(splash).getNextStartedActivity());

        final ViewPager banners = (ViewPager) home.findViewById(R.id.viewPaper);
        // Waits until a view exists for every banner page and the first and last have drawables
        // set.
        waitFor("banners", () -> banners.getAdapter().getCount() > 0 && banners.getChildCount() == banners.getAdapter().getCount()
                && ((ImageView) banners.getChildAt(0)).getDrawable() != null
                && ((ImageView) banners.getChildAt(banners.getChildCount() - 1)).getDrawable() != null);
        int first = banners.getCurrentItem();
        // Five seconds of looper time let any timed banner change run; comparing first with next
        // shows whether the page moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int next = banners.getCurrentItem();

        System.out.println("== home screen: " + home.getClass().getName());
        System.out.println("city:      " + text(home, R.id.cityName));
        System.out.println("login:     " + text(home, R.id.loginOrLogout));
        System.out.println("shortcuts: " + text(home, R.id.gotoRecentBtn) + " | " + text(home, R.id.gotoHouseBtn) + " | "
                + text(home, R.id.gotoCustomerBtn) + " | " + text(home, R.id.gotoMineBtn) + " | "
                + text(home, R.id.gotoAddCustomerBtn));
        // Pages are printed counting from one.
        System.out.println("banners:   " + banners.getAdapter().getCount() + " pictures loaded, page " + (first + 1)
                + " shown, page " + (next + 1) + " after 5 s");
        assertEquals("上海", text(home, R.id.cityName));
    }
}
