/*
 * Default handler for ApiInvoker results; it reports outcomes to the user through the Activity it
 * was built with. Every piece of UI work is posted through runOnUiThread, so the callbacks may
 * arrive on any thread. Subclasses override onSucceed, onComplete and onCloseAfterAlert to add
 * behaviour, and an onSucceed override that skips super shows no server message.
 */
package com.dorrero.FangMengTong.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.KVOEvents;

public class BaseApiCallback implements ApiInvoker.Callback {
    private Activity context;

    public BaseApiCallback(Activity context) {
        this.context = context;
    }

    /**
     * Shows the server message in a dialog only when it is non-null, non-empty and not the literal
     * text "null"; the dialog's close button then calls onCloseAfterAlert.
     */
    public void onSucceed(int statusCode, final ApiResponse apiResponse) {
        final String msg = apiResponse.getMsg();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!"null".equals(msg) && msg!=null && msg.length()>0){
                    new AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setNegativeButton(context.getString(R.string.alert_dialog_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onCloseAfterAlert();
                                }
                            })
                            .create().show();
                }
            }
        });
    }

    /**
     * Empty hook, run after the user closes the message dialog.
     */
    public void onCloseAfterAlert(){}

    /**
     * Empty hook; subclasses use it for work that ends a request, such as dismissing a progress
     * dialog.
     */
    public void onComplete(int statusCode) {
    }

    /**
     * The status code selects the reaction. 0 shows the network error toast. 200 to 299 fires the
     * exception as KVOApiBizException and shows its message. 403 tells the user to log in and logs
     * the session out. The ranges do not overlap, so at most one branch runs, and any other code
     * produces no reaction at all.
     */
    public void onFail(int statusCode, final Exception ex) {
        if(statusCode == 0){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context,context.getString(R.string.alert_netwwork_error_msg),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    // The icon goes in at index 0, so it sits above the message text. A text toast
                    // has no view when the app targets SDK 30 or later; then only the text shows.
                    if(toastView != null){
                        ImageView iconView = new ImageView(context);
                        iconView.setImageResource(R.drawable.network_not_work_80);
                        toastView.addView(iconView, 0);
                        toastView.setBackgroundResource(R.drawable.toast_background);
                    }
                    toast.show();
                }
            });
        }
        if(statusCode < 300 && statusCode >= 200 ){
            FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOApiBizException,ex);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        if(statusCode == 403){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "你需要登录后才能进行操作！", Toast.LENGTH_LONG).show();
                    Session.getInstance().logout();
                }
            });
        }
    }
}
