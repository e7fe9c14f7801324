/*
 * Drives the free-call screens end to end against the test backend that MineTestBase's helpers
 * wrap. The first test shows that an unverified agent's tap on the activity entry only offers the
 * verification screen. Once the backend marks the agent verified, the free-minute screen lists the
 * activities and a check-in adds minutes. The second test opens the call screen directly and lets
 * the call-back request go out while the screen is paused. It then logs out, so the next request
 * is refused and the system dialer fallback is used.
 */
package com.dorrero.FangMengTong.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.FreeActivity;
import com.dorrero.FangMengTong.Main.Mine.Verify.VerifyActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FreeCallTest extends MineTestBase {

    /** Row i of the activities, as "title|remark|progress". */
    private static String row(FreeActivity free, int i) {
        // Each child of the activities container is one row, and its three text views are read on
        // every call, so a row asserted after a reload shows the new progress.
        View row = ((ViewGroup) free.findViewById(R.id.activities)).getChildAt(i);
        return ((TextView) row.findViewById(R.id.activity_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.activity_desc)).getText() + "|"
                + ((TextView) row.findViewById(R.id.activity_process)).getText();
    }

    /**
     * String.valueOf turns a null title into the text "null" instead of throwing, so a waitFor
     * that calls contains() on it stays false until a dialog with the wanted title appears.
     */
    private static String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void onlyVerifiedAgentsEarnFreeMinutes() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        MainActivity main = openMineTab();
        click(main, R.id.activityLayout);
        assertEquals("您还没有认证，无法使用该功能哦", dialogTitle());
        // performClick runs the positive button's handler. Idling the main looper lets the start
        // of VerifyActivity be recorded before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VerifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the status set to "1", a freshly opened tab shows the verified label; the first
        // MainActivity has already loaded the old profile.
        backend.setAuthStatus(mobile, "1", null);
        MainActivity again = openMineTab();
        assertEquals("已认证", text(again, R.id.verifyStatusTxt));
        click(again, R.id.activityLayout);
        final FreeActivity free = next(again, FreeActivity.class);
        // the summary is shown after the rows
        waitFor("activities", () -> "共计获得免费通话30分钟，剩余30分钟".equals(text(free, R.id.tip)));
        // Row 1 is the daily check-in; before it is claimed, progress reads 0/1 and the total
        // stands at 30 minutes.
        assertEquals("每日签到|签到即得20分钟|进度0/1", row(free, 1));
        ViewGroup desc = (ViewGroup) free.findViewById(R.id.freeCallDesc);
        assertEquals("免费通话仅限拨打楼盘驻场专员", ((TextView) desc.getChildAt(0)).getText().toString());

        ((ViewGroup) free.findViewById(R.id.activities)).getChildAt(1).findViewById(R.id.activity_btn).performClick();
        // The tap on row 1's button above claims the check-in: 30 + 20 gives the 50-minute summary
        // once the screen reloads, progress becomes 1/1, and the description still has two lines.
        waitFor("reloaded", () -> "共计获得免费通话50分钟，剩余50分钟".equals(text(free, R.id.tip)));
        assertEquals("您已获得20分钟免费通话时间！", toast());
        assertEquals("每日签到|签到即得20分钟|进度1/1", row(free, 1));
        assertEquals(2, desc.getChildCount());
    }

    @Test
    public void freeCallDialsOrFallsBackToTheSystemDialer() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        backend.setAuthStatus(mobile, "1", null);
        // as the call buttons of the estate and customer screens open it
        FmtApplication.getInstance().call = true;
        // The number and name go in the "telno" and "name" extras. setup runs the screen through
        // resume, and the tip turning visible is the sign the test waits on that the first call
        // request went out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeTelephoneActivity.class)
                .putExtra("telno", "13812345678").putExtra("name", "王专员");
        ActivityController<FreeTelephoneActivity> screen = Robolectric.buildActivity(FreeTelephoneActivity.class, intent).setup();
        final FreeTelephoneActivity call = screen.get();
        assertEquals("王专员", text(call, R.id.name));
        assertEquals("电话:13812345678", text(call, R.id.telno));
        waitFor("call placed", () -> call.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        // the ring of the call back pauses the screen before the answer comes
        synchronized (backend) {
            call.findViewById(R.id.retryBtn).performClick();
            screen.pause();
        }
        final Dialog dialing = ShadowDialog.getLatestDialog();
        waitFor("the dialing box gone", () -> !dialing.isShowing());
        screen.resume();

        // After logout the retry is refused with a login-required dialog and the tip is hidden.
        // The dialog's positive button offers the system dialer.
        Session.getInstance().logout();
        click(call, R.id.retryBtn);
        waitFor("refused", () -> dialogTitle().contains("你需要登录后才能进行操作！"));
        assertEquals(View.INVISIBLE, call.findViewById(R.id.tip).getVisibility());
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("使用系统拨号", fallback.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        fallback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback starts ACTION_CALL with a tel: Uri of the same number. It is recorded on
        // the application's shadow, not the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13812345678", dial.getDataString());
    }
}
