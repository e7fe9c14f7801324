/*
 * Lists a customer's candidate houses in sorted letter sections; a row's title can be swiped left
 * to reveal edit and delete buttons, or tapped to pick the house. getView binds a row and attaches
 * its own MyGestureListener. That listener's scroll callbacks resize the name span through
 * rollLayout, and on release it hands the remaining distance to a Sliding task that finishes the
 * motion in small steps. Delete and edit go through dialogs whose success paths call the
 * controller's refreshData and fire the customer list and detail refresh events. A tap either
 * returns the house to the calling activity or saves it to the set customer.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomHouseController;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.dorrero.FangMengTong.sortlistview.SortAdapter;
import com.dorrero.FangMengTong.sortlistview.SortModel;
import com.dorrero.FangMengTong.widgets.CustomAlertDialog;
import com.dorrero.FangMengTong.widgets.CustomDialog;
import com.dorrero.FangMengTong.widgets.EditGroupDialog;

import java.util.List;

public class CustomHouseAdapter extends SortAdapter {

	/**
	 * Screen metrics: widthPixels is the name span's width when the row is closed, and widthPixels
	 * minus the button span's width is its width when the row is fully open.
	 */
	DisplayMetrics dm;

	/**
	 * Receives refreshData after a successful edit or delete so the list is reloaded.
	 */
	CustomHouseController mController;

	public CustomHouseAdapter(final Context mContext,
                              CustomHouseController controller, List<SortModel> list) {
		super(mContext, list);
		dm = mContext.getResources().getDisplayMetrics();
		mController = controller;

	}

	/**
	 * A new CustomViewHandler and gesture listener are built on every call, so no per-row state
	 * survives view recycling; the view's tag is used for the checked item instead of for a
	 * holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.custom_house_cell_item, null);

		}
		final Intentionhouse itemData = (Intentionhouse)list.get(position);
		if (itemData == null) {
			return convertView;
		}
		CustomViewHandler mHandler = new CustomViewHandler();
		mHandler.tvTitle = (TextView) convertView.findViewById(R.id.title);
		mHandler.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
		mHandler.groupNameSpan = (LinearLayout)convertView.findViewById(R.id.groupNameSpan);
		mHandler.oppBtnSpan =  (LinearLayout)convertView.findViewById(R.id.oppBtnSpan);
		mHandler.tvLetterLine = convertView.findViewById(R.id.catalogLine);
		// A row heads its section when it is the first position of that section; if rows 0 to 2
		// all sort under one letter, only row 0 shows that letter and the divider line.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			mHandler.tvLetter.setVisibility(View.VISIBLE);
			mHandler.tvLetter.setText(itemData.getSortLetters());
			mHandler.tvLetterLine.setVisibility(View.VISIBLE);
		} else {
			mHandler.tvLetter.setVisibility(View.GONE);
			mHandler.tvLetterLine.setVisibility(View.GONE);					
		}

		mHandler.tvTitle.setText(itemData.getHouseName());
		// Being long-clickable lets the TextView consume the down event after the touch listener
		// returns false, so later move and up events keep reaching the listener.
		mHandler.tvTitle.setLongClickable(true);

		MyGestureListener listener = new MyGestureListener(convertView,
				itemData, mHandler);

		// The detector must be set on the listener before any touch arrives, because onTouch
		// forwards every event to it.
		GestureDetector mGestureDetector = new GestureDetector(mContext,listener);
		listener.setmGestureDetector(mGestureDetector);
		mHandler.tvTitle.setOnTouchListener(listener);

		// Captures this row's house id, which is sent to the delete call if the user confirms the
		// dialog.
		final DelGroup delGroup = new DelGroup(itemData.getHouseId());
		View delBtn = convertView.findViewById(R.id.delGroupBtn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomAlertDialog dialog = new CustomAlertDialog(
						getActivity(), delGroup);
				dialog.setTitle("您确定要删除该楼盘吗？");
				dialog.setMessage(itemData.getHouseName());
				dialog.showDialog();
			}
		});

		View editBtn = convertView.findViewById(R.id.editGroupBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditGroupDialog dialog = new EditGroupDialog(getActivity(),
						new EditGroupDialog.Action() {
							// Called by the edit dialog on success; the list is reloaded and the
							// two events are fired so other screens showing customers refresh too.
							public void confirmSuccess() {
								mController.refreshData();
								FmtApplication.getInstance().getKvo()
								.fire(KVOEvents.RefreshCustomerList);
								FmtApplication.getInstance().getKvo()
								.fire(KVOEvents.RefreshCustomerDetail);
							}
						}, itemData);
				dialog.showDialog();
			}
		});

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.groupSelectedIcon);
		// isChecked 变换checked图标和内部数据的切换
		if(itemData.isChecked()){
			imageView.setVisibility(View.VISIBLE);
			// The row's tag carries the checked item and is cleared otherwise, so a recycled row
			// never keeps a stale item.
			convertView.setTag(itemData);
		}else{
			imageView.setVisibility(View.GONE);
			convertView.setTag(null);
		}

		// Resets the name span to full width, which closes any row that was slid open before it
		// was recycled.
		resizeLayout(mHandler);
		return convertView;

	}

	/**
	 * 调整初始化展示的Layout
	 */
	private void resizeLayout(CustomViewHandler mHandler){

		// 初始化为中间显示
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan
				.getLayoutParams();
		lp.width = dm.widthPixels ;
		mHandler.groupNameSpan.setLayoutParams(lp);

		FmtLog.debug("init lp.leftMargin = " + lp.leftMargin
				+ ",lp.rightMargin = " + lp.rightMargin + ",width="+lp.width );


	}

	/**
	 * Tracks one swipe on one row: whether it is scrolling, the summed scroll distance and the
	 * last direction. onDown resets all three at the start of each gesture.
	 */
	class MyGestureListener implements
			View.OnTouchListener,GestureDetector.OnGestureListener  {

		/**
		 * Pixels moved per animation step in a Sliding run.
		 */
		private static final int SPEED = 10;
		private boolean bIsScrolling = false;
		private int mScroll = 0;
		private boolean isLeftScroll = false;
		private View mView; // 当前和MotionEvent对应的view
		private Intentionhouse mGroup; // 当前和MOtionEvent对应的group数据,只需要获取唯一标识
		

		GestureDetector mGestureDetector;
		// 左右滑动 滚动的效果使用
		CustomViewHandler mHandler;

		MyGestureListener(View view,
				Intentionhouse group,
						  CustomViewHandler handler) {
			 mView = view;
			 mGroup = group;
			mHandler = handler;
		}

		public  void setmGestureDetector(GestureDetector mGestureDetector) {
			this.mGestureDetector = mGestureDetector;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {

			FmtLog.debug("e.getAction=" + e.getAction());

			// The gesture listener interface has no release callback, so lifting or cancelling a
			// finger is caught here; this happens only after a scroll, so a plain tap never starts
			// a slide.
			if ((MotionEvent.ACTION_UP == e.getAction()
					|| MotionEvent.ACTION_CANCEL == e.getAction()) && bIsScrolling) {
				onRelease();
			}

			return mGestureDetector.onTouchEvent(e);

		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			bIsScrolling = false;
			mScroll = 0;
			isLeftScroll = false;
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on the title selects this row's house, in the way customerId decides.
			onClick(mGroup);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			onScroll(distanceX);
			return false;
		}

		/**
		 * GestureDetector reports distanceX as previous x minus current x, so a finger moving left
		 * gives a positive value and mScroll > 0 means a net left swipe. Movement stops early once
		 * the span already sits at its limit in that direction.
		 */
		private void onScroll(float distanceX) {

			bIsScrolling = true;
			int lastScroll = mScroll;
			// The compound assignment truncates the sum to int: with mScroll at 12 and distanceX
			// at 0.7, mScroll stays 12.
			mScroll += distanceX;

			FmtLog.debug("mScroll = " + mScroll + ", distanceX = "
					+ distanceX);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan
					.getLayoutParams();

			FmtLog.debug("start lp.leftMargin = " + lp.leftMargin
					+ ",lp.rightMargin = " + lp.rightMargin + ",width="+lp.width);

			FrameLayout.LayoutParams lpRight = (FrameLayout.LayoutParams) mHandler.oppBtnSpan
					.getLayoutParams();

			FmtLog.debug("start lpRight.leftMargin = " + lpRight.leftMargin
					+ ",lpRight.rightMargin = " + lpRight.rightMargin + ",width="+lpRight.width);

			// The narrowest width the name span may have, reached when the buttons are fully
			// revealed.
			int w = dm.widthPixels - lpRight.width;

			// 左滑
			if (mScroll > 0) {
				isLeftScroll = true;
				if (lp.width <= w) {
					return;
				}
			}
			// 右滑
			else if (mScroll < 0) {
				isLeftScroll = false;
				if (lp.width >= dm.widthPixels) {
					return;
				}
			}

			if (mScroll != 0) {
				// The name span's width changes by this event's share of the scroll; rollLayout
				// clamps the result.
				rollLayout(mHandler, lastScroll - mScroll);
			}

		}

		/**
		 * Snaps the row open or closed depending on how far it was pulled and in which direction.
		 * Example: screen 1080, buttons 300, span 900 gives scrollWidth 180, above the limit of
		 * 150; after a left swipe the row slides 120 more to the fully open width of 780, while a
		 * smaller pull slides it back to 1080.
		 */
		private void onRelease() {

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan
					.getLayoutParams();
			int oppWidth = mHandler.oppBtnSpan.getLayoutParams().width;

			// How much of the button span is currently revealed; the clamp in rollLayout keeps
			// this between 0 and the button width.
			int scrollWidth = dm.widthPixels - lp.width;

			FmtLog.debug("isLeftScroll = " + isLeftScroll
					+ ",scrollWidth=" + scrollWidth);
			FmtLog.debug("dm.widthPixels = " + dm.widthPixels
					+ ",lp.width=" + lp.width + ",opp.Width="
					+ oppWidth);
			int scrollWidthLimit = oppWidth / 2;

			if (isLeftScroll) {

				if (scrollWidth > scrollWidthLimit) {
					auto(oppWidth - scrollWidth,
							-SPEED);
				} else {
					auto(scrollWidth, SPEED);
				}
			} else {
				if (scrollWidth < scrollWidthLimit) {
					auto(scrollWidth, SPEED);
				} else {
					auto(oppWidth - scrollWidth,
							-SPEED);
				}
			}
		}

		/**
		 * Distance is never negative here because of the clamp; a distance of 0 gives zero steps
		 * and no movement.
		 */
		private void auto(Integer distance, Integer velocity) {
			new Sliding(mHandler).execute(distance, velocity);
		}

	}

	/**
	 * Runs the snap animation: the background thread only sleeps 10 ms between steps, while each
	 * step's layout change happens in onProgressUpdate on the UI thread.
	 */
	public class Sliding extends AsyncTask<Integer, Integer, Void> {

		private CustomViewHandler mHandler;

		public Sliding(CustomViewHandler mHandler) {
			this.mHandler = mHandler;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int distance = params[0];
			int velocity = params[1];

			// Number of steps is the ceiling of distance over step size: 125 with a step of 10
			// gives 12 rem 5, so 13 steps.
			int times = distance / Math.abs(velocity);
			if (0 != distance % Math.abs(velocity)) {
				++times;
			}

			for (int i = 0; i < times; ++i) {
				publishProgress(distance, velocity, i + 1);
				SystemClock.sleep(10);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			int distances = values[0];
			int velocity = values[1];
			int times = values[2];

			// Each step moves a full velocity unless it would pass the target, and then it moves
			// only the rest. For distance 125 and velocity -10, step 13 reaches 130, delta is -5,
			// and it rolls -5; the 13 steps total 125.
			int distance = Math.abs(velocity) * times;
			int delta = distances - distance;

			if (velocity < 0) {
				if (delta > 0) {
					rollLayout(mHandler, velocity);
				} else {
					rollLayout(mHandler,
							- (Math.abs(velocity) - Math.abs(delta)));
				}
			} else {
				if (delta > 0) {
					rollLayout(mHandler, velocity);
				} else {
					rollLayout(mHandler,
							Math.abs(velocity) - Math.abs(delta));
				}
			}
		}

	}

	/**
	 * 根据传入的 Offset 移动一次Layout
	 */
	private void rollLayout(CustomViewHandler mHandler, int distanceX) {
		// Applies one width change and clamps it to the range from widthPixels minus the button
		// width up to widthPixels, so neither scrolling nor animation can over-open or over-close
		// a row.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan
				.getLayoutParams();
		int oppWidth = mHandler.oppBtnSpan.getLayoutParams().width;
		lp.leftMargin = 0;
		lp.width += distanceX;
		if(lp.width < dm.widthPixels - oppWidth){
			lp.width = dm.widthPixels - oppWidth;
		}else if(lp.width > dm.widthPixels){
			lp.width = dm.widthPixels;
		}
		mHandler.groupNameSpan.setLayoutParams(lp);

		FmtLog.debug("end lp.leftMargin = " + lp.leftMargin
				+ ",lp.rightMargin = " + lp.rightMargin + ",lp.width="+lp.width);
	}

	// 删除楼盘
	class DelGroup implements CustomAlertDialog.Action {
		/**
		 * The house id sent to the delete request.
		 */
		private String groupId;

		DelGroup(String groupId) {
			this.groupId = groupId;
		}

		/**
		 * Shows a progress dialog during the delete request; a success reloads through the
		 * controller and fires both refresh events, and onComplete dismisses the progress dialog.
		 */
		public void confirm(CustomDialog dialog) {
			dialog.dismiss();
			final ProgressDialog progressDialog = ProgressDialogUtil.show(
					getActivity(), null, "楼盘删除中");
			ApiInvoker.getInstance().deleteGroup(groupId,
					new BaseApiCallback(getActivity()) {
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							mController.refreshData();
							FmtApplication.getInstance().getKvo()
							.fire(KVOEvents.RefreshCustomerList);
							FmtApplication.getInstance().getKvo()
							.fire(KVOEvents.RefreshCustomerDetail);
						}
						public void onComplete(int statusCode){
							progressDialog.dismiss();
						}
					});
		}
	}



	/**
	 * Holds the views found in one getView call so the gesture listener and rollLayout can reach
	 * the row's two spans.
	 */
	final class CustomViewHandler {
		TextView tvLetter;
		View tvLetterLine;
		TextView tvTitle;

		LinearLayout oppBtnSpan; // 对立面的按钮span
		LinearLayout groupNameSpan; // 组名的span
	}


	/**
	 * Assumes the adapter was built with an Activity context; any other Context throws
	 * ClassCastException when a dialog opens or a house is picked.
	 */
	Activity getActivity() {
		return (Activity) mContext;
	}

	/**
	 * When null, a tap returns the house to the calling activity; when set, a tap saves the house
	 * to this customer.
	 */
	String customerId;

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * In picking mode the house fields go back as an OK result and the activity closes. Otherwise
	 * the house is saved to the customer, and on success both refresh events fire; the activity
	 * closes right away only when the reply message is null, empty or the text "null", and
	 * otherwise after the alert handled by the base callback is closed.
	 */
	void onClick(final Intentionhouse itemData) {
		FmtLog.debug("clicked:" + itemData);
		if (customerId == null) {
			Intent data = new Intent();
			data.putExtra("regionName", itemData.getRegionName());
			data.putExtra("houseName", itemData.getHouseName());
			data.putExtra("houseId", itemData.getHouseId());
			data.putExtra("type", "1");
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else {
			ApiInvoker.getInstance().saveCustomerHouses(customerId, itemData.getHouseId(),
					new BaseApiCallback(getActivity()) {
						@Override
						public void onSucceed(int statusCode,
								ApiResponse apiResponse) {
							if(apiResponse.isSuccess()){
								FmtApplication.getInstance().getKvo()
								.fire(KVOEvents.RefreshCustomerList);
								FmtApplication.getInstance().getKvo()
								.fire(KVOEvents.RefreshCustomerDetail);
								String msg = apiResponse.getMsg();
								if("null".equals(msg) || null == msg || msg.length() <= 0){
									getActivity().finish(); 
								}
							}
							super.onSucceed(statusCode, apiResponse);
						}
						
						@Override
						public void onCloseAfterAlert(){
							getActivity().finish();
						}
					});
		}
	}


}
