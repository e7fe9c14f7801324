/*
 * Entry screen for verification: its start button opens SubmitVerifyActivity, and it closes itself
 * when a VerifySuccess event arrives. It registers as an observer in preOnCreate and unregisters
 * in onDestroy, so the event can reach it only while it is alive.
 */
package com.dorrero.FangMengTong.Main.Mine.Verify;

import android.view.View;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

public class VerifyActivity extends IDLActivity
implements View.OnClickListener, KVO.Observer {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_verify;
	}

	@Override
	protected void postOnCreate() {
		this.findViewById(R.id.startVerifyButn).setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void preOnCreate() {
		super.hideTitlebar();
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.VerifySuccess, this);
	}

	public void onClick(View v) {
		
		if (v.getId() == R.id.startVerifyButn) {
			gotoActivity(SubmitVerifyActivity.class);
		} else if (v.getId() == R.id.back) {
			if (!this.isFinishing()) {
				finish();
			}
		}
	}
	
	public void onEvent(String event, Object... args) {
		
		// Other events are ignored; the isFinishing check keeps finish from being called twice.
		if (KVOEvents.VerifySuccess.equals(event)) {
			
			if (!this.isFinishing()) {
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in preOnCreate, so the observer list
		// keeps no destroyed activity.
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.VerifySuccess, this);
	}
}
