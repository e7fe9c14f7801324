/*
 * Edits the signed-in user's profile. postOnCreate fills the form from a User serialized as JSON
 * in the launching intent's "user" extra. onClick copies gender, email, memo and the displayed
 * real name onto the Session's current user, then sends that user through ApiInvoker behind a
 * progress dialog. On a successful response the same user is logged in again with the existing
 * token and the screen closes.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Enums.Gender;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class ModfiyUserActivity extends IDLActivity implements
		View.OnClickListener {

	private RadioGroup genderRadioGroup;
	private EditText emailTxt;
	private EditText memoTxt;
	private View saveButton;
	private TextView userNameTxt;
	private TextView realNameTxt;



	@Override
	protected int getLayoutResId() {
		return R.layout.mine_modify_userprofile;
	}

	@Override
	protected void postOnCreate() {
		ImageButton back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModfiyUserActivity.this.finish();
			}
		});
		userNameTxt = (TextView) this.findViewById(R.id.userNameTxt);
		realNameTxt = (TextView) this.findViewById(R.id.realNameTxt);
		genderRadioGroup = (RadioGroup) this.findViewById(R.id.genderRadioGroup);
		emailTxt = (EditText) this.findViewById(R.id.emailTxt);
		memoTxt = (EditText) this.findViewById(R.id.memoTxt);
		saveButton = this.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		// The form is filled from the intent's JSON copy of the user, while onClick edits the user
		// held by Session, so the values shown and the values saved come from two separate
		// sources.
		String userJson =this.getIntent().getExtras().getString("user");
		User user = JsonUtil.deSerialize(userJson, User.class);
		userNameTxt.setText(user.getLoginName());
		realNameTxt.setText(user.getName());
		// Any gender other than Gender.F, as returned by Gender.getByCode, selects the male
		// button.
		Gender gender =Gender.getByCode(user.getGender());
		if(gender.equals(Gender.F)){
			genderRadioGroup.check(R.id.genderFemale);
		}else{
			genderRadioGroup.check(R.id.genderMale);
		}
		emailTxt.setText(user.getEmail());
		memoTxt.setText(user.getMemo());
	}

	

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}

	@Override
	public void onClick(View v) {
		
		// Male is the default, so if no button is checked (id -1), the user is saved as M.
		Gender sex =  Gender.M;
		if (R.id.genderFemale == genderRadioGroup.getCheckedRadioButtonId()) {
			sex = Gender.F;
		}
		String email = emailTxt.getText().toString();
		String memo = memoTxt.getText().toString();
		// The real name is read back from the text on screen, which postOnCreate set from the
		// intent's user.
		String realName = realNameTxt.getText().toString();
		// The fields are set on the object getCurrentUser returns before the request is sent. The
		// same object is passed to login on success.
		final User user = Session.getInstance().getCurrentUser();
		user.setGender(sex.getCode());
		user.setName(realName);
		user.setEmail(email);
		user.setMemo(memo);
		hideSoftKeyboard();
		final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
		ApiInvoker.getInstance().modifyUserProfile(user,
				new BaseApiCallback(this) {

					@Override
					public void onComplete(int statusCode) {
						// The dialog is dismissed only here, so it stays up until the request
						// reports completion.
						progressDialog.dismiss();
					}

					@Override
					public void onSucceed(int statusCode,
							ApiResponse apiResponse) {
						// A response that is not a success leaves the session login and the screen
						// unchanged.
						if (apiResponse.isSuccess()) {
							Session.getInstance().login(user, Session.getInstance().getToken());
							
							// The finish runs on the main thread, whatever thread delivers
							// onSucceed, and is skipped if the activity is already closing.
							ModfiyUserActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!ModfiyUserActivity.this.isFinishing()){
										ModfiyUserActivity.this.finish();
									}
								}
							});
							
						}
					}
				});

	}
}
