/*
 * Collects a login name, display name and password, checks them, and calls the register API with a
 * store code taken from the launching intent's extras. On a successful response it deserializes
 * the returned user, logs the session in with the returned token, and fires a login event and a
 * store-selection event. It then opens the welcome screen and closes itself. Focus listeners mark
 * whichever of the three fields has focus by colouring its underline.
 */
package com.dorrero.FangMengTong.Main.Mine.Register;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class SubmitRegisterActivity extends IDLActivity
implements View.OnClickListener {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_submit_register;
	}

	@Override
	protected void postOnCreate() {
		
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.submitButton).setOnClickListener(this);
		
		// Each of the three focus listeners paints the focused field's line red and the other two
		// gray; losing focus changes nothing, so the line of the last focused field stays red.
		this.findViewById(R.id.loginName).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					findViewById(R.id.loginNameLine).setBackgroundResource(R.drawable.red);
					findViewById(R.id.nameLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
					findViewById(R.id.passwordLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
				}
			}
		});
		
		this.findViewById(R.id.name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					findViewById(R.id.loginNameLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
					findViewById(R.id.nameLine).setBackgroundResource(R.drawable.red);
					findViewById(R.id.passwordLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
				}
			}
		});
		
		this.findViewById(R.id.password).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					findViewById(R.id.loginNameLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
					findViewById(R.id.nameLine).setBackgroundResource(R.drawable.tabbar_item_normal_gray);
					findViewById(R.id.passwordLine).setBackgroundResource(R.drawable.red);
				}
			}
		});
	}

	@Override
	protected void preOnCreate() {
		super.hideTitlebar();
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.submitButton) {
			doRegister();
		}
		
		if (v.getId() == R.id.back) {
			
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}
	
	private void doRegister() {
		
		// The launching intent must carry extras; the store code is read under the key "storeCode"
		// and passed to the API unchanged.
		String storeCode = this.getIntent().getExtras().getString("storeCode");
		EditText loginNameTxt = (EditText)this.findViewById(R.id.loginName);
		EditText nameTxt = (EditText)this.findViewById(R.id.name);
		EditText passwordTxt = (EditText)this.findViewById(R.id.password);
		
		String loginName = loginNameTxt.getText().toString();
		String name = nameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		
		// Checks run in order and stop at the first failure, so only one message is shown. Login
		// name and name must contain a non-whitespace character, but the password is only checked
		// for length, so a password of two spaces passes.
		if (loginName.trim().length() == 0) {
			this.showMessage(this.getString(R.string.registerLoginNameBlankMessage));
		} else if (name.trim().length() == 0) {
			this.showMessage(this.getString(R.string.nameBlankMessage));
		} else if (password.length() == 0) {
			this.showMessage(this.getString(R.string.passwordBlankMessage));
		} else {
			
			final ProgressDialog pd = ProgressDialogUtil.show(this, null, "loading...");
			
			ApiInvoker.getInstance().register(loginName, name, password, storeCode, new BaseApiCallback(this) {
				
				@Override
				public void onComplete(int statusCode) {	
					pd.dismiss();
				}

				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					
					// Only a response flagged as successful logs the user in; otherwise this
					// callback changes nothing.
					if (apiResponse.isSuccess()) {
						
						String bizData = apiResponse.getBizData();
						User user = JsonUtil.<User>deSerialize(bizData, User.class);
						// The user object and the token both come from the same business data: one
						// deserialized from its JSON string, the other read from its map under
						// "token".
						String token = (String) apiResponse.getBizDataMap().get("token");
						
						// The session is updated before the login event fires, so observers of
						// that event already see the logged-in session.
						Session.getInstance().login(user, token);
						
						FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOLoginSuccess, user, token);
						
						// Navigation and finish are posted with runOnUiThread because they touch
						// activity state; the isFinishing check keeps finish from being called
						// twice.
						SubmitRegisterActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								gotoActivity(WelcomeActivity.class);
								if (!isFinishing()) {
									finish();
								}
							}
						});
						
						FmtApplication.getInstance().getKvo().fire(KVOEvents.SelectCompanyStoreSuccess, -1);
					}
				}
			});
		}
	}
}
