/*
 * Shows the parameter sheet of one house and a button that calls its service representative. The
 * extras provide the house id and the representative's name and phone number. The detail comes
 * from the local estate store when it is there; otherwise it is loaded from the server behind a
 * progress dialog and saved, so a later open skips the network. The call button depends on the
 * session: with no user it places a direct call, an authenticated user goes to the free-call
 * screen, and any other user gets the system dialer with a notice.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.Domain.HouseParam;
import com.dorrero.FangMengTong.Enums.AuthStatus;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

import java.util.Map;

public class HouseParamActivity extends IDLActivity {

	private String serviceRepresentativeName;
	private String serviceRepresentativePhoneNo;
	
	private View callBtn;
	private TextView callTxt;
	
	private TextView openingTimeTxt;//开盘时间
	private TextView developerTxt;//开发商
	private TextView propertyCompanyTxt;//物业公司
	private TextView propertyTypeTxt;//物业类型
	private TextView buildingTypeTxt;//建筑类型
	private TextView decorationTxt;//装修情况
	private TextView houseHoldCountTxt;//总户数
	private TextView parkingCountTxt;//停车位
	private TextView volumeRatioTxt;//容积率
	private TextView greenRateTxt;//绿化率
	private TextView propertyCostsTxt;//物业费用
	
	@Override
	protected int getLayoutResId() {
		return R.layout.house_param_detail;
	}

	@Override
	protected void postOnCreate() {
        ImageButton back = (ImageButton) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        
        Bundle extras = this.getIntent().getExtras();
        String houseId = extras.getString("houseId");
        serviceRepresentativeName = extras.getString("serviceRepresentativeName");
        serviceRepresentativePhoneNo = extras.getString("serviceRepresentativePhoneNo");

        callBtn = this.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank or missing number makes the tap do nothing, even while the button is
					// enabled.
					if (serviceRepresentativePhoneNo==null || serviceRepresentativePhoneNo.trim().length()==0) return;
					User user = Session.getInstance().getCurrentUser();
					if (user == null) {
						
						// With no user in the session, the application's direct phone-call helper
						// is used.
						FmtApplication.getInstance().callPhoneNo(serviceRepresentativePhoneNo, HouseParamActivity.this.getActivity());
					} else {
						// Only a status that maps to pass opens the free-call screen; any other
						// status goes to the system dialer with the notice text.
						if (AuthStatus.pass.equals(AuthStatus.getByCode(user.getAuthStatus()))){
							Bundle param = new Bundle();
							param.putString("telno", serviceRepresentativePhoneNo);
							param.putString("name", serviceRepresentativeName);
							// Sets the application-wide call flag before the free-call screen is
							// opened.
							FmtApplication.getInstance().call = true;
							gotoActivity(FreeTelephoneActivity.class, param);
						} else {
							FmtApplication.getInstance().useSystemCallPhoneNo(serviceRepresentativePhoneNo, "您还没有认证，无法使用免费通话功能哦", HouseParamActivity.this.getActivity());
						}
					}
				}
			});
        
        openingTimeTxt = (TextView) this.findViewById(R.id.openingTimeTxt);
        developerTxt = (TextView) this.findViewById(R.id.developerTxt);
        propertyCompanyTxt = (TextView) this.findViewById(R.id.propertyCompanyTxt);
        propertyTypeTxt = (TextView) this.findViewById(R.id.propertyTypeTxt);
        buildingTypeTxt = (TextView) this.findViewById(R.id.buildingTypeTxt);
        decorationTxt = (TextView) this.findViewById(R.id.decorationTxt);
        houseHoldCountTxt = (TextView) this.findViewById(R.id.houseHoldCountTxt);
        parkingCountTxt = (TextView) this.findViewById(R.id.parkingCountTxt);
        volumeRatioTxt = (TextView) this.findViewById(R.id.volumeRatioTxt);
        greenRateTxt = (TextView) this.findViewById(R.id.greenRateTxt);
        propertyCostsTxt = (TextView) this.findViewById(R.id.propertyCostsTxt);
        
        callTxt = (TextView) this.findViewById(R.id.call);
        // A blank name disables the button and leaves the label as the layout defines it; the
        // phone number is not checked here.
        if (serviceRepresentativeName!=null && serviceRepresentativeName.trim().length()!=0) {
        	callTxt.setText(this.getResources().getString(R.string.contact_service_representative) + serviceRepresentativeName);
        } else {
        	callBtn.setEnabled(false);
        }
        
        this.loadDetail(houseId);
	}

	/**
	 * Lets the anonymous click listener pass this activity to the call helpers.
	 */
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void preOnCreate() {
        hideTitlebar();
	}

	private void loadDetail(final String houseId) {
		// On a cache hit the view is filled right away during postOnCreate; on a miss a dialog is
		// shown and the server is asked.
		HouseParam houseParam = EstateLocalStore.getInstance().queryHouseParam(houseId);
		if (houseParam == null) {
			final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
			ApiInvoker.getInstance().loadHouseParamDetail(houseId, new BaseApiCallback(HouseParamActivity.this) {
				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					// Nothing is cached or shown unless the response reports success.
					if (apiResponse.isSuccess()) {
						Map<String, ?> bizData = apiResponse.getBizDataMap();
						final HouseParam detail = HouseParam.detailFromMap(bizData, houseId);
						
						// Stored before the UI update, so the next open of this house takes the
						// cache path.
						EstateLocalStore.getInstance().insertHouseParam(detail);
						
						HouseParamActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateView(detail);
							}
						});
					}
				}
				
				@Override
				public void onComplete(int statusCode) {
					// Dismissed in onComplete rather than in onSucceed, so the non-success branch
					// above does not leave the dialog open.
					progressDialog.dismiss();
				}
			});
		} else {
			updateView(houseParam);
		}
	}

	/**
	 * Touches views, so it must run on the UI thread: the network path posts it with
	 * runOnUiThread, and the cache path calls it from postOnCreate.
	 */
	private void updateView(HouseParam houseParam) {
		openingTimeTxt.setText(houseParam.getOpeningTime());
		developerTxt.setText(houseParam.getDeveloper());
		propertyCompanyTxt.setText(houseParam.getPropertyCompany());
		propertyTypeTxt.setText(houseParam.getPropertyType());
		buildingTypeTxt.setText(houseParam.getBuildingType());
		decorationTxt.setText(houseParam.getDecoration());
		houseHoldCountTxt.setText(houseParam.getHouseHoldCount());
		parkingCountTxt.setText(houseParam.getParkingCount());
		volumeRatioTxt.setText(houseParam.getVolumeRatio());
		greenRateTxt.setText(houseParam.getGreenRate());
		propertyCostsTxt.setText(houseParam.getPropertyCosts());
	}
}
