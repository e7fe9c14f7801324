/*
 * A RadioGroup that gives every RadioButton child a small count badge and lets callers show or
 * hide that badge by button id. init installs a hierarchy listener. Whenever a RadioButton is
 * added, the listener inflates a CircleTextView, adds it to the group right after that button, and
 * records it in circleTextMap under the button's id. setRadioFlag later finds the badge through
 * that map.
 */
package com.dorrero.FangMengTong.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.DisplayUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class FlagRadioGroup extends RadioGroup {

    private int width;//此带有提示数量的textView需要重写宽高并重新布局，所以要确定宽高值
    private int height;//此带有提示数量的textView需要重写宽高并重新布局，所以要确定宽高值
    //此带有提示数量的textview，布局位当前view的右上角，所以需要一个left值来判断
    private int left;
    /**
     * Keyed by RadioButton id at the time the button is added. Buttons without an id all share
     * View.NO_ID, so the last one added overwrites the others.
     */
    private Map<Integer, CircleTextView> circleTextMap = new HashMap<>();
    private int screenWidth;
    /**
     * The divisor applied to the screen width when placing the badge margins.
     */
    private final int size = 4;

    public FlagRadioGroup(Context context) {
        super(context);
        init(context);
    }

    public FlagRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.width = DensityUtil.dip2px(context, 15);
        this.height = DensityUtil.dip2px(context, 15);
        MyPassThroughHierarchyChangeListener mychangelistener = new MyPassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(mychangelistener); // 调用该方法对传递过去的监听器赋值
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.left = DisplayUtil.dip2px(context, 10);
        FmtLog.debug("left= " + left);
    }

    public void setRadioFlag(int id, Integer resultCount) {
        // The id must belong to a RadioButton added to this group. Otherwise the lookup returns
        // null and the next call fails.
        CircleTextView circleTextView = circleTextMap.get(id);
        // A null, zero or negative count hides the badge, so no "0" is ever shown.
        if (resultCount != null && resultCount > 0) {
            circleTextView.setText(String.valueOf(resultCount));
            circleTextView.setVisibility(View.VISIBLE);
            circleTextView.requestLayout();
        } else {
            circleTextView.setVisibility(View.GONE);
        }


    }

    /**
     * 监听参数类。
     */
    private class MyPassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * 为每个新增的RadioButton添加一个提示数量的CircleTextView。
         */
        public void onChildViewAdded(View radioGroup, View radioButton) {
            if (radioGroup == FlagRadioGroup.this && radioButton instanceof RadioButton) {
                // Example: screenWidth 1080 gives xcenter = 1080/4/2 = 135 and x = 67 (integer
                // division). The left margin is then -67 - left, which pulls the badge back over
                // the preceding button's area.
                int y = height;
                int xcenter = screenWidth / size / 2;
                int x = xcenter / 2;
                LayoutParams params = new LayoutParams(width, height);
                params.setMargins(x * -1 - left, 0, x, y);
                LayoutInflater lay = LayoutInflater.from(getContext());
                // Inflated with a null root, so the layout params are set explicitly on the next
                // lines.
                CircleTextView circleText = (CircleTextView) lay.inflate(R.layout.circle_text_view, null);
                circleText.setLayoutParams(params);
                addView(circleText);
                circleTextMap.put(radioButton.getId(), circleText);
            }
        }

        /**
         * Removing a button leaves its badge in the group and its entry in circleTextMap.
         */
        public void onChildViewRemoved(View radioGroup, View radioButton) {
        }
    }

}
