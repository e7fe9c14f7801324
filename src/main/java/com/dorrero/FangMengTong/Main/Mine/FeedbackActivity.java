/*
 * Collects free-text feedback and submits it. onClick on the save button hides the keyboard and
 * rejects input that is blank after trimming with a message. Otherwise it shows a progress dialog
 * and sends the text through ApiInvoker. A successful response closes the activity on the UI
 * thread; any other response leaves it open with the text in place.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class FeedbackActivity extends IDLActivity implements View.OnClickListener{
    private EditText contentTxt;
    private View saveButton;
    @Override
    protected int getLayoutResId() {
        return R.layout.set_feedback;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

        contentTxt = (EditText)findViewById(R.id.contentTxt);
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    @Override
    public void onClick(View v) {
        // The untrimmed text is what gets sent; trim only decides blankness. So "  " is rejected,
        // while " hi " is sent with its spaces.
        String content = contentTxt.getText().toString();
        hideSoftKeyboard();
        if(content.trim().length() == 0){
            showMessage(getString(R.string.feedbackContentBlankMessage));
            return;
        }
        final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
        ApiInvoker.getInstance().sumbitFeedback(content, new BaseApiCallback(this){
            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips finish when the activity is already closing, for example after
                            // back was pressed while the request ran.
                            if(!isFinishing()){
                                finish();
                            }
                        }
                    });

                }
            }

            @Override
            public void onComplete(int statusCode) {
                // Dismissing in onComplete rather than onSucceed ties closing the dialog to
                // completion, not to whether the response was a success.
                progressDialog.dismiss();
            }
        });
    }
}
