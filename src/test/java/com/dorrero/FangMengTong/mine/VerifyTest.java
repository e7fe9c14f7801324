/*
 * Checks identity verification. An agent picks a card and a photo through the gallery and submits
 * them, which moves the Mine tab's state to pending. A rejected agent sees the reason, and a
 * verified agent can no longer submit. Gallery is a ContentProvider registered under the
 * "mine.gallery" authority; it maps a picked Uri to a real PNG written to a temporary folder, so
 * the path the screen reads from MediaStore DATA exists on disk.
 */
package com.dorrero.FangMengTong.mine;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.Verify.SubmitVerifyActivity;
import com.dorrero.FangMengTong.Main.Mine.Verify.VerifyActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends MineTestBase {

    /**
     * Files created in this folder are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The gallery: a picked content Uri's path is the picture's file, given as MediaStore DATA. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { uri.getPath() });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the button and answers the gallery with a new picture. */
    private void pickPicture(SubmitVerifyActivity activity, int button, String name) throws Exception {
        File file = folder.newFile(name + ".png");
        // A 160 by 100 RGB image is written, so the file is a picture that can be decoded.
        ImageIO.write(new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        click(activity, button);
        // The button must start ACTION_PICK for a result. That request is answered with RESULT_OK
        // and a Uri whose path is the file's path, which Gallery serves.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://mine.gallery" + file.getPath())));
    }

    @Test
    public void agentSubmitsCardAndPhotoForVerification() throws Exception {
        // The provider must be registered before any pick so that resolving the Uri reaches
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "mine.gallery");
        registerAgent("pw");
        final MainActivity main = openMineTab();
        click(main, R.id.verifyLayout);
        VerifyActivity verify = next(main, VerifyActivity.class);
        click(verify, R.id.startVerifyButn);
        final SubmitVerifyActivity submit = next(verify, SubmitVerifyActivity.class);
        assertEquals("未认证", text(submit, R.id.verifyTxt));
        assertTrue(submit.findViewById(R.id.submitBtn).isEnabled());

        // Submit checks the card first and then the photo, each with its own toast. With both
        // picked, the upload goes out and both verification screens finish.
        click(submit, R.id.submitBtn);
        assertEquals("请选择要上传的名片", toast());
        pickPicture(submit, R.id.vCardBtn, "card");
        click(submit, R.id.submitBtn);
        assertEquals("请选择要上传的头像", toast());
        pickPicture(submit, R.id.avatarBtn, "photo");
        click(submit, R.id.submitBtn);
        waitFor("submitted", () -> submit.isFinishing());
        assertTrue(verify.isFinishing());
        // The tab shows the pending state once the submission is recorded.
        waitFor("state on Mine", () -> "认证中".equals(text(main, R.id.verifyStatusTxt)));
    }

    @Test
    public void rejectedAgentSeesTheReason() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        // Status "2" carries a reason. A new SubmitVerifyActivity reads it from the backend, keeps
        // submit enabled, and shows the detail button, whose dialog message is the reason.
        backend.setAuthStatus(mobile, "2", "名片不清晰");
        final SubmitVerifyActivity submit = Robolectric.buildActivity(SubmitVerifyActivity.class).setup().get();
        waitFor("refreshed state", () -> "认证未通过，请您重新提交".equals(text(submit, R.id.verifyTxt)));
        assertTrue(submit.findViewById(R.id.submitBtn).isEnabled());
        assertEquals(View.VISIBLE, submit.findViewById(R.id.viewDetailBtn).getVisibility());
        click(submit, R.id.viewDetailBtn);
        assertEquals("名片不清晰", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With status "1", the screen reads as verified, disables submit, and hides the detail
        // button.
        backend.setAuthStatus(mobile, "1", null);
        final SubmitVerifyActivity again = Robolectric.buildActivity(SubmitVerifyActivity.class).setup().get();
        waitFor("passed", () -> "已成功认证".equals(text(again, R.id.verifyTxt)));
        assertFalse(again.findViewById(R.id.submitBtn).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.viewDetailBtn).getVisibility());
    }
}
