package com.dorrero.FangMengTong;

import android.Manifest;
import android.os.Looper;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Cache.FmtDBHelper;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started on 127.0.0.1 for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start("127.0.0.1", 0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test is a new process: the singletons that cache the last test's database and session go. */
    @Before
    public void freshProcess() throws Exception {
        Field db = FmtDBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Constructor<Session> newSession = Session.class.getDeclaredConstructor();
        newSession.setAccessible(true);
        Field session = Session.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, newSession.newInstance());
    }

    @Before
    public void pointAppAtBackend() {
        ApiInvoker.getInstance().setApiBaseUrl(backend.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds; API callbacks arrive from worker threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
