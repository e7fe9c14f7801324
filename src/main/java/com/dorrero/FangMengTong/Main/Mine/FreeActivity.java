/*
 * Shows the free-call screen: a list of activity entries, a tip with total and remaining free
 * minutes, and a block of description lines. initView fetches all of it in one API call and
 * rebuilds the views on the UI thread. The activity registers for ActivitiesClickSuccess in
 * preOnCreate and unregisters in onDestroy. Each event reloads through initView(true), which
 * refreshes the entries and tip but leaves the description block as first built.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.FreeActivities;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Mine.Component.ActivitiesComponent;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FreeActivity extends IDLActivity implements KVO.Observer {

    ViewGroup group;
    ViewGroup freeCallDescGoup;
    TextView tip;
    /**
     * HTML with two %s slots shown in red: the first takes the total minutes, the second the
     * remaining minutes. Html.fromHtml turns it into styled text for tip.
     */
    final String template = "共计获得免费通话<font color=\"red\">%s</font>分钟，剩余<font color=\"red\">%s</font>分钟";

    @Override
    protected int getLayoutResId() {
        return R.layout.free_activities;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        group = (ViewGroup) findViewById(R.id.activities);
        tip = (TextView) findViewById(R.id.tip);
        freeCallDescGoup = (ViewGroup) findViewById(R.id.freeCallDesc);

        initView(false);
    }


    @Override
    protected void preOnCreate() {
        hideTitlebar();
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.ActivitiesClickSuccess, this);
    }

    /**
     * flush is false for the first load from postOnCreate and true for event-driven reloads. A
     * progress dialog covers each call and is dismissed in onComplete.
     */
    void initView(final boolean flush) {
        final ProgressDialog dialog = ProgressDialogUtil.show(this, null, "loading...");
        ApiInvoker.getInstance().getFreeAcitvities(new BaseApiCallback(this) {
            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                final List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                if (items != null && !items.isEmpty()) {
                    //活动列表
                    FreeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // removeAllViews drops entries from an earlier load before new
                            // components are built for group.
                            group.removeAllViews();
                            for (Map<String, Object> item: items){
                                FreeActivities data = FreeActivities.detailFromMap(item);
                                ActivitiesComponent component = new ActivitiesComponent(FreeActivity.this, group);
                                component.setData(data);
                            }

                            group.requestLayout();
                        }
                    });
                }

                //头部电话描述
                Map<String, Object> ext = (Map<String, Object>) apiResponse.getBizDataMap().get("ext");
                // Both counts default to "0", so a response without ext still produces a tip
                // showing 0 and 0.
                String total="0", used = "0";
                final List<String> freeCallDesc = new ArrayList<String>();
                if (ext != null && !ext.isEmpty()) {
                    total = (String) ext.get("total");
                    used = (String) ext.get("used");
                    List<String> desc = (List<String>) ext.get("freeCallDesc");
                    if (desc != null && !desc.isEmpty()) {
                        freeCallDesc.addAll(desc);
                    }
                }

                int totalMinutes = Integer.parseInt(total);
                int usedMinutes = Integer.parseInt(used);
                // Remaining is total minus used: total "30" and used "12" give 18, so the tip
                // shows 30 in total and 18 left.
                int remain = totalMinutes - usedMinutes;
                final String tipString = String.format(template, total, String.valueOf(remain));
                FmtLog.debug("tipString:" + tipString);
                FreeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tip.setText(Html.fromHtml(tipString));

                        // Description lines are built only on the first load, and only when the
                        // response has some; reloads keep the existing block.
                        if (!flush && !freeCallDesc.isEmpty()) {
                            freeCallDescGoup.removeAllViews();
                            for (String item : freeCallDesc) {
                                if (item != null) {
                                    // Inflating with freeCallDescGoup as root attaches the new row
                                    // and returns the root, so the new row is its last child. Null
                                    // entries are skipped.
                                    ViewGroup _group = (ViewGroup) View.inflate(FreeActivity.this, R.layout.free_call_desc, freeCallDescGoup);
                                    TextView txt = (TextView) _group.getChildAt(_group.getChildCount() - 1);
                                    txt.setText(item);
                                }
                            }
                            freeCallDescGoup.requestLayout();
                        }

                    }
                });
            }

            @Override
            public void onComplete(int statusCode) {
                // The isShowing check avoids dismissing a dialog that is already closed.
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in preOnCreate, so the application-wide KVO
        // stops calling into this activity once it is destroyed.
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.ActivitiesClickSuccess, this);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (KVOEvents.ActivitiesClickSuccess.equals(event)) {
            //更新列表
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView(true);
                }
            });

        }
    }
}
