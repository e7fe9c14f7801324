/*
 * First registration step, where the user enters a store code. gotoStep2 requires the code to be
 * non-blank and sends it to validateStoreCode behind a progress dialog. When onSucceed runs,
 * RegisterStep2Activity opens with the code under the "storeCode" key. The screen observes
 * KVOLoginSuccess from preOnCreate until onDestroy and finishes when it fires, so it closes once
 * step 2 logs the user in. The call button dials the number held in the phone_no_400 string.
 */
package com.dorrero.FangMengTong.Main.Mine.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

/**
 * 输入门店码
 * 
 */
public class RegisterStep1Activity extends IDLActivity implements
		View.OnClickListener, KVO.Observer {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register_sterp1;
	}

	@Override
	protected void postOnCreate() {
		findViewById(R.id.nextStep).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.callBtn).setOnClickListener(this);
	}

	@Override
	protected void preOnCreate() {
		// Paired with removeObserver in onDestroy.
		FmtApplication
				.getInstance()
				.getKvo()
				.registerObserver(
						KVOEvents.KVOLoginSuccess,
						this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FmtApplication
				.getInstance()
				.getKvo()
				.removeObserver(
						KVOEvents.KVOLoginSuccess,
						this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.nextStep) {
			gotoStep2();
		} else {
			// back and callBtn are tested separately; any id other than these and nextStep does
			// nothing.
			if (v.getId() == R.id.back) {
				if (!this.isFinishing()) {
					this.finish();
				}
			}
			if (v.getId() == R.id.callBtn) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						FmtApplication.getInstance().callPhoneNo(
								RegisterStep1Activity.this.getResources()
										.getString(R.string.phone_no_400),
								RegisterStep1Activity.this.getActivity());
					}
				});
			}
		}
	}

	/**
	 * Lets the inner Runnable pass this activity to callPhoneNo; a bare this there would be the
	 * Runnable.
	 */
	public Activity getActivity() {
		return this;
	}

	private void gotoStep2() {
		EditText storeCodeTxt = (EditText) this.findViewById(R.id.storeCode);
		final String code = storeCodeTxt.getText().toString();
		// An empty or whitespace-only code shows a message and sends no request.
		if (code.trim().length() == 0) {
			this.showMessage(this.getString(R.string.storeCodeBlankMessage));
		} else {
			final ProgressDialog pd = ProgressDialogUtil.show(this, null,
					"loading...");
			ApiInvoker.getInstance().validateStoreCode(code,
					new BaseApiCallback(this) {
						@Override
						public void onComplete(int statusCode) {
							// onComplete closes the dialog after every call.
							pd.dismiss();
						}

						@Override
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							// The screen switch is posted with runOnUiThread, so it happens on the
							// UI thread whatever thread the callback uses.
							Runnable runnable = new Runnable() {
								public void run() {
									Bundle bundle = new Bundle();
									// Step 2 reads this "storeCode" key back in doRegister.
									bundle.putString("storeCode", code);
									RegisterStep1Activity.this.gotoActivity(
											RegisterStep2Activity.class, bundle);
								}
							};
							RegisterStep1Activity.this.runOnUiThread(runnable);
						}
					});
		}
	}

	/**
	 * Finishes on any successful login, including the one RegisterStep2Activity fires after
	 * registering.
	 */
	public void onEvent(String event, Object... args) {
		if (KVOEvents.KVOLoginSuccess
				.equals(event)) {
			RegisterStep1Activity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (!RegisterStep1Activity.this.isFinishing()) {
						RegisterStep1Activity.this.finish();
					}
				}
			});
		}
	}
}
