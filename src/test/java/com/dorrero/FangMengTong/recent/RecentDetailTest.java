/*
 * Opens dynamics from the Recent tab and checks RecentDetailActivity. The page it loads is the
 * SHAREURLPREFIX parameter with the activity, user and house ids as its query. The estate button
 * opens that estate, and sharing sends the dynamic's title, text and link. A dynamic without an
 * estate hides the estate bar.
 */
package com.dorrero.FangMengTong.recent;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.EstateDetailActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.junit.Test;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecentDetailTest extends RecentTestBase {

    /** Taps the index-th dynamic of the tab and opens the detail it starts. */
    private static RecentDetailActivity openDynamic(int index) throws Exception {
        MainActivity main = openTab(R.id.radioRecent).get();
        final XListView list = list(main);
        // The tab's first page holds 10 rows; waiting for all of them keeps the index within the
        // loaded page.
        waitFor("first page", () -> ids(list).size() == 10);
        tapRow(list, index);
        return next(main, RecentDetailActivity.class);
    }

    @Test
    public void aDynamicOpensLeadsToItsEstateAndShares() throws Exception {
        RecentDetailActivity detail = openDynamic(2);
        // Row 2 is activity 5003 for house 1001. With no agent logged in, the userId value is
        // empty.
        String url = FmtApplication.getInstance().getParam(Param.SHAREURLPREFIX.getCode()) + "?activityId=5003&userId=&houseid=1001";
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("滨江壹号", ((TextView) detail.findViewById(R.id.estateName)).getText().toString());

        detail.findViewById(R.id.estateBtn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EstateDetailActivity.class.getName(), next.getComponent().getClassName());
        Estate estate = JsonUtil.deSerialize(next.getStringExtra("estate"), Estate.class);
        assertEquals("1001", estate.getHouseId());
        assertEquals("滨江壹号", estate.getHouseName());

        // The share text is the dynamic's text, two spaces, then the page link; the image is the
        // image_url string.
        detail.findViewById(R.id.share).performClick();
        Map<String, Object> shared = OnekeyShare.getLastShown().getParams();
        assertEquals("滨江壹号本周开盘活动", shared.get("title"));
        assertEquals("滨江壹号本周开盘活动，详情请咨询驻场专员。  " + url, shared.get("text"));
        assertEquals(url, shared.get("url"));
        assertEquals(detail.getString(R.string.image_url), shared.get("imageUrl"));
    }

    @Test
    public void aDynamicWithoutEstateHidesTheEstateBarAndItsLinkNamesTheUser() throws Exception {
        registerAgent();
        RecentDetailActivity detail = openDynamic(0);
        // Row 0 has no house, so houseid is empty, and the logged-in agent's id fills userId.
        String url = FmtApplication.getInstance().getParam(Param.SHAREURLPREFIX.getCode()) + "?activityId=5001&userId="
                + Session.getInstance().getCurrentUser().getUserId() + "&houseid=";
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.estateBtnLinear).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.estateBtn).getVisibility());
    }
}
