/*
 * Shows a contact name and number from the intent extras and asks the API to place a call to that
 * number, with a progress dialog while the request runs. On success a tip view is revealed. On
 * failure the number and error message go to the application's useSystemCallPhoneNo. The live
 * flag, set on create and resume and cleared on pause and destroy, tells the callbacks whether the
 * screen is still in front; if not, they only dismiss the dialog. The call starts on its own at
 * creation only while the application's call flag is set, and the retry button repeats it.
 */
package com.dorrero.FangMengTong.Common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

/**
 * 全员经纪人，免费拨打电话流程界面
 */
public class FreeTelephoneActivity extends IDLActivity implements View.OnClickListener {

    View backBtn;
    View retryBtn;
    View tip;
    String telno;
    String name;
    TextView nameTxt;
    TextView telnoTxt;
    /**
     * Read inside the API callbacks to decide whether touching the views is still wanted.
     */
    boolean live;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_free_telephone;
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    @Override
    protected void postOnCreate() {
        backBtn = findViewById(R.id.backBtn);
        retryBtn = findViewById(R.id.retryBtn);
        nameTxt = (TextView) findViewById(R.id.name);
        telnoTxt = (TextView) findViewById(R.id.telno);
        tip = findViewById(R.id.tip);

        backBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);

        // The intent must carry extras, since a null bundle throws here; a missing key yields null
        // and is shown as the text null.
        Bundle bundle = getIntent().getExtras();
        telno = bundle.getString("telno");
        name = bundle.getString("name");

        telnoTxt.setText("电话:" + telno);
        nameTxt.setText(name);

        // The tip stays hidden but keeps its layout space until a call request succeeds.
        tip.setVisibility(View.INVISIBLE);

        live = true;

        // This global flag is cleared by onKeyDown when the Home key is reported.
        if(FmtApplication.getInstance().call){
            callPhone();
        }
        FmtLog.debug("SSSSSSSSS");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                // The check prevents finishing a screen that is already finishing.
                if(!this.isFinishing()){
                    this.finish();
                }
                break;

            case  R.id.retryBtn:
                callPhone();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        live = false;
        FmtLog.debug("DDDDDDDD");
    }

    void callPhone(){

        // Each attempt shows its own dialog, which only that request's callback dismisses.
        final ProgressDialog dialog = ProgressDialogUtil.show(this, "", "电话拨打中...");
        ApiInvoker.getInstance().callPhone(telno, new BaseApiCallback(this){

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {

                // Paused, e.g. by the ring of the call back: only the progress dialog goes.
                if(!live){
                    if(!isFinishing()) dialog.dismiss();
                    return;
                }

                // The callback may arrive off the UI thread, so the view changes are posted.
                FreeTelephoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog.isShowing())  dialog.dismiss();
                        tip.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onFail(int statusCode, final Exception ex) {

                if(!live){
                    if(!isFinishing()) dialog.dismiss();
                    return;
                }

                FreeTelephoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog.isShowing())  dialog.dismiss();
                        // Hides the tip again in case an earlier attempt had revealed it.
                        tip.setVisibility(View.INVISIBLE);

                        // 拨打电话失败，交给系统处理
                        FmtApplication.getInstance().useSystemCallPhoneNo(telno, ex.getMessage(), FreeTelephoneActivity.this);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A reply that arrives while another screen is in front then leaves the views alone and
        // starts no fallback.
        live = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        live = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean b;

        // Home also turns off auto-dial for later screens, and returning false leaves the key to
        // the system; every other key keeps its default handling.
        if(keyCode == KeyEvent.KEYCODE_HOME){
            FmtApplication.getInstance().call = false;
            b = false;
        }else{
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

}
