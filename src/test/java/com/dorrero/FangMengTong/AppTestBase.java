/*
 * Base for the app's Robolectric tests. For each test class, a BackendStub serves the API and is
 * stopped afterwards. For each test, the @Before methods reset the FmtDBHelper and Session
 * singletons through reflection, select a city, and point ApiInvoker at the stub. The helpers then
 * drive the app the way its screens do. api sends one call and pumps the main looper until the
 * callback arrives. registerAgent and loginWith set up a logged-in session, and next follows an
 * activity launch.
 */
package com.dorrero.FangMengTong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.FmtDBHelper;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started on 127.0.0.1 for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so every test in a class shares one server and whatever data it holds.
     */
    protected static BackendStub backend;

    /**
     * Counts the names handed out by newLoginName. It is static and never reset, so the numbers
     * keep rising across test classes run in the same JVM.
     */
    private static int agents;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The server's actual address is read back through getBaseUrl in pointAppAtBackend.
        backend = BackendStub.start("127.0.0.1", 0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Each test is a new process: the singletons that cache the last test's database and session go. The user
     * has picked 上海, as most tests need.
     */
    @Before
    public void freshProcess() throws Exception {
        Field db = FmtDBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The field is private, hence setAccessible. Because the field is static, set takes null
        // as its target object.
        db.set(null, null);
        Constructor<Session> newSession = Session.class.getDeclaredConstructor();
        newSession.setAccessible(true);
        Field session = Session.class.getDeclaredField("instance");
        session.setAccessible(true);
        // Session is replaced with a new object built through its private no-argument constructor
        // rather than cleared, so a session exists before setCity calls Session.getInstance.
        session.set(null, newSession.newInstance());
        setCity("310100", "上海");
    }

    @Before
    public void pointAppAtBackend() {
        ApiInvoker.getInstance().setApiBaseUrl(backend.getBaseUrl());
        // Grants READ_PHONE_STATE on the shadow application, so app code that checks this
        // permission sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds; API callbacks arrive from worker threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main thread so far. Callbacks that worker threads post
            // there only run when the looper is idled here.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // Sleeps between polls so that worker threads can make progress.
            Thread.sleep(20);
        }
    }

    /** One API call through ApiInvoker, e.g. cb -> ApiInvoker.getInstance().loadMyProfile(cb). */
    protected interface Call {
        void send(ApiInvoker.Callback callback);
    }

    /** Makes the call and waits for its reply; fails on anything but a successful reply. */
    protected static ApiResponse api(Call call) throws Exception {
        // Holds either the ApiResponse or the Exception, whichever callback fires. It stays null
        // until one of them does.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        call.send(new ApiInvoker.Callback() {
            public void onSucceed(int code, ApiResponse rsp) {
                result.set(rsp);
            }

            public void onFail(int code, Exception ex) {
                result.set(ex);
            }

            public void onComplete(int code) {
            }
        });
        // A failure stores the exception, which is also non-null, so the wait ends on either
        // outcome.
        waitFor("api reply", () -> result.get() != null);
        // The assertion message is the stored object's text, so a failure shows the exception or
        // the unsuccessful reply.
        assertTrue(String.valueOf(result.get()), result.get() instanceof ApiResponse && ((ApiResponse) result.get()).isSuccess());
        return (ApiResponse) result.get();
    }

    /** Makes a city as the city selector lists it and sets it on the session. */
    protected static City setCity(String code, String name) {
        City city = new City();
        city.setCode(code);
        city.setName(name);
        Session.getInstance().setCity(city);
        return city;
    }

    /** A login name no agent has yet. */
    protected static String newLoginName() {
        // Pre-increment makes the first name end in 0001. %04d pads to four digits, and past 9999
        // the number simply grows longer.
        return String.format("1380000%04d", ++agents);
    }

    /** Registers a new agent 张三 with a seeded store code and logs it in with Session.login, as SubmitRegisterActivity does. */
    protected static User registerAgent() throws Exception {
        return registerAgent("123456");
    }

    protected static User registerAgent(String password) throws Exception {
        String loginName = newLoginName();
        // loginName is effectively final, as the lambda requires.
        return loginWith(api(cb -> ApiInvoker.getInstance().register(loginName, "张三", password, "SH001", cb)));
    }

    /** Logs in the user of a register or login reply, as SubmitRegisterActivity and LoginActivity do. */
    protected static User loginWith(ApiResponse reply) {
        // The user is decoded from the whole bizData, while the token is a single key within it.
        User user = JsonUtil.deSerialize(reply.getBizData(), User.class);
        Session.getInstance().login(user, (String) reply.getBizData("token"));
        return user;
    }

    /** Tells the open screens, as SubmitRegisterActivity and LoginActivity do after Session.login. */
    protected static void fireLoginSuccess() {
        Session session = Session.getInstance();
        // The event name and argument order must match what the app's observers expect.
        FmtApplication.getInstance().getKvo().fire("KVOLoginSuccess", session.getCurrentUser(), session.getToken());
    }

    /** Stores the params of latestversion, as SplashActivity does. */
    @SuppressWarnings("unchecked")
    protected static void loadParams() throws Exception {
        // The method reference evaluates ApiInvoker.getInstance() once, when the reference is
        // created.
        Map<String, ?> ext = (Map<String, ?>) api(ApiInvoker.getInstance()::loadLatestVersion).getBizData("ext");
        FmtApplication.getInstance().setParams((List<Object>) ext.get("param"));
    }

    /** MainActivity on a tab (its radio button's id), as the home screen's shortcuts open it. */
    protected static ActivityController<MainActivity> openTab(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto", tab);
        // setup drives the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the activity that from started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the launch record it returns, so a second call looks at
        // a different launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new activity is built from the recorded intent, so its extras are the ones from
        // sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        // Casts the view to TextView. The id must name such a view in the activity's current
        // layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
