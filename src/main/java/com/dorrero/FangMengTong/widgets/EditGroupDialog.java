/*
 * Edits an existing Intentionhouse's name in the same group_dialog layout used for adding.
 * preOnShow sets the "编辑楼盘" title and fills the field with the current house name. Confirm trims
 * the input and rejects it if empty. Otherwise it closes the dialog, shows a progress dialog, and
 * sends ApiInvoker.putGroup with the house id and the new name; on success it calls the Action.
 */
package com.dorrero.FangMengTong.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;

public class EditGroupDialog extends OperateSelector {

    private Action action;
    /**
     * Must not be null: preOnShow reads its name and the confirm click reads its id.
     */
    private Intentionhouse group;

    public interface Action {
        void confirmSuccess();
    }

    public EditGroupDialog(Activity context, Action action, Intentionhouse group) {
        super(context, new Configuration(Gravity.CENTER, 40, ViewGroup.LayoutParams.MATCH_PARENT));
        this.action = action;
        this.group = group;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.group_dialog;
    }

    @Override
    protected void preOnShow(final CustomDialog dialog) {
        TextView dialogTitle = (TextView) dialog.getWindow().findViewById(R.id.dialogTitle);
        dialogTitle.setText("编辑楼盘");
        EditText groupName = (EditText) dialog.getWindow().findViewById(R.id.groupName);
        // Filling in the current name means an untouched confirm resends the same name. Nothing
        // compares it with the old value, so the request is still made.
        groupName.setText(group.getHouseName());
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
                EditText groupName = (EditText) dialog.getWindow().findViewById(R.id.groupName);
                String trim = groupName.getText().toString().trim();
                // An all-space edit becomes empty and is rejected without a request. The dialog
                // stays open.
                if (trim.length() == 0) {
                    Toast.makeText(getContext(), "楼盘名称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    final ProgressDialog progressDialog = ProgressDialogUtil.show(getContext(), null, "数据提交中");
                    // The house id comes from the group given at construction, not from anything
                    // typed in the dialog.
                    ApiInvoker.getInstance().putGroup(group.getHouseId(), trim, new BaseApiCallback((Activity) getContext()) {
                        @Override
                        public void onComplete(int code) {
                            super.onComplete(code);
                            // super.onComplete runs first, then the progress dialog closes.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSucceed(int code, ApiResponse apiResponse) {
                                // The response body is not read; success only notifies the Action.
                                EditGroupDialog.this.action.confirmSuccess();
                        }
                    });
                }
            }
        });
    }
}
