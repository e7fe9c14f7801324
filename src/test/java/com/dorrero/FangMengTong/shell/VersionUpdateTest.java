/*
 * Tests VersionUpdateTest's targets, the version check and APK download of VersionUpdateUtil as
 * reached from WelcomeActivity. offered sets an older installed version and waits for the update
 * prompt. startDownload taps the prompt's confirm button with AsyncTask work captured in a list
 * instead of run, and runAll runs that work later. Each test therefore chooses when the download
 * happens relative to its own taps. The server's version is expected to be 1.8.0 throughout, and
 * the installed versionName set here is compared against it.
 */
package com.dorrero.FangMengTong.shell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FileUtil;
import com.dorrero.FangMengTong.Util.HorizontalProgressDialog;
import com.dorrero.FangMengTong.Util.VersionUpdateUtil;
import com.mitenia.framework.KVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionUpdateTest extends ShellTestBase {

    private static void installedVersion(String versionName) {
        // Setting versionName on the shadow's package info changes the version the app reads as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
    }

    /** Home with an older app installed: the silent check finds 1.8.0 and asks to update. */
    private static AlertDialog offered(final boolean[] mineRefreshed) throws Exception {
        installedVersion("1.7.0");
        // The observer records through the array's single slot, since an anonymous class can only
        // capture final variables.
        FmtApplication.getInstance().getKvo().registerObserver("RefreshMineReaded", new KVO.Observer() {
            public void onEvent(String eventName, Object... args) {
                mineRefreshed[0] = true;
            }
        });
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Opening home starts the silent check, and the dialog appears only once its answer
        // arrives.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.version_update_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.8.0"));
        return dialog;
    }

    /** Taps "更新"; the download's background work waits in background until runAll. */
    private static HorizontalProgressDialog startDownload(AlertDialog offer, List<Runnable> background) {
        // From here on every AsyncTask's work is queued in background, so nothing runs until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, the latest dialog is the download's progress dialog.
        return (HorizontalProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static void runAll(List<Runnable> background) {
        // Loops over a copy, so work that queues more tasks does not change the list being
        // iterated; tasks added during the loop are not run.
        for (Runnable task : new ArrayList<Runnable>(background)) {
            task.run();
        }
    }

    @Test
    public void checkWithTheLatestVersionStoresParamsAndSaysSoOnlyWhenAsked() throws Exception {
        final WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A stored SHARECONTENT means the silent check on home has finished.
        waitFor("params", () -> FmtApplication.getInstance().getParam(Param.SHARECONTENT.getCode()) != null);
        assertFalse(FmtApplication.getInstance().isNewVersion());

        new VersionUpdateUtil(home).updateVersion(false);
        // updateVersion(false) is the asked check, which shows a loading dialog first.
        final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The wait ends once another alert dialog replaces the loading one as the latest.
        waitFor("current version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != loading);
        assertFalse(loading.isShowing());
        assertEquals(home.getString(R.string.current_version_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // the silent check on home showed nothing: these two are the asked check's
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // an installed 1.10.0 is newer than the server's 1.8.0
        installedVersion("1.10.0");
        new VersionUpdateUtil(home).updateVersion(false);
        final ProgressDialog again = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("current version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != again);
        assertEquals(home.getString(R.string.current_version_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        boolean[] mineRefreshed = new boolean[1];
        AlertDialog dialog = offered(mineRefreshed);
        // The silent check both flags the new version and fires RefreshMineReaded.
        assertTrue(FmtApplication.getInstance().isNewVersion());
        assertTrue(mineRefreshed[0]);

        List<Runnable> background = new ArrayList<Runnable>();
        final HorizontalProgressDialog progress = startDownload(dialog, background);
        assertTrue(progress.isShowing());
        assertEquals("停止下载", progress.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Only now does the queued download work run.
        runAll(background);
        waitFor("download", () -> !progress.isShowing());
        assertEquals("更新程序已下载。", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent carries the APK MIME type and points at the downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(new FileUtil(RuntimeEnvironment.getApplication()).getAppStorageDirectory(),
                "app-1.8.0.apk"), apk);
        // The length check shows the served body reached the file in full.
        assertEquals(22, apk.length());
    }

    @Test
    public void aDownloadThatCannotBeWrittenIsNotInstalled() throws Exception {
        // a folder stands where the download is to be written
        File inTheWay = new File(new FileUtil(RuntimeEnvironment.getApplication()).getAppStorageDirectory(), "app-1.8.0.apk");
        // A directory with a child at the APK's path cannot be opened as a file for writing;
        // mkdirs must succeed for the setup to hold.
        assertTrue(new File(inTheWay, "kept").mkdirs());
        List<Runnable> background = new ArrayList<Runnable>();
        final HorizontalProgressDialog progress = startDownload(offered(new boolean[1]), background);
        runAll(background);
        waitFor("download", () -> !progress.isShowing());
        assertEquals("连接错误！请稍后再试！", ShadowToast.getTextOfLatestToast());
        // No install starts after the failed write.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stopButtonEndsTheDownload() throws Exception {
        List<Runnable> background = new ArrayList<Runnable>();
        HorizontalProgressDialog progress = startDownload(offered(new boolean[1]), background);
        // Stop is pressed before any queued download work has run.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        // Running the queued work after the stop must neither start an install nor show a toast.
        runAll(background);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
