/*
 * A ProgressDialog switched to the horizontal bar style in its constructor. onStop is widened to
 * public and only calls through to the superclass.
 */
package com.dorrero.FangMengTong.Util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with a horizontal bar from 0 to 100.
 */
public class HorizontalProgressDialog extends ProgressDialog {
    public HorizontalProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Public so the owner can call it before cancelling the dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
