/*
 * Drives the estate detail screen under Robolectric: opening it from the estate list or from a
 * hand-built intent, checking the fields it fills in, a second open served from its cache, the
 * screens its views start, the expandable sections, the follow heart, and the call button for a
 * visitor, an unverified agent and a verified agent. Each activity is built through setup() and
 * the tests then wait on a view condition, because the data arrives asynchronously. Started
 * intents are read from the activity's shadow queue, which getNextStartedActivity drains one at a
 * time.
 */
package com.dorrero.FangMengTong.estate;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.HousePhoto;
import com.dorrero.FangMengTong.Main.Estate.EstateDetailActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseActivityActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseMapActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseParamActivity;
import com.dorrero.FangMengTong.Main.Estate.HousePhotoActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseTypeActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseTypeDetailActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EstateDetailTest extends EstateTestBase {

    /**
     * Builds the intent the detail expects: an Estate with only an id and a name, serialized to
     * JSON under the "estate" extra. The rest of the screen appears only after its own loading,
     * which is why the tests wait for the name.
     */
    static Intent detailOf(String houseId, String houseName) {
        Estate estate = new Estate();
        estate.setHouseId(houseId);
        estate.setHouseName(houseName);
        return new Intent().putExtra("estate", JsonUtil.writeValueAsString(estate));
    }

    static EstateDetailActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the returned activity has its views
        // inflated and its first loads started.
        return Robolectric.buildActivity(EstateDetailActivity.class, intent).setup().get();
    }

    /** The class and extras of the activity the view's click starts. */
    private static Intent clickStarts(EstateDetailActivity detail, View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own click started and not an earlier start; it gives null if the click started nothing.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static int heart(EstateDetailActivity detail) {
        // Reads which drawable resource the heart image was created from, through the Robolectric
        // shadow, so tests can compare it with estate_detail_heart_gray_30 or
        // estate_detail_heart_red_30 instead of pixels.
        return shadowOf(((ImageView) detail.findViewById(R.id.houseSubBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listRowOpensTheDetailWhichIsCachedAndLeadsToItsScreens() throws Exception {
        MainActivity main = openTab(R.id.radioEstate).get();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // The adapter also counts the list's header and footer, so more than two entries means at
        // least one estate row, and position 1 is the first of them.
        waitFor("the estates", () -> list.getAdapter().getCount() > 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EstateDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Opening the intent that the list built, not one from detailOf, checks that the list
        // passes an estate extra the detail can use.
        final EstateDetailActivity detail = open(intent);
        waitFor("the detail", () -> "滨江壹号".equals(text(detail, R.id.houseName)));
        assertEquals("待售", text(detail, R.id.salesStatus));
        assertEquals("5.8万/㎡", text(detail, R.id.price));
        assertEquals("浦东区滨江路100号", text(detail, R.id.address));
        assertEquals("2099-12-31", text(detail, R.id.salesEndTime));
        assertEquals("带看即结佣，成交后30天内结算", text(detail, R.id.cooperation));
        assertEquals("联系维约代表：王专员", text(detail, R.id.call));
        // No one is logged in here, and the follow heart is hidden; the heart test shows it
        // visible once an agent is registered.
        assertEquals(View.GONE, detail.findViewById(R.id.houseSubBtn).getVisibility());
        final ViewPager banner = (ViewPager) detail.findViewById(R.id.viewPaper);
        // The banner pager reaches its two photos only after the album has loaded, later than the
        // text fields.
        waitFor("the banner's photos", () -> banner.getAdapter().getCount() == 2);

        // opened again, the detail comes from the cache at once, with the first activities and types
        EstateDetailActivity again = open(intent);
        assertEquals("滨江壹号", text(again, R.id.houseName));
        ListView activities = (ListView) again.findViewById(R.id.activityListView);
        ListView types = (ListView) again.findViewById(R.id.houseTypeListView);
        assertEquals(2, activities.getAdapter().getCount());
        assertEquals("置顶：滨江壹号样板间开放", rowText(activities, 0, R.id.activityTitle));
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("3室2厅1卫", rowText(types, 1, R.id.houseTypeTitle));

        // the screens it leads to
        Intent photos = clickStarts(again, again.findViewById(R.id.banner));
        assertEquals(HousePhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("1001", photos.getStringExtra("houseId"));
        Intent map = clickStarts(again, again.findViewById(R.id.houseAddressLayout));
        assertEquals(HouseMapActivity.class.getName(), map.getComponent().getClassName());
        // Coordinates travel as strings with six decimal places; the map test passes the same
        // form.
        assertEquals("31.230000", map.getStringExtra("latitude"));
        assertEquals("121.470000", map.getStringExtra("longitude"));
        Intent params = clickStarts(again, again.findViewById(R.id.houseNameBtn));
        assertEquals(HouseParamActivity.class.getName(), params.getComponent().getClassName());
        assertEquals("4008001234", params.getStringExtra("serviceRepresentativePhoneNo"));
        assertEquals(HouseTypeActivity.class.getName(),
                clickStarts(again, again.findViewById(R.id.houseType_more)).getComponent().getClassName());
        assertEquals(HouseActivityActivity.class.getName(),
                clickStarts(again, again.findViewById(R.id.activity_more)).getComponent().getClassName());
        // This list has no header, so position 0 is the first type, A户型. A null view is passed,
        // and the test relies on the listener working from the position.
        types.performItemClick(null, 0, 0);
        Intent type = shadowOf(again).getNextStartedActivity();
        assertEquals(HouseTypeDetailActivity.class.getName(), type.getComponent().getClassName());
        assertTrue(type.getStringExtra("houseType").contains("A户型"));
        activities.performItemClick(null, 0, 0);
        // The start of the activity's detail comes after an asynchronous step, so the test peeks,
        // which leaves the intent queued, until one appears, and only then takes it.
        waitFor("the activity", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent activity = shadowOf(again).getNextStartedActivity();
        assertEquals(RecentDetailActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("house", activity.getStringExtra("from"));
        // The "recent" extra carries the activity as text that contains its title.
        assertTrue(activity.getStringExtra("recent").contains("置顶：滨江壹号样板间开放"));
    }

    @Test
    public void aStoredAlbumWithoutPhotosHidesTheLoadingBar() throws Exception {
        // An album for 1002 stored in EstateLocalStore before the detail opens, stamped with the
        // current date and holding one category with an empty photo list.
        HousePhoto stored = new HousePhoto();
        stored.setHouseId("1002");
        stored.setAlbumJson("[{\"category\":{\"code\":\"EFFECT\",\"name\":\"效果图\"},\"photos\":[]}]");
        stored.setCreateTimeCurrentDate();
        EstateLocalStore.getInstance().insertHousePhoto(stored);
        EstateDetailActivity detail = open(detailOf("1002", "陆家嘴花园"));
        // Checked without waiting: with the stored album and no photos in it, the loading bar is
        // already gone after setup.
        assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void sectionsExpandAndCollapse() throws Exception {
        final EstateDetailActivity detail = open(detailOf("1003", "静安华府"));
        waitFor("the detail", () -> "静安华府".equals(text(detail, R.id.houseName)));
        View discount = detail.findViewById(R.id.discount);
        // The collapsed height is the dimension resource truncated to int, the same form a layout
        // param height holds.
        int collapsed = (int) detail.getResources().getDimension(R.dimen.houseTextViewMinHeightDip);
        assertEquals(collapsed, discount.getLayoutParams().height);

        detail.findViewById(R.id.discount_expanding_btn).performClick();
        assertEquals("收起", text(detail, R.id.discountExpandingTxt));
        // Expanding sets WRAP_CONTENT so the text shows in full, flips the label to 收起 and the
        // arrow to icon_arrow_up. The support section's label stays 展开, so each button drives only
        // its own section.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, discount.getLayoutParams().height);
        assertEquals(R.drawable.icon_arrow_up,
                shadowOf(((ImageView) detail.findViewById(R.id.discountExpandingImg)).getDrawable()).getCreatedFromResId());
        assertEquals("展开", text(detail, R.id.supportExpandingTxt));

        detail.findViewById(R.id.discount_expanding_btn).performClick();
        assertEquals("展开", text(detail, R.id.discountExpandingTxt));
        // A second click restores exactly the collapsed height.
        assertEquals(collapsed, discount.getLayoutParams().height);
    }

    @Test
    public void theHeartFollowsAndUnfollowsAndSurvivesAReopen() throws Exception {
        registerAgent();
        final EstateDetailActivity detail = open(detailOf("1002", "陆家嘴花园"));
        waitFor("the detail", () -> "陆家嘴花园".equals(text(detail, R.id.houseName)));
        // With an agent registered the heart shows, gray while the estate is not followed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.houseSubBtn).getVisibility());
        assertEquals(R.drawable.estate_detail_heart_gray_30, heart(detail));

        detail.findViewById(R.id.houseSubBtn).performClick();
        waitFor("the follow", () -> heart(detail) == R.drawable.estate_detail_heart_red_30);
        // The reopened screen is checked without waiting, so the followed state must already be
        // known when the activity is created.
        final EstateDetailActivity reopened = open(detailOf("1002", "陆家嘴花园"));
        assertEquals(R.drawable.estate_detail_heart_red_30, heart(reopened));

        reopened.findViewById(R.id.houseSubBtn).performClick();
        waitFor("the unfollow", () -> heart(reopened) == R.drawable.estate_detail_heart_gray_30);
        // Unfollowing holds the same way: a third fresh open shows the gray heart at once.
        assertEquals(R.drawable.estate_detail_heart_gray_30, heart(open(detailOf("1002", "陆家嘴花园"))));
    }

    @Test
    public void theCallGoesByTheAgentsVerification() throws Exception {
        final EstateDetailActivity anonymous = open(detailOf("1004", "徐汇滨江苑"));
        waitFor("the detail", () -> "徐汇滨江苑".equals(text(anonymous, R.id.houseName)));
        anonymous.findViewById(R.id.callBtn).performClick();
        // With no one logged in, the call button shows a dialog titled with the representative's
        // number, not a free call.
        assertEquals("拨打电话：4008001234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        String agent = registerAgent().getLoginName();
        EstateDetailActivity unverified = open(detailOf("1004", "徐汇滨江苑"));
        unverified.findViewById(R.id.callBtn).performClick();
        // A registered agent who is not yet verified gets a dialog refusing the free call instead.
        assertEquals("您还没有认证，无法使用免费通话功能哦",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The verification changes on the server; the fresh login follows so that the session
        // carries the new status before the next open.
        backend.setAuthStatus(agent, "1", null);
        login(agent);
        EstateDetailActivity verified = open(detailOf("1004", "徐汇滨江苑"));
        Intent call = clickStarts(verified, verified.findViewById(R.id.callBtn));
        assertEquals(FreeTelephoneActivity.class.getName(), call.getComponent().getClassName());
        // Once verified, the click starts FreeTelephoneActivity with the representative's number
        // as "telno" and the name as "name".
        assertEquals("4008001234", call.getStringExtra("telno"));
        assertEquals("王专员", call.getStringExtra("name"));

        // an estate the server does not know: its message, and no call
        final EstateDetailActivity unknown = open(detailOf("9999", "无此楼盘"));
        waitFor("the refusal", () -> "楼盘不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's 楼盘不存在 toast the call button is disabled, so no call can start for
        // this estate.
        assertFalse(unknown.findViewById(R.id.callBtn).isEnabled());
    }
}
