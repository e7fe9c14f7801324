/*
 * Drives the estate's secondary screens on their own: the photo albums, the map and its pop-up,
 * the house types and a type's detail, the activity list, and the parameters screen. Each activity
 * is built by Robolectric from a hand-made intent holding the extras the detail would pass, mostly
 * houseId and houseName. The tests wait for the asynchronous data before checking views. The map
 * test reads what the MapView draws from the bitmap shadow's record, not from pixels.
 */
package com.dorrero.FangMengTong.estate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorrero.FangMengTong.Main.Estate.HouseActivityActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseMapActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseParamActivity;
import com.dorrero.FangMengTong.Main.Estate.HousePhotoActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseTypeActivity;
import com.dorrero.FangMengTong.Main.Estate.HouseTypeDetailActivity;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HouseScreensTest extends EstateTestBase {

    private static Intent house(String houseId, String houseName) {
        return new Intent().putExtra("houseId", houseId).putExtra("houseName", houseName);
    }

    /**
     * The album tip at index i in the tip strip, one TextView per album.
     */
    private static String tip(LinearLayout tips, int i) {
        return ((TextView) tips.getChildAt(i)).getText().toString();
    }

    @Test
    public void albumsAreTabsOverOnePagerOfPhotos() throws Exception {
        final HousePhotoActivity photos = Robolectric.buildActivity(HousePhotoActivity.class, house("1005", "长宁雅居")).setup().get();
        final RadioGroup tabs = (RadioGroup) photos.findViewById(R.id.tabBar);
        // Three albums give three tabs. The pager holds all their photos in one sequence of 2, 2
        // and 1 photos, 5 in all, as the tips 1/2, 1/2 and 1/1 show.
        waitFor("the albums", () -> tabs.getChildCount() == 3);
        LinearLayout tips = (LinearLayout) photos.findViewById(R.id.pageTipLayout);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.house_type_view_pager);
        assertEquals("实景图", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertEquals(5, pager.getAdapter().getCount());
        // The page text is the pager position plus one over the total, so position 0 reads 1/5.
        assertEquals("1/5", text(photos, R.id.pageText));
        assertEquals("效果图  1/2", tip(tips, 0));

        // a tab goes to its album's first photo
        tabs.getChildAt(1).performClick();
        // Tab 1 jumps to position 2, the first photo after the first album's two. The page text
        // becomes 3/5, and only the current album's tip keeps its text.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/5", text(photos, R.id.pageText));
        assertEquals("", tip(tips, 0));
        assertEquals("实景图  1/2", tip(tips, 1));

        // turning to a photo of another album checks that album's tab
        pager.setCurrentItem(4);
        assertTrue(((RadioButton) tabs.getChildAt(2)).isChecked());
        assertEquals("5/5", text(photos, R.id.pageText));
        assertEquals("规划图  1/1", tip(tips, 2));
    }

    @Test
    public void theMapCentresOnTheEstateAndItsPointShowsItsName() throws Exception {
        Intent intent = new Intent().putExtra("latitude", "31.290000").putExtra("longitude", "121.530000")
                .putExtra("houseName", "虹口公馆");
        HouseMapActivity map = Robolectric.buildActivity(HouseMapActivity.class, intent).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // The latitude string 31.290000 becomes 31290000 in millionths of a degree; the tolerance
        // of 1 allows for rounding in the conversion.
        assertEquals(31290000, mapView.getMapCenter().getLatitudeE6(), 1);
        assertEquals(121530000, mapView.getMapCenter().getLongitudeE6(), 1);
        assertEquals(18f, mapView.getZoomLevel(), 0f);
        // Before any tap the pop-up is not drawn.
        assertFalse(drawn(mapView).contains("drawable/popup"));

        // the estate's point opens the pop-up with its name over the map
        tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
        assertTrue(drawn(mapView).contains("drawable/popup"));
        // popupText is a field of the map activity, read by reflection.
        assertEquals("虹口公馆", ((TextView) ReflectionHelpers.getField(map, "popupText")).getText().toString());
        // a tap elsewhere on the map closes it
        tap(mapView, 5, mapView.getHeight() - 5);
        assertFalse(drawn(mapView).contains("drawable/popup"));
    }

    private static void tap(MapView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point 50 ms apart, so the view sees a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** What the view draws, as Robolectric's canvas records it. */
    private static String drawn(MapView view) {
        // Draws the view into a bitmap of its own size. Robolectric's bitmap shadow records the
        // drawing as text, so a drawn pop-up leaves its resource name, drawable/popup, in the
        // description.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void houseTypesListAndOpenOne() throws Exception {
        HouseTypeActivity types = Robolectric.buildActivity(HouseTypeActivity.class, house("1006", "普陀新城")).setup().get();
        final ListView list = (ListView) types.findViewById(R.id.houseTypeListView);
        // An adapter count of 4 with A户型 at position 1 and B户型 at 2, so the entry at 0 is not a
        // type.
        waitFor("the house types", () -> list.getAdapter().getCount() == 4);
        assertEquals("A户型", rowText(list, 1, R.id.houseTypeName));
        assertEquals("90㎡", rowText(list, 1, R.id.houseTypeArea));

        list.performItemClick(null, 2, 0);
        // Position 2 opens B户型; the started HouseTypeDetailActivity is then checked for that
        // type's name, area and description.
        HouseTypeDetailActivity detail = next(types, HouseTypeDetailActivity.class);
        assertEquals("B户型", text(detail, R.id.houseTypeName));
        assertEquals("120㎡", text(detail, R.id.houseTypeArea));
        assertEquals("南北通透，2房朝南", text(detail, R.id.houseTypeDesc));
        // B户型 has one photo, so its pager holds a single page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.house_type_view_pager)).getAdapter().getCount());
    }

    @Test
    public void activitiesListAndOpenInTheDynamicsDetail() throws Exception {
        final HouseActivityActivity activities = Robolectric.buildActivity(HouseActivityActivity.class, house("1002", "陆家嘴花园")).setup().get();
        final ListView list = (ListView) activities.findViewById(R.id.activityListView);
        // A count of 3, with the first activity at position 1.
        waitFor("the activities", () -> list.getAdapter().getCount() == 3);
        assertEquals("陆家嘴花园本周开盘活动", rowText(list, 1, R.id.activityTitle));

        list.performItemClick(null, 1, 0);
        // As on the estate detail, the start comes after an asynchronous step, so the test peeks
        // without taking the intent until it is queued.
        waitFor("the activity", () -> shadowOf(activities).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activities).getNextStartedActivity();
        assertEquals(RecentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("house", intent.getStringExtra("from"));
        assertTrue(intent.getStringExtra("recent").contains("陆家嘴花园本周开盘活动"));
    }

    @Test
    public void parametersShowWithTheCallButton() throws Exception {
        Intent intent = house("1007", "虹口公馆").putExtra("serviceRepresentativeName", "王专员")
                .putExtra("serviceRepresentativePhoneNo", "4008001234");
        final HouseParamActivity params = Robolectric.buildActivity(HouseParamActivity.class, intent).setup().get();
        waitFor("the parameters", () -> "虹口置业有限公司".equals(text(params, R.id.developerTxt)));
        assertEquals("2023-07-18", text(params, R.id.openingTimeTxt));
        assertEquals("900", text(params, R.id.houseHoldCountTxt));
        assertEquals("4.5元/㎡·月", text(params, R.id.propertyCostsTxt));
        assertEquals("联系维约代表：王专员", text(params, R.id.call));
        params.findViewById(R.id.callBtn).performClick();
        // The call opens a dialog titled with the representative's number from the extras.
        assertEquals("拨打电话：4008001234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // again from the cache at once; without a representative there is no call
        HouseParamActivity cached = Robolectric.buildActivity(HouseParamActivity.class, house("1007", "虹口公馆")).setup().get();
        assertEquals("虹口置业有限公司", text(cached, R.id.developerTxt));
        assertFalse(cached.findViewById(R.id.callBtn).isEnabled());
    }
}
