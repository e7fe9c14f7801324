/*
 * A card view for one free activity. The constructor inflates the item layout into this view and
 * adds it to the given container. setData then fills the logo, title, remark and progress text and
 * wires the button. Tapping the button shows a progress dialog and calls clickFreeAcitvities for
 * the activity's buyId. The callback shows a toast with the earned minutes when the response
 * carries a message, fires ActivitiesClickSuccess, and dismisses the dialog in onComplete. setData
 * needs the view fields that createView sets in the constructor.
 */
package com.dorrero.FangMengTong.Main.Mine.Component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.FreeActivities;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.DateUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;

public class ActivitiesComponent extends LinearLayout {
	/**
	 * Two placeholders, filled with the clicked count and then the total click count.
	 */
	final String template = "进度%s/%s";
	/**
	 * One placeholder, filled with the minutes converted from the activity's call time.
	 */
	final String successMsg = "您已获得%s分钟免费通话时间！";
	
	/**
	 * Kept as an Activity rather than a plain Context because the click callback needs
	 * runOnUiThread.
	 */
	private Activity context;
	private ViewGroup container;
	private ImageView logo;
	private TextView title;
	private TextView desc;
	private TextView process;
	private TextView btn;
	
	public ActivitiesComponent(Activity context,ViewGroup container){
		super(context);
		this.context = context;
		this.container = container;
		createView();
	}
	@SuppressWarnings("deprecation")
	void createView(){
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflating with this as the root attaches the layout's views under this LinearLayout and
		// returns this same view, which the debug line logs.
		LinearLayout root = (LinearLayout)View.inflate(
				this.getContext(),
				R.layout.activity_fragment_item,
				this);
		FmtLog.debug("Question component created : " + (this == root));
		
		// The component adds itself to the container, so callers must not add it a second time.
		container.addView(this);
		
		logo = (ImageView)root.findViewById(R.id.activity_logo);
		title = (TextView)root.findViewById(R.id.activity_title);
		desc = (TextView)root.findViewById(R.id.activity_desc);
		process = (TextView)root.findViewById(R.id.activity_process);
		btn = (TextView)root.findViewById(R.id.activity_btn);
	}
	public void setData(FreeActivities data){
		String url = data.getLogoImage();
		// With no logo URL, the logo's current drawing-cache bitmap is recycled and no image is
		// loaded.
		if(url != null){
			final LoadIconTask task = new LoadIconTask(context,url,logo,null);
			task.execute(url);
		}else{
			//清理工作
			Bitmap b = logo.getDrawingCache();
			 if(b != null){
                 b.recycle();
          }
		}
		
		// Held as finals because the listener and callback read them later, after setData has
		// returned.
		final String buyId = data.getBuyId();
		final long minute = DateUtil.convertToMinute(data.getTelTimes());
		title.setText(data.getActivityTitle());
		desc.setText(data.getRemark());
		// For example, 2 clicked out of 5 fills the template so it ends in 2/5.
		process.setText(String.format(template, data.getClickedTimes(),data.getClickTimes()));
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ProgressDialogUtil.show(context, "", "提交中...");
				ApiInvoker.getInstance().clickFreeAcitvities(
						buyId,
						"",
						new BaseApiCallback(context){
							@Override
							public void onSucceed(int statusCode,
									ApiResponse apiResponse) {
								String msg = apiResponse.getMsg();
								// A missing or empty message suppresses the toast, but the event
								// below still fires.
								if(msg != null && msg.length() > 0){
									ActivitiesComponent.this.context.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// The toast uses the minutes computed in setData, not
											// the server message; 30 minutes fills successMsg with
											// "30".
											String msg = String.format(successMsg,String.valueOf(minute));
											Toast.makeText(ActivitiesComponent.this.context, msg,Toast.LENGTH_LONG).show();
										}
									});
								}
								// Fired on every onSucceed, whatever the message, with -1 as its
								// argument.
								FmtApplication.getInstance().getKvo().fire(KVOEvents.ActivitiesClickSuccess, -1);
							}
							
							@Override
							public void onComplete(int statusCode){
								// The dialog is dismissed only if it is still showing.
								if(dialog.isShowing()){
									dialog.dismiss();
								}
							}
						}
						);
			}});
	}
	
}
