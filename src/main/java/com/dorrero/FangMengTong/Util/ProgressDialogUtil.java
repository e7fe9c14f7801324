/*
 * A single static wrapper over ProgressDialog.show. Its last two arguments are indeterminate and
 * cancelable, in that order.
 */
package com.dorrero.FangMengTong.Util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    /**
     * Shows an indeterminate, cancelable progress dialog and returns it; the caller dismisses it.
     * Call on the UI thread.
     */
    public static ProgressDialog show(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message, true, true);
    }
}
