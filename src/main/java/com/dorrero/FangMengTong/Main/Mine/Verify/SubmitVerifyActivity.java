/*
 * Lets the current user submit a business-card photo and an avatar photo for verification and
 * shows the current verification status. On create it renders the status from the session user,
 * then refreshes it from the profile API. Picking from the gallery scales the image to 800 px
 * width, saves it as a JPEG, shows a thumbnail and keeps the saved file name in that ImageView's
 * tag. save reads both tags, base64-encodes the two files, and upload posts them one at a time
 * before calling postVerify. The ImageView tags are the only link between the picker result and
 * submission.
 */
package com.dorrero.FangMengTong.Main.Mine.Verify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.UploadData;
import com.dorrero.FangMengTong.Enums.AuthStatus;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Image.ImageUtil;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FileUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.util.DensityUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

/**
 * 提交认证名片
 */
public class SubmitVerifyActivity extends IDLActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which ImageView receives the picked image.
	 */
	public static final int REQ_PICK_THUMB_VCARD = 1;
	public static final int REQ_PICK_THUMB_IDCARD = 2;
	public static final int REQ_PICK_THUMB_AVATAR = 3;
	/**
	 * Width in pixels that a picked image is scaled to before it is saved and later uploaded.
	 */
	public static final int uploadWidth = 800; //图片上传宽度
	/**
	 * The tags of vCardImg and avatarImg hold the saved file name of the picked image, or null
	 * while nothing has been picked.
	 */
	ImageView vCardImg, avatarImg, verifyStatusImg;
	TextView verifyTxt;
	View submitBtn, viewDetailBtn;
	FileUtil fileUtil;
	/**
	 * Thumbnail size in pixels, set in postOnCreate from 100 and 70 through DensityUtil.dip2px.
	 */
	int displayWidth, displayHeight;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_submit_verify;
	}

	@Override
	protected void postOnCreate() {
		
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.vCardBtn).setOnClickListener(this);
		this.findViewById(R.id.avatarBtn).setOnClickListener(this);
		
		vCardImg = (ImageView) this.findViewById(R.id.vCardImg);
		vCardImg.setTag(null);
		avatarImg = (ImageView) this.findViewById(R.id.avatarImg);
		avatarImg.setTag(null);
		submitBtn = this.findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		viewDetailBtn = this.findViewById(R.id.viewDetailBtn);
		
		fileUtil = new FileUtil(this);
		displayWidth = DensityUtil.dip2px(this, 100);
		displayHeight = DensityUtil.dip2px(this, 70);
		
		verifyTxt = (TextView)this.findViewById(R.id.verifyTxt);
		verifyStatusImg = (ImageView)this.findViewById(R.id.verifyStatusImg);
		
		// Without a session user neither the status nor the profile is loaded, and the buttons
		// keep their layout defaults.
		User user = Session.getInstance().getCurrentUser();
		if (null != user) {
			setViewStatus(user);
			getMyInfo();
		}
	}
	
	/**
	 * Fetches the profile, merges it into the current user with userFormMap, and logs in again
	 * with the existing token so the session holds the fresh auth status. It then redraws the
	 * status on the UI thread; the loading dialog is dismissed from onComplete, also on the UI
	 * thread.
	 */
	void getMyInfo() {
		
		final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
		ApiInvoker.getInstance().loadMyProfile(new BaseApiCallback(this) {
			
			@Override
			public void onComplete(int statusCode) {
				FmtLog.debug("loadMyProfile complete");
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			}

			@Override
			public void onSucceed(int statusCode, ApiResponse apiResponse) {
				FmtLog.debug("loadMyProfile success");
				if (apiResponse.isSuccess()) {
					final Map<String, ?> bizData = apiResponse.getBizDataMap();
					
					final User user = User.userFormMap(Session.getInstance().getCurrentUser(), bizData);
					Session.getInstance().login(user, Session.getInstance().getToken());
					runOnUiThread(new Runnable() {
						public void run() {
							setViewStatus(user);
						}
					});
				}
			}
		});
	}
	
	void setSubmitBtn(boolean isEnabled) {
		
		if (isEnabled) {
			submitBtn.setEnabled(true);
			submitBtn.setBackgroundResource(R.drawable.phone_call_selector);
		} else {
			submitBtn.setEnabled(false);
			submitBtn.setBackgroundResource(R.drawable.cancel_but_selector);
		}
	}
	
	/**
	 * Sets the status icon and text from the auth code. The detail button is hidden first and
	 * shown only for reject. Submit is enabled for no and reject and disabled for ing and pass.
	 * Only for ing and pass are the stored avatar and card images loaded, each asynchronously and
	 * only when its path is non-empty.
	 */
	void setViewStatus(User user) {
		
		AuthStatus authStatus = AuthStatus.getByCode(user.getAuthStatus());
		verifyStatusImg.setImageResource(authStatus.getVeResId());
		verifyTxt.setText(authStatus.getMsg());
		
		viewDetailBtn.setVisibility(View.GONE);
		
		switch (authStatus) {
			case no: {
				setSubmitBtn(true);
				break;
			}
			case ing: {
				setSubmitBtn(false);
				break;
			}
			case pass: {
				setSubmitBtn(false);
				break;
			}
			case reject: {
				setSubmitBtn(true);
				viewDetailBtn.setVisibility(View.VISIBLE);
				viewDetailBtn.setOnClickListener(this);
				break;
			}
		}
		
		if (AuthStatus.no.equals(authStatus) || AuthStatus.reject.equals(authStatus)) {			
			// 拒绝或者未认证不显示认证图片
		} else {
			String avatarPath = user.getAvatar();
			String vcardPath = user.getVcard();
			
			if (null != avatarPath && avatarPath.length() > 0) {
				LoadIconTask task = new LoadIconTask(this, avatarPath, avatarImg, null);
				task.execute(avatarPath);
			}
			
			if (null != vcardPath && vcardPath.length() > 0) {
				LoadIconTask task = new LoadIconTask(this, vcardPath, vCardImg, null);
				task.execute(vcardPath);
			}
		}
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back: {
			if (!this.isFinishing()) {
				this.finish();
			}
			break;
		}
		case R.id.viewDetailBtn: {
			viewDetail();
			break;
		}
		case R.id.vCardBtn: {
			openPhotoAlbum(REQ_PICK_THUMB_VCARD);
			break;
		}
		case R.id.avatarBtn: {
			openPhotoAlbum(REQ_PICK_THUMB_AVATAR);
			break;
		}
		case R.id.submitBtn: {
			save();
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * ---------------------------- 上传认证信息 - 开始----------------------------
	 */
	void save() {
		
		// The card is checked before the avatar, so with neither picked only the card message is
		// shown.
		String vCardPath = (String)vCardImg.getTag();
		
		if (null == vCardPath) {
			Toast.makeText(this, "请选择要上传的名片", Toast.LENGTH_LONG).show();
		} else {
			
			String avatarPath = (String)avatarImg.getTag();
			if (null == avatarPath) {
				Toast.makeText(this, "请选择要上传的头像", Toast.LENGTH_LONG).show();
			} else {
				
				// Submit stays disabled for the whole chain; only the failure callbacks in upload
				// enable it again.
				submitBtn.setEnabled(false);
				final ProgressDialog dialog = ProgressDialogUtil.show(this, null, "准备上传照片...");
				
				Vector<UploadData> datas = new Vector<UploadData>();
				UploadData vcardData = new UploadData(UploadData.Type.vcard, vCardPath);
				UploadData avatarData = new UploadData(UploadData.Type.avatar, avatarPath);
				
				// Both images are read and base64-encoded here, before the first request is sent.
				vcardData.setImageData(fileUtil.getBitmapBase64(vcardData.getPath()));
				avatarData.setImageData(fileUtil.getBitmapBase64(avatarData.getPath()));
				// Insertion order sets upload order, because upload always removes index 0: the
				// card goes first, then the avatar.
				datas.add(vcardData);
				datas.add(avatarData);
				
				upload(datas, dialog);
			}
		}
	}
	
	/**
	 * 从相册选择图片
	 */
	void openPhotoAlbum(int reqCode) {
		
		// Opens the gallery; the chosen image comes back to onActivityResult with the same request
		// code.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		startActivityForResult(intent, reqCode);
	}
	
	/**
	 * 从相册选择图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FmtLog.debug("requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Only OK results for the known request codes are handled, so a cancelled pick leaves the
		// earlier image and tag in place.
		if (resultCode == RESULT_OK
				&& (requestCode == REQ_PICK_THUMB_VCARD || requestCode == REQ_PICK_THUMB_IDCARD
				|| requestCode == REQ_PICK_THUMB_AVATAR)) {
			
			// The file name comes from the current time in milliseconds, so each pick writes a new
			// file rather than overwriting the previous one.
			String fileName = String.valueOf(System.currentTimeMillis())+".jpg";
			String picturePath;
			Uri selectedImage = data.getData();  
	    	String[] filePathColumn = {MediaStore.Images.Media.DATA};  
	    	// The content URI is resolved to a file path through the DATA column of its first row.
	    	Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);  
	    	cursor.moveToFirst();  
	    	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	    	picturePath = cursor.getString(columnIndex);  
	    	cursor.close();
	    	
	    	try {
	    		// 创建上传图片
	    		Bitmap uploadPhoto = ImageUtil.createScaleBitmap(picturePath, uploadWidth);
	    		// 保存到设备内存
	    		String savedFileName = fileUtil.saveBitmap(fileName, uploadPhoto, 85);
	    		
	    		// 创建显示图片
	    		Bitmap displayPhoto = ImageUtil.createScaleBitmap(uploadPhoto, displayWidth, displayHeight);
	    		// uploadPhoto is recycled once the display copy exists and must not be used after
	    		// this line.
	    		uploadPhoto.recycle();
	    		
	    		// Only the card and avatar codes update a view; the saved file name placed in the
	    		// tag is what save later encodes.
	    		switch (requestCode) {
	    		
		    		case REQ_PICK_THUMB_VCARD: {
		    			
		    			// Any drawing-cache bitmap of the view is recycled before the new
		    			// thumbnail replaces it.
		    			if (null != vCardImg.getDrawingCache()) {
		    				vCardImg.getDrawingCache().recycle();
		    			}
		    			vCardImg.setImageBitmap(displayPhoto);
		    			vCardImg.setTag(savedFileName);
		    			
		    			break;
		    		}
		    		case REQ_PICK_THUMB_AVATAR: {	    			
		    			if (null != avatarImg.getDrawingCache()) {
		    				avatarImg.getDrawingCache().recycle();
		    			}
		    			avatarImg.setImageBitmap(displayPhoto);
		    			avatarImg.setTag(savedFileName);
		    			
		    			break;
		    		}
	    		}
			} catch (IOException e) {
				// On a save or scale error, the view and its tag are left as they were and the
				// error is only logged.
				e.printStackTrace();
				FmtLog.debug("image local save error :" + e.getMessage());
			}
		}
	}
	
	/**
	 * 上传图片
	 */
	void upload(final Vector<UploadData> datas, final ProgressDialog dialog) {
		
		if (datas == null || datas.isEmpty()) {
			
			ApiInvoker.getInstance().postVerify(new BaseApiCallback(this) {

				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							
							if (dialog.isShowing()) {
				        		dialog.dismiss();
				        	}
							// On success, submit stays disabled and the screen closes;
							// VerifySuccess also lets VerifyActivity close itself.
							submitBtn.setEnabled(false);
							
							finish();
						}
					});
					FmtApplication.getInstance().getKvo().fire(KVOEvents.VerifySuccess, -1);
				}
				
				@Override
				public void onFail(int statusCode, Exception ex) {
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							
							if (dialog.isShowing()) {
				        		dialog.dismiss();
				        	}
							submitBtn.setEnabled(true);
						}
					});
					
					// Local cleanup runs first, then the base callback's own failure handling.
					super.onFail(statusCode, ex);
				}
			});
		} else {
			
			final UploadData data = datas.remove(0);
			
			runOnUiThread(new Runnable() {
				public void run() {
					// The progress text names the item being sent, using the message of its type.
					dialog.setMessage(data.getType().getMsg() + "上传中...");
				}
			});
			
			ApiInvoker.getInstance().postImage(data, new BaseApiCallback(this) {

				@Override
				public void onSucceed(int statusCode, ApiResponse apiResponse) {
					SubmitVerifyActivity.this.upload(datas, dialog);
				}
				
				@Override
				public void onFail(int statusCode, Exception ex) {
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							
							if (dialog.isShowing()) {
				        		dialog.dismiss();
				        	}
							submitBtn.setEnabled(true);
						}
					});
					
					super.onFail(statusCode, ex);
				}
			});
		}
	}
	/**
	 * ----------------------------上传认证信息  - 结束----------------------------
	 */

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}
	
	// 查看详情，显示拒绝理由
	void viewDetail() {
		
		// Reached only when the status is reject, because that is the only case in which the
		// detail button gets a click listener.
		User user = Session.getInstance().getCurrentUser();
		
		String message = user.getAuthRejectReson();
		Dialog alertDialog = new AlertDialog.Builder(this)
								.setTitle("拒绝理由")
								.setMessage(message)
								.setNeutralButton("好的", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.create();
		
		alertDialog.show();
	}
}
