/*
 * Covers the Mine tab's tool screens. Feedback reaches the backend only when it is not blank. The
 * about and invite pages load from under the backend's host, and the invite share carries the page
 * link and is logged. The tax calculator checks its inputs and computes the price and taxes.
 */
package com.dorrero.FangMengTong.mine;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.AboutMeActivity;
import com.dorrero.FangMengTong.Main.Mine.FeedbackActivity;
import com.dorrero.FangMengTong.Main.Mine.InviteFriendActivity;
import com.dorrero.FangMengTong.Main.Mine.TaxCalculatorActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Test;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends MineTestBase {

    @Test
    public void feedbackIsSentUnlessBlank() throws Exception {
        registerAgent("pw");
        MainActivity main = openMineTab();
        click(main, R.id.feedbackLayout);
        final FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // Whitespace alone counts as blank and is refused at once. Real text is sent and the
        // screen finishes, leaving exactly one feedback entry with that content.
        type(feedback, R.id.contentTxt, "  ");
        click(feedback, R.id.saveButton);
        assertEquals(feedback.getString(R.string.feedbackContentBlankMessage), toast());
        type(feedback, R.id.contentTxt, "希望增加楼盘对比");
        click(feedback, R.id.saveButton);
        waitFor("sent", () -> feedback.isFinishing());
        assertEquals(1, backend.getFeedback().size());
        assertEquals("希望增加楼盘对比", backend.getFeedback().get(0).get("content"));
    }

    @Test
    public void aboutAndInvitePagesAndSharing() throws Exception {
        loadParams();
        registerAgent("pw");
        // Removing "/agentapi" from the backend URL gives the root that both static pages are
        // served under.
        String base = backend.getBaseUrl().replace("/agentapi", "");
        MainActivity main = openMineTab();
        click(main, R.id.aboutLayout);
        AboutMeActivity about = next(main, AboutMeActivity.class);
        assertEquals(base + "/static/pages/about.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main, R.id.inviteLayout);
        InviteFriendActivity invite = next(main, InviteFriendActivity.class);
        String page = base + "/static/pages/invite.html";
        assertEquals(page, shadowOf((WebView) invite.findViewById(R.id.webview)).getLastLoadedUrl());
        click(invite, R.id.shareBtn);
        // The share text is the fixed slogan followed by the invite page link, and the same link
        // is the shared url.
        Map<String, Object> shared = OnekeyShare.getLastShown().getParams();
        assertEquals("经纪人好帮手，报备带看一手掌握。\n立即下载：" + page, shared.get("text"));
        assertEquals(invite.getString(R.string.aboutmeShareTitle), shared.get("title"));
        assertEquals(page, shared.get("url"));
        // a completed share is logged for the agent
        waitFor("access log", () -> backend.getAccessLogs().stream().anyMatch(l -> "2".equals(l.get("type"))));
    }

    @Test
    public void taxCalculatorFromMineTab() throws Exception {
        MainActivity main = openMineTab();
        click(main, R.id.taxCalculatorLayout);
        TaxCalculatorActivity tax = next(main, TaxCalculatorActivity.class);
        click(tax, R.id.calculatorBtn);
        assertEquals(tax.getString(R.string.unitPriceBlankMessage), toast());
        type(tax, R.id.unitPriceTxt, "10000");
        click(tax, R.id.calculatorBtn);
        assertEquals(tax.getString(R.string.areaBlankMessage), toast());
        // a lone decimal point is no price; spaces around a number are dropped
        type(tax, R.id.unitPriceTxt, ".");
        type(tax, R.id.areaTxt, " 100 ");
        click(tax, R.id.calculatorBtn);
        assertEquals(tax.getString(R.string.unitPriceBlankMessage), toast());

        type(tax, R.id.unitPriceTxt, "10000 ");
        click(tax, R.id.calculatorBtn);
        // Unit price 10000 times area 100 gives 1000000.00. The deed tax of 15000.00 is 1.5%, the
        // income tax of 10000.00 is 1%, and the turnover tax of 55000.00 is 5.5%. The sum is
        // 1000000 + 15000 + 10000 + 55000 = 1080000.00.
        assertEquals("1000000.00 元|15000.00 元|10000.00 元|55000.00 元|1080000.00 元", results(tax));

        // under 90 m² the deed tax is 1%; the five-year box drops income and business tax
        type(tax, R.id.areaTxt, "80");
        ((CheckBox) tax.findViewById(R.id.yearCheckBox)).setChecked(true);
        // With 80 m², the total is 800000.00 and the deed tax at 1% is 8000.00. The checked box
        // zeroes the income and turnover tax, so the sum is 808000.00.
        click(tax, R.id.calculatorBtn);
        assertEquals("800000.00 元|8000.00 元|0.00 元|0.00 元|808000.00 元", results(tax));
    }

    private static String results(TaxCalculatorActivity tax) {
        // Results are joined with "|" in the order total, deed, income, turnover, sum.
        return text(tax, R.id.totalPriceTxt) + "|" + text(tax, R.id.deedTaxTxt) + "|" + text(tax, R.id.individualIncomeTaxTxt)
                + "|" + text(tax, R.id.turnoverTaxTxt) + "|" + text(tax, R.id.sumTxt);
    }
}
