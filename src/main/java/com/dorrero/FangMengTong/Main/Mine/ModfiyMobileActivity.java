/*
 * Lets the signed-in user change the mobile number that serves as their login name. postOnCreate
 * binds three text fields and a save button. onClick validates the fields and shows the first
 * failing message; if all checks pass, it sends the old and new numbers through ApiInvoker behind
 * a progress dialog. On a successful response, the Session's current user takes the new number as
 * login name, is logged in again with the existing token, and the screen closes.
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
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class ModfiyMobileActivity extends IDLActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText oldPhoneNoText;
	private EditText newPhoneNoText;
	private EditText reNewPhoneNoText;
	private View saveButton;
	

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_modify_mobile;
	}

	@Override
	protected void postOnCreate() {
		ImageButton back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModfiyMobileActivity.this.finish();
			}
		});
		oldPhoneNoText = (EditText) this.findViewById(R.id.oldPhoneNoText);
		newPhoneNoText = (EditText) this.findViewById(R.id.newPhoneNoText);
		reNewPhoneNoText = (EditText) this.findViewById(R.id.reNewPhoneNoText);
		saveButton = this.findViewById(R.id.saveButton);
		// onClick never reads the clicked view's id, so the save button should stay the only view
		// registered to it.
		saveButton.setOnClickListener(this);

		// All three fields share one focus listener, and each focus event repaints every
		// underline.
		this.oldPhoneNoText.setOnFocusChangeListener(this);
		this.newPhoneNoText.setOnFocusChangeListener(this);
		this.reNewPhoneNoText.setOnFocusChangeListener(this);

	}

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}

	@Override
	public void onClick(View v) {
		
		String oldPhoneNo = this.oldPhoneNoText.getText().toString();
		String newPhoneNo = this.newPhoneNoText.getText().toString();
		String reNewPhoneNo = this.reNewPhoneNoText.getText().toString();

		hideSoftKeyboard();
		// The checks run in this order and stop at the first hit: blank old, blank new, blank
		// confirmation, new equal to old, confirmation differing from new. Strings are compared
		// untrimmed. For example, old "123", new "123" and an empty confirmation reports the blank
		// confirmation, not the sameness.
		if (oldPhoneNo.length() == 0) {
			this.showMessage(this.getString(R.string.oldMobileBlankMessage));
		} else if (newPhoneNo.length() == 0) {
			this.showMessage(this.getString(R.string.newMobileBlankMessage));
		} else if (reNewPhoneNo.length() == 0) {
			this.showMessage(this.getString(R.string.reNewMobileBlankMessage));
		} else if (oldPhoneNo.equals(newPhoneNo)){
			this.showMessage(this.getString(R.string.newOldMobileSameMessage));
		} else if (!reNewPhoneNo.equals(newPhoneNo)){
			this.showMessage(this.getString(R.string.newReNewMobileNotSameMessage));
		} else {
			// The dialog is dismissed only in onComplete, so it stays up until the request reports
			// completion.
			final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
			 ApiInvoker.getInstance().modifyMobile(oldPhoneNo,newPhoneNo,new BaseApiCallback(this) {

				@Override
				public void onComplete(int statusCode) {
					progressDialog.dismiss();
				}

				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					// A response that is not a success leaves the session and the screen
					// unchanged.
					if (apiResponse.isSuccess()){
						User user = Session.getInstance().getCurrentUser();
						// The new number replaces the login name, and the user is stored again
						// through login with the token already held.
						user.setLoginName(newPhoneNo);
						Session.getInstance().login(user, Session.getInstance().getToken());
						// Finishing is posted to the main thread, whatever thread delivers
						// onSucceed. It is skipped if the activity is already closing, for example
						// after the back button.
						ModfiyMobileActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!ModfiyMobileActivity.this.isFinishing()){
									ModfiyMobileActivity.this.finish();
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
		// Each underline turns red only when this event reports its own field gaining focus. Every
		// other case, including focus loss, resets it to gray.
		if (v.getId() == R.id.oldPhoneNoText && hasFocus) {
			this.findViewById(R.id.oldPhoneNoLine).setBackgroundResource(
					R.drawable.red);
		} else {
			this.findViewById(R.id.oldPhoneNoLine).setBackgroundResource(
					R.drawable.tabbar_item_normal_gray);
		}
		if (v.getId() == R.id.newPhoneNoText && hasFocus) {
			this.findViewById(R.id.newPhoneNoLine).setBackgroundResource(
					R.drawable.red);
		} else {
			this.findViewById(R.id.newPhoneNoLine).setBackgroundResource(
					R.drawable.tabbar_item_normal_gray);
		}
		if (v.getId() == R.id.reNewPhoneNoText && hasFocus) {
			this.findViewById(R.id.reNewPhoneNoLine).setBackgroundResource(
					R.drawable.red);
		} else {
			this.findViewById(R.id.reNewPhoneNoLine).setBackgroundResource(
					R.drawable.tabbar_item_normal_gray);
		}
	}
}
