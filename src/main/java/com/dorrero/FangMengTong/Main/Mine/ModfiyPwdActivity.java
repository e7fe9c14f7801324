/*
 * Lets the signed-in user change their password. postOnCreate binds the three password fields and
 * the save button. onClick checks the input, then sends the old and new passwords through
 * ApiInvoker behind a progress dialog. On a successful response the Session is logged out and the
 * screen closes.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class ModfiyPwdActivity extends IDLActivity implements View.OnClickListener,View.OnFocusChangeListener {
	
	private EditText oldPwdText;
	private EditText newPwdText;
	private EditText confirmNewPwdText;
	private Button saveButton;

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_modify_pwd;
	}

	@Override
	protected void postOnCreate() {
		ImageButton back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModfiyPwdActivity.this.finish();
			}
		});
		oldPwdText = (EditText) this.findViewById(R.id.oldPwdText);
		newPwdText = (EditText) this.findViewById(R.id.newPwdText);
		confirmNewPwdText = (EditText) this.findViewById(R.id.confirmNewPwdText);
		saveButton = (Button) this.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		
		this.oldPwdText.setOnFocusChangeListener(this);
		this.newPwdText.setOnFocusChangeListener(this);
		// One focus listener serves all three fields and repaints all three underlines on every
		// focus event.
		this.confirmNewPwdText.setOnFocusChangeListener(this);

	}

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}

	@Override
	public void onClick(View v) {
		
		String oldpwd = this.oldPwdText.getText().toString();
		String newpwd = this.newPwdText.getText().toString();
		String newpwd2 = this.confirmNewPwdText.getText().toString();

		hideSoftKeyboard();
		// Only two checks run: the old password must be non-empty, and the new password must equal
		// its confirmation exactly, with no trimming.
		if (oldpwd.length() == 0) {
			this.showMessage(this.getString(R.string.oldPwdBlankMessage));
		} else if (!newpwd.equals(newpwd2)){
			this.showMessage(this.getString(R.string.confirmPwdMessage));
		} else {
			// The dialog is dismissed only in onComplete, so it stays up until the request reports
			// completion.
			final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
			ApiInvoker.getInstance().modifyPassword(oldpwd,newpwd,new BaseApiCallback(this) {

				@Override
				public void onComplete(int statusCode) {
					progressDialog.dismiss();
				}

				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					// A successful change ends the session through logout rather than updating the
					// stored user. A response that is not a success leaves the session and the
					// screen as they were.
					if (apiResponse.isSuccess()){
						Session.getInstance().logout();
						// The finish is posted to the main thread, whatever thread calls
						// onSucceed, and skipped if the activity is already closing.
						ModfiyPwdActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!ModfiyPwdActivity.this.isFinishing()){
									ModfiyPwdActivity.this.finish();
								}
							}
						});
					}
				}
			});
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// An underline is red only while the event reports its own field gaining focus. Otherwise
		// it is reset to gray.
		if(v.getId() == R.id.oldPwdText && hasFocus){
			this.findViewById(R.id.oldPwdLine).setBackgroundResource(R.drawable.red);
		}else{
			this.findViewById(R.id.oldPwdLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
		}
		if(v.getId() == R.id.newPwdText && hasFocus){
			this.findViewById(R.id.newPwdLine).setBackgroundResource(R.drawable.red);
		}else{
			this.findViewById(R.id.newPwdLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
		}
		if(v.getId() == R.id.confirmNewPwdText && hasFocus){
			this.findViewById(R.id.confirmNewPwdLine).setBackgroundResource(R.drawable.red);
		}else{
			this.findViewById(R.id.confirmNewPwdLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
		}
		
	}
}
