package com.dorrero.FangMengTong.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.R;

/**
 * A centred confirm/cancel dialog from alert_dialog, with an optional title and message.
 */
public class CustomAlertDialog extends OperateSelector {

    private Action action;
    /**
     * May stay null with the two-argument constructor. preOnShow reads it, so set it before
     * showing.
     */
    private String title;
    private String message;

    public interface Action {
        void confirm(CustomDialog dialog);
    }

    public CustomAlertDialog(Activity context,   Action action) {
        super(context, new Configuration(Gravity.CENTER, 40, ViewGroup.LayoutParams.MATCH_PARENT));
        this.action = action;
    }

    public CustomAlertDialog(Activity context,   Action action, String title, String message) {
        super(context, new Configuration(Gravity.CENTER, 40, ViewGroup.LayoutParams.MATCH_PARENT));
        this.action = action;
        this.title=title;
        this.message=message;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.alert_dialog;
    }

    @Override
    protected void postOnShow(final CustomDialog dialog) {
        View cancelBtn = dialog.getWindow().findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View confirmBtn = dialog.getWindow().findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button does not dismiss the dialog itself. The dialog is passed on
                // so the Action can close it, or keep it open, after its work.
                action.confirm(dialog);
            }
        });
    }

  /**
   * Text is applied only in preOnShow, so calling this while the dialog is already showing does
   * not change what is displayed.
   */
  public   void setTitle(String title){
        this.title=title;
    }
    public   void setMessage(String message){
        this.message=message;
    }

    @Override
    protected void preOnShow(final CustomDialog dialog) {
        // A null or empty title hides both the title view and its titleLine divider, so no stray
        // line is left above the message.
        if (this.title !=null  && this.title.length()!=0 ) {
            TextView dialogTitle = (TextView) dialog.getWindow().findViewById(R.id.dialogTitle);
            dialogTitle.setText(title);
        }else {
            dialog.getWindow().findViewById(R.id.dialogTitle).setVisibility(View.GONE);
            dialog.getWindow().findViewById(R.id.titleLine).setVisibility(View.GONE);
        }
        if (this.message !=null  && this.message.length()!=0 ) {
            TextView dialogMessage = (TextView) dialog.getWindow().findViewById(R.id.dialogMessage);
            dialogMessage.setText(message);
        }else {
            // The message view is hidden when the message is null or empty, and the buttons stay.
            dialog.getWindow().findViewById(R.id.dialogMessage).setVisibility(View.GONE);
        }
    }
}
