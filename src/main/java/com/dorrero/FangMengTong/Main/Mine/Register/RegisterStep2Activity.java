/*
 * Last registration step. It reads the store code passed on by RegisterStep1Activity and collects
 * a login name, name and password, highlighting the underline of the focused field. doRegister
 * validates the three fields in order, then calls register behind a progress dialog. On a
 * successful response it deserializes the user, takes the token from the biz data and logs both
 * into Session. It then fires KVOLoginSuccess, which closes the login and step 1 screens that
 * observe it, and finishes itself on the UI thread.
 */
package com.dorrero.FangMengTong.Main.Mine.Register;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class RegisterStep2Activity extends IDLActivity implements
		View.OnClickListener {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register_sterp2;
	}

	@Override
	protected void postOnCreate() {
		findViewById(R.id.complete).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.complete).setOnClickListener(this);

		// Each of the three fields turns its own underline red and the other two gray when it
		// gains focus.
		findViewById(R.id.loginName).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							findViewById(R.id.loginNameLine)
									.setBackgroundResource(R.drawable.red);
							findViewById(R.id.nameLine).setBackgroundResource(
									R.drawable.tabbar_item_normal_gray);
							findViewById(R.id.passwordLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
						}
					}
				});

		findViewById(R.id.name).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							findViewById(R.id.loginNameLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
							findViewById(R.id.nameLine).setBackgroundResource(
									R.drawable.red);
							findViewById(R.id.passwordLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
						}
					}
				});

		findViewById(R.id.password).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							findViewById(R.id.loginNameLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
							findViewById(R.id.nameLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
							findViewById(R.id.passwordLine)
									.setBackgroundResource(R.drawable.red);
						}
					}
				});
	}

	/**
	 * Nothing is prepared before the layout, and this screen observes no events.
	 */
	@Override
	protected void preOnCreate() {
	}

	/**
	 * The two checks are independent; an id matching neither is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.complete) {
			doRegister();
		}
        if (v.getId() == R.id.back) {
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}

	private void doRegister() {
		// Needs the "storeCode" extra from step 1; if the intent has no extras, getExtras returns
		// null and this line throws.
		String storeCode = this.getIntent().getExtras().getString("storeCode");
		EditText loginNameTxt = (EditText) findViewById(R.id.loginName);
		EditText nameTxt = (EditText) findViewById(R.id.name);
		EditText passwordTxt = (EditText) findViewById(R.id.password);

		String loginName = loginNameTxt.getText().toString();
		String name = nameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		// Fields are checked in order and only the first problem is shown. The login name and name
		// must be non-blank after trimming, but the password only needs to be non-empty, so spaces
		// alone pass.
		if (loginName.trim().length() == 0) {
			this.showMessage(this
					.getString(R.string.registerLoginNameBlankMessage));
		} else if (name.trim().length() == 0) {
			this.showMessage(this.getString(R.string.nameBlankMessage));
		} else if (password.length() == 0) {
			this.showMessage(this.getString(R.string.passwordBlankMessage));
		} else {
			final ProgressDialog pd = ProgressDialogUtil.show(this, null,
					"loading...");
			ApiInvoker.getInstance().register(loginName, name, password,
					storeCode, new BaseApiCallback(this) {
						@Override
						public void onComplete(int statusCode) {
							// Dismissed on every completion, success or not.
							pd.dismiss();
						}

						@Override
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							// A response with isSuccess false leaves the screen open with the
							// fields as entered.
							if (apiResponse.isSuccess()) {
								String bizData = apiResponse.getBizData();

								final User user = JsonUtil.deSerialize(bizData,
										User.class);

								final String token = (String) apiResponse
										.getBizDataMap().get("token");

								// Session is set before the event fires, so observers see the new
								// login.
								Session.getInstance().login(user, token);

								// Fired straight from the callback, not through runOnUiThread.
								// Observers such as LoginActivity and RegisterStep1Activity post
								// their own finish to the UI thread.
								FmtApplication
										.getInstance()
										.getKvo()
										.fire(KVOEvents.KVOLoginSuccess,
												user, token);

								// The finish runs on the UI thread and is skipped if the activity
								// is already finishing.
								RegisterStep2Activity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												if (!RegisterStep2Activity.this
														.isFinishing()) {
													RegisterStep2Activity.this
															.finish();
												}
											}
										});
							}
						}
					});
		}
	}
}
