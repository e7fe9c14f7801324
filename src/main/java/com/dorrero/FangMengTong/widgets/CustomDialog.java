/*
 * The constructor drops the title and makes the window background transparent.
 * requestWindowFeature must run before any content is set, so it happens here, ahead of the
 * caller's setContentView.
 */
package com.dorrero.FangMengTong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog without a title bar or frame, so the content layout draws its own background. Built by
 * OperateSelector.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
