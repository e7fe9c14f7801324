/*
 * Builds and drives the Mine tab: it inflates the layout once, binds its rows to screens such as
 * profile editing, commission, verification, invite, tax calculator and feedback, and keeps the
 * login-dependent parts in step with the session. createView registers for login, logout,
 * read-refresh and verification events on the application's KVO bus, and destroyView removes the
 * same four registrations. willAttachToActivity and the login and verification events call
 * getMyInfo, which loads the profile, merges it into the session user and hands it to setViewTxt
 * to fill the labels, status icon and avatar. Event handlers post their view work to the UI
 * thread.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Enums.AuthStatus;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.SelectCompanyActivity;
import com.dorrero.FangMengTong.Main.Mine.Verify.VerifyActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.MoneyUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.dorrero.FangMengTong.Util.VersionUpdateUtil;
import com.mitenia.framework.IDLViewController;
import com.mitenia.framework.KVO;

import java.util.Map;

public class MineViewController extends
		IDLViewController.BaseViewController implements KVO.Observer,
		CitySelectorWindow.CitySelectorWindowListener {

	/**
	 * Inflated root view; it stays null until createView runs, which is how shouldCreateView
	 * decides to inflate only once.
	 */
	private View container;
	private View myinfoBtn;
	private View modifyPwdBtn;
	private View modifyMobileBtn;
	private View versionUpdateBtn;
	private View feedbackBtn;
	private View aboutBtn;
	private View userInfoBtn;
	private View commissionBtn;
	private View serviceRepresentativeBtn;
	/**
	 * Holds the login prompt; it is shown when no user is logged in and hidden once one is.
	 */
	private View loginAndRegisterView;
	private View loginAndRegisterBtn;
	private View changeStoreBtn;
	private TextView agentNameTxt;
	private TextView companyNameTxt;
	private TextView storeNameTxt;
	private TextView settledCommissionTxt;
	private TextView settleableCommissionTxt;
	private TextView serviceRepresentativePhoneNoTxt;
	private String storeCode;
	private Button loginOrLogout;
	/**
	 * Row leading to the activity screen; visible only while a user is logged in, and tapping it
	 * checks the user's verification status first.
	 */
	private View activityLayoutBtn;
	private TextView verifyStatusTxt;
	private View verifyLayoutBtn;
	private ImageView verifyStatusImg;
	private ImageView myAvatar;
	private TextView currentVersionViewTxt;
	private View websiteBtn;
	/**
	 * Small marker shown only when the application reports a new version.
	 */
	private View circleView;

	@Override
	public boolean shouldCreateView() {
		return container == null;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public View createView() {
		// Inflated with a null parent, so the result is returned on its own and attached to the
		// screen later.
		container = LayoutInflater.from(getActivity()).inflate(
				R.layout.vc_mine, null);
		myinfoBtn = container.findViewById(R.id.myinfoLayout);
		userInfoBtn = container.findViewById(R.id.userInfoLayout);
		commissionBtn = container.findViewById(R.id.commissionLayout);
		serviceRepresentativeBtn = container
				.findViewById(R.id.serviceRepresentativeLayout);
		modifyPwdBtn = container.findViewById(R.id.modifyPwdLayout);
		modifyMobileBtn = container.findViewById(R.id.modifyMobileLayout);
		versionUpdateBtn = container.findViewById(R.id.versionUpdateLayout);
		feedbackBtn = container.findViewById(R.id.feedbackLayout);
		aboutBtn = container.findViewById(R.id.aboutLayout);
		loginAndRegisterView = container
				.findViewById(R.id.loginAndRegisterLayout);
		loginAndRegisterBtn = container.findViewById(R.id.loginAndRegisterBtn);
		changeStoreBtn = container.findViewById(R.id.changeStoreLayout);
		activityLayoutBtn = container.findViewById(R.id.activityLayout);
		websiteBtn = container.findViewById(R.id.rtcLayout);
		verifyLayoutBtn = container.findViewById(R.id.verifyLayout);
		verifyStatusTxt = (TextView) container
				.findViewById(R.id.verifyStatusTxt);
		myAvatar = (ImageView) container.findViewById(R.id.myAvatar);
		// 已认证未认证标示
		verifyStatusImg = (ImageView) container.findViewById(R.id.verifyStatusImg);
		currentVersionViewTxt = (TextView) container.findViewById(R.id.currentVersion); 
		// The version label joins the resource prefix, a space and the running app version.
		currentVersionViewTxt.setText(getActivity().getString(
				R.string.app_current_version)
				+ " " + FmtApplication.getInstance().getAppVersion());
		agentNameTxt = (TextView) container.findViewById(R.id.agentNameTxt);
		companyNameTxt = (TextView) container.findViewById(R.id.companyNameTxt);
		storeNameTxt = (TextView) container.findViewById(R.id.storeNameTxt);
		settledCommissionTxt = (TextView) container
				.findViewById(R.id.settledCommissionTxt);
		settleableCommissionTxt = (TextView) container
				.findViewById(R.id.settleableCommissionTxt);
		serviceRepresentativePhoneNoTxt = (TextView) container
				.findViewById(R.id.serviceRepresentativePhoneNoTxt);
		TextView back = (TextView) container.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoActivity(WelcomeActivity.class);

			}
		});
		loginOrLogout = (Button) container.findViewById(R.id.loginOrLogout);
		// With no user the logout button is blanked and hidden, otherwise it gets the logout label
		// and is shown; the login and logout event handlers repeat these two states later.
		if (Session.getInstance().getCurrentUser() == null) {
			loginOrLogout.setText("");
			loginOrLogout.setVisibility(View.GONE);
		} else {
			loginOrLogout.setText("注销");
			loginOrLogout.setVisibility(View.VISIBLE);
		}
		loginOrLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap only acts while a user is logged in, and it does not touch the buttons
				// itself; the KVOLogout branch of onEvent resets them.
				if (Session.getInstance().getCurrentUser() != null) {
					Session.getInstance().logout();
					StatService.onEvent(MineViewController.this.getActivity(), "Logout", "pass", 1);
				}
			}
		});
		loginAndRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(LoginActivity.class);
			}
		});
		// Each registration here is paired with a removeObserver in destroyView, so the two lists
		// must be changed together.
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLoginSuccess, this);
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.KVOLogout, this);
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshMineReaded, this);
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.VerifySuccess, this);
		setLayoutEvent();
		// Fills the labels from whatever user the session already holds; setViewTxt returns at
		// once when there is none.
		setViewTxt(Session.getInstance().getCurrentUser());
		
		// circleView must be looked up before setVersionTip runs, since that method sets its
		// visibility.
		circleView = container.findViewById(R.id.circleView);
		setVersionTip();
		return container;
	}
	
	private void setVersionTip(){
		if(FmtApplication.getInstance().isNewVersion()){
			circleView.setVisibility(View.VISIBLE);
		}else{
			circleView.setVisibility(View.GONE);
		}
	}

	private void setLayoutEvent() {
		userInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Each profile screen receives the current session user serialized to JSON under
				// the user key.
				bundle.putString("user", JsonUtil
						.writeValueAsString(Session.getInstance()
								.getCurrentUser()));
				gotoActivity(ModfiyUserActivity.class, bundle);

			}
		});
		commissionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user", JsonUtil
						.writeValueAsString(Session.getInstance()
								.getCurrentUser()));
				gotoActivity(CommissionActivity.class, bundle);
			}
		});
		serviceRepresentativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						User user = Session.getInstance().getCurrentUser();
						// The dial happens only when a user is logged in and has a representative
						// number; otherwise the tap does nothing.
						if(user != null && user.getServiceRepresentativePhoneNo() != null){
							FmtApplication.getInstance()
								.callPhoneNo(user.getServiceRepresentativePhoneNo(), getActivity());
						}
					}
				});
				//拨打技术代表
			}
		});
		modifyPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user", JsonUtil
						.writeValueAsString(Session.getInstance()
								.getCurrentUser()));
				gotoActivity(ModfiyPwdActivity.class, bundle);
			}
		});
		modifyMobileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user", JsonUtil
						.writeValueAsString(Session.getInstance()
								.getCurrentUser()));
				gotoActivity(ModfiyMobileActivity.class, bundle);
			}
		});
		
		
		verifyLayoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(VerifyActivity.class);
			}
		});
		websiteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with the website address lets the system choose which app opens the
				// link.
				Intent intent= new Intent();
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(MineViewController.this.getActivity().getString(R.string.rctWebsite));   
				intent.setData(content_url);  
				MineViewController.this.getActivity().startActivity(intent);
		        
			}
		});
		
		
		
		
		versionUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateVersion();
			}
		});
		feedbackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				gotoActivity(FeedbackActivity.class, bundle);
			}
		});
		aboutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(AboutMeActivity.class);
			}
		});
		container.findViewById(R.id.inviteLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoActivity(InviteFriendActivity.class);
			}
		});
		container.findViewById(R.id.taxCalculatorLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoActivity(TaxCalculatorActivity.class);
			}
		});
		changeStoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing store needs a logged-in user; without one a long toast asks the user to
				// log in first.
				if (Session.getInstance().getCurrentUser() == null) {
					Toast.makeText(
							MineViewController.this.getActivity(),
							"请登录后,再更换门店",
							Toast.LENGTH_LONG).show();
				} else {
					Bundle bundle = new Bundle();
					// The from=changeStore extra tells the company selection screen which path
					// opened it.
					bundle.putString("from", "changeStore");
					gotoActivity(SelectCompanyActivity.class,
							bundle);
				}
			}
		});
		
		activityLayoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = Session.getInstance().getCurrentUser();
				if(user != null){
					// The user's auth status decides the outcome: pass opens FreeActivity, ing
					// shows a notice with only a confirm button, and no or reject offer a button
					// that opens VerifyActivity. With no user the tap does nothing.
					final AuthStatus authStatus = AuthStatus.getByCode(user.getAuthStatus());
					if(AuthStatus.pass.equals(authStatus)){	
						gotoActivity(FreeActivity.class);
					}else{
						String title = null; 
						String ok = null;
						if(AuthStatus.ing.equals(authStatus)){
							title = "您的认证还在审核，无法使用该功能哦";
							
							new AlertDialog.Builder(getActivity())
							.setTitle(title).setNegativeButton("确认", null).create().show();
						}else{
							if(AuthStatus.no.equals(authStatus)){
								title = "您还没有认证，无法使用该功能哦";
								ok = "去认证";
							}else if(AuthStatus.reject.equals(authStatus)){
								title = "您的认证未通过，无法使用该功能哦";
								ok = "去认证";
							}
							new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setPositiveButton(ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									gotoActivity(VerifyActivity.class);
								}
							})
							.setNegativeButton("取消", null).create().show();
						}
					}
				}
			}
		});
	}

	@Override
	public void willAttachToActivity() {
		// With no user the info and activity rows are hidden and the login prompt shown; with a
		// user the profile is reloaded, and the info row only becomes visible after that load
		// succeeds.
		if (Session.getInstance().getCurrentUser() == null) {
			myinfoBtn.setVisibility(View.GONE);
			loginAndRegisterView.setVisibility(View.VISIBLE);
			activityLayoutBtn.setVisibility(View.GONE);
		} else {
			loginAndRegisterView.setVisibility(View.GONE);
			activityLayoutBtn.setVisibility(View.VISIBLE);
			getMyInfo();
		}
	}
	@Override
	public void destroyView() {
		super.destroyView();
		// These removals mirror the four registrations in createView.
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLoginSuccess, this);
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.KVOLogout, this);
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshMineReaded, this);
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.VerifySuccess, this);
	}

	@Override
	public void onEvent(String event, Object... args) {
		// Every branch posts its view work through runOnUiThread, so views are only touched on the
		// UI thread whatever thread fired the event.
		if (KVOEvents.KVOLoginSuccess.equals(event)) {
			FmtLog.debug("登录成功");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginOrLogout.setText("注销");
					loginOrLogout.setVisibility(View.VISIBLE);
					loginAndRegisterView.setVisibility(View.GONE);
					activityLayoutBtn.setVisibility(View.VISIBLE);
					// After login the profile is fetched so the info row and labels fill in for
					// the new user.
					getMyInfo();
				}
			});
			
		}else if(KVOEvents.KVOLogout.equals(event)){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myinfoBtn.setVisibility(View.GONE);
					loginAndRegisterView.setVisibility(View.VISIBLE);
					loginOrLogout.setText("");
					loginOrLogout.setVisibility(View.GONE);
					activityLayoutBtn.setVisibility(View.GONE);
				}
			});
			
		}else if(KVOEvents.RefreshMineReaded.equals(event)){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Re-checks the new-version flag so the marker follows the latest state.
					setVersionTip();
				}
			});
		}else if(KVOEvents.VerifySuccess.equals(event)){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A successful verification reloads the profile so the status text and icon
					// update.
					getMyInfo();
				}
			});
		}
	}

	@Override
	public void onCitySelected(CitySelectorWindow citySelectorWindow,
			City city) {
		// The selector window is dismissed before the chosen city is stored in the session.
		citySelectorWindow.dismiss();
		Session.getInstance().setCity(city);
	}

	void updateVersion() {
		VersionUpdateUtil versionUpdateUtil = new VersionUpdateUtil(getActivity());
		versionUpdateUtil.updateVersion(false);
	}

	void getMyInfo() {
		// The loading dialog is dismissed in onComplete, posted to the UI thread, because
		// callbacks may run on another thread.
		final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "loading...");
		ApiInvoker.getInstance().loadMyProfile(
				new BaseApiCallback(getActivity()){
					@Override
					public void onComplete(int statusCode) {
						FmtLog.debug("loadMyProfile complete");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
						
					}

					@Override
					public void onSucceed(int statusCode, ApiResponse apiResponse) {
						FmtLog.debug("loadMyProfile success");
						// Only a response whose body reports success is applied; other responses
						// leave the session and the screen as they were.
						if (apiResponse.isSuccess()) {
							Map<String, ?> bizData = apiResponse.getBizDataMap();
							// The returned fields are merged into the current user, and logging in
							// again with the existing token stores the updated user in the
							// session.
							final User user = User.userFormMap(Session.getInstance().getCurrentUser(), bizData);
							Session.getInstance().login(user, Session.getInstance().getToken());
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The info row is revealed the first time a profile loads, for
									// example after willAttachToActivity had hidden it.
									if (myinfoBtn.getVisibility() != View.VISIBLE) {
										myinfoBtn.setVisibility(View.VISIBLE);
									}
									setViewTxt(user);
								}
							});
						}
					}});
	}

	void setViewTxt(User user) {
		// A null user leaves every label unchanged.
		if (user == null)
			return;
		// Both commission amounts are wrapped in MoneyUtil and shown in its toCNString form.
		MoneyUtil settled = new MoneyUtil(user.getSettledCommission());
		MoneyUtil settleable = new MoneyUtil(user.getSettleableCommission());
		agentNameTxt.setText(user.getName());
		storeNameTxt.setText(user.getStoreName());
		companyNameTxt.setText(user.getCompanyName());
		settledCommissionTxt.setText(settled.toCNString());
		settleableCommissionTxt.setText(settleable.toCNString());
		serviceRepresentativePhoneNoTxt.setText(user
				.getServiceRepresentativePhoneNo());
		
		// One AuthStatus lookup supplies both the status text and the status icon.
		final AuthStatus authStatus = AuthStatus.getByCode(user.getAuthStatus());
		verifyStatusTxt.setText(authStatus.getDesc());
		verifyStatusImg.setImageResource(authStatus.getMyResId());
		
		// The default avatar is set first so an earlier user's image is not left showing; a
		// download starts only when the avatar address is non-null and non-empty.
		myAvatar.setImageResource(R.drawable.profile_cell_avatar);
		String url = user.getAvatar();
		if(url!=null && url.length()>0){
			LoadIconTask task = new LoadIconTask(getActivity(), url, myAvatar, null);
			task.execute(url);
		}
	}

}
