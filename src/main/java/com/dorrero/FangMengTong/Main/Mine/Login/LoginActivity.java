/*
 * Login screen. postOnCreate wires the close, login and register buttons, highlights the underline
 * of whichever input has focus, and reads the "from" extra that decides where closing goes.
 * doLogin checks the login name, shows a progress dialog and calls the login API. On a successful
 * response it deserializes the user, reads the token and stores both in Session. It then closes
 * the screen on the UI thread and fires KVOLoginSuccess. The activity observes KVOLoginSuccess
 * from preOnCreate until onDestroy, so a login completed by registration also closes it.
 */
package com.dorrero.FangMengTong.Main.Mine.Login;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Mine.Register.RegisterActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

public class LoginActivity extends IDLActivity implements View.OnClickListener,
		KVO.Observer {

	/**
	 * Class name of the screen that opened this one, taken from the "from" extra; null when the
	 * extra is absent.
	 */
	private String from;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	protected void postOnCreate() {
		from = this.getIntent().getStringExtra("from");

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});

		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);

		// Focusing a field turns its underline red and the other one gray, so one line is
		// highlighted at a time.
		findViewById(R.id.loginName).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							findViewById(R.id.userNameLine).setBackgroundResource(
									R.drawable.red);
							findViewById(R.id.passwordeLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
						}
					}
				});

		findViewById(R.id.password).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							findViewById(R.id.passwordeLine)
									.setBackgroundResource(R.drawable.red);
							findViewById(R.id.userNameLine)
									.setBackgroundResource(
											R.drawable.tabbar_item_normal_gray);
						}
					}
				});

		StatService.setAppChannel(this, "fmt_android", true);
	}

	void finishActivity() {
		// When opened from WelcomeActivity, closing goes back there before finishing. Calling
		// equals on the constant also copes with a null from.
		if (WelcomeActivity.class.getName().equals(from)) {
			this.gotoActivity(WelcomeActivity.class);
		}
		// The isFinishing guard skips a second finish, since both this method and onEvent can end
		// the activity.
		if (!this.isFinishing()) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			// Returning false after finishActivity means super.onKeyDown never handles the back
			// key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void preOnCreate() {
		// Registered before the layout is built and removed in onDestroy; the two calls must stay
		// paired.
		FmtApplication.getInstance().getKvo()
				.registerObserver(KVOEvents.KVOLoginSuccess, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FmtApplication.getInstance().getKvo()
				.removeObserver(KVOEvents.KVOLoginSuccess, this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.loginBtn) {
			doLogin();
		} else if (v.getId() == R.id.register) {
			doRegister();
		}
	}

	private void doLogin() {
		this.hideSoftKeyboard();
		EditText loginNameTxt = (EditText) findViewById(R.id.loginName);
		EditText passwordTxt = (EditText) findViewById(R.id.password);

		String loginName = loginNameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		// Only the login name is checked for blank after trimming; the password is sent as typed,
		// even when empty.
		if (loginName.trim().length() == 0) {
			this.showMessage(this.getString(R.string.loginNameBlankMessage));
		} else {
			final ProgressDialog progressDialog = ProgressDialogUtil.show(
					this, null, "loading...");

			ApiInvoker.getInstance().login(loginName, password,
					new BaseApiCallback(this) {
						@Override
						public void onComplete(int statusCode) {
							// onComplete dismisses the dialog whatever the outcome of the call.
							progressDialog.dismiss();
						}

						@Override
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							// When isSuccess is false nothing happens here; onComplete still
							// closes the dialog.
							if (apiResponse.isSuccess()) {
								String bizData = apiResponse.getBizData();

								final User user = JsonUtil.deSerialize(bizData,
										User.class);

								// The token is the "token" entry of the same biz data, cast to
								// String.
								final String token = (String) apiResponse
										.getBizDataMap().get("token");

								// Session is updated before the event fires, so KVOLoginSuccess
								// observers see the logged-in session.
								Session.getInstance().login(user, token);
								LoginActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										// The screen closes first and the event fires after. This
										// activity's own onEvent then finds it already finishing
										// and skips a second finish.
										LoginActivity.this.finishActivity();

										FmtApplication
												.getInstance()
												.getKvo()
												.fire(KVOEvents.KVOLoginSuccess,
														user, token);

									}
								});
								StatService.onEvent(LoginActivity.this,
										"Login", "pass", 1);
							}
						}
					});
		}

	}

	private void doRegister() {
		this.gotoActivity(RegisterActivity.class);
	}

	public void onEvent(String event, Object... args) {
		// Any KVOLoginSuccess, from this screen or from registration, closes the login screen on
		// the UI thread.
		if (KVOEvents.KVOLoginSuccess.equals(event)) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (!LoginActivity.this.isFinishing()) {
						LoginActivity.this.finish();
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatService onPause and onResume calls report this page's visibility to analytics.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
