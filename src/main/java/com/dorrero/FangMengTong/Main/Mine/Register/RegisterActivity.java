/*
 * Entry screen of registration. The start button opens SelectCompanyActivity with "from" set to
 * "register", and the back button finishes. The screen listens for SelectCompanyStoreSuccess from
 * preOnCreate until onDestroy and closes itself when that event fires.
 */
package com.dorrero.FangMengTong.Main.Mine.Register;

import android.os.Bundle;
import android.view.View;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

public class RegisterActivity extends IDLActivity implements View.OnClickListener,
		KVO.Observer {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void postOnCreate() {
		findViewById(R.id.startRegisterButn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void preOnCreate() {
		// The title bar is hidden and the observer registered before the layout is built.
		super.hideTitlebar();
		FmtApplication.getInstance().getKvo()
				.registerObserver(KVOEvents.SelectCompanyStoreSuccess, this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.startRegisterButn) {
			Bundle bundle = new Bundle();
			bundle.putString("from", "register");
			this.gotoActivity(SelectCompanyActivity.class, bundle);
		} else if (v.getId() == R.id.back) {
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}

	public void onEvent(String event, Object... args) {
		if (KVOEvents.SelectCompanyStoreSuccess.equals(event)) {
			// The guard skips finish for a screen already finishing, for example after back was
			// pressed.
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FmtApplication.getInstance().getKvo()
				.removeObserver(KVOEvents.SelectCompanyStoreSuccess, this);
	}
}
