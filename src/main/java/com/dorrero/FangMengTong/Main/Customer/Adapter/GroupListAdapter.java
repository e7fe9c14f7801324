/*
 * Binds group rows where each row's name strip can be dragged left to uncover a button strip
 * holding a delete button, and tapped to toggle a selection mark. On each bind,
 * refreshConvertViewWithData builds a ViewHandler with the two strips, attaches a
 * MyGestureListener that forwards touches to a GestureDetector, and resets the name strip to full
 * screen width. Dragging resizes the strip through rollLayout. On lift, onRelease snaps it open or
 * closed with a Sliding task that moves it in 10-pixel steps, again through rollLayout. Selection
 * lives in the row view's tag: the Group when selected, null otherwise.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.Group;
import com.dorrero.FangMengTong.Main.Customer.CustomerGroupListActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLAdapter;

/**
 * @deprecated
 */
@Deprecated
public class GroupListAdapter extends IDLAdapter {

    /**
     * Screen metrics are read once in the constructor. Their widthPixels is the closed width of
     * every name strip and the upper clamp in rollLayout.
     */
    DisplayMetrics dm;

    public GroupListAdapter(Context context) {
        super(context);
        dm = getContext().getResources().getDisplayMetrics();
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.customer_group_cell_item;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        // A null item leaves the recycled view exactly as it was last bound.
        if (data != null) {
            Group group = (Group) data;
            // A new ViewHandler and listener are made on every bind, so drag state never carries
            // over from the item a recycled view showed before.
            ViewHandler handler = new ViewHandler();
            handler.groupNameSpan = (LinearLayout) convertView.findViewById(R.id.groupNameSpan);
            handler.oppBtnSpan    = (LinearLayout) convertView.findViewById(R.id.oppBtnSpan);
            TextView textView = (TextView)convertView.findViewById(R.id.groupName);
            textView.setText(group.getGroupName());
            // The listener's onDown returns false, so the TextView's own touch handling must
            // consume ACTION_DOWN. Making it long-clickable does that, which keeps the later MOVE
            // and UP events arriving for drags and taps.
            textView.setLongClickable(true);
            MyGestureListener listener = new MyGestureListener(convertView, group, handler);
            GestureDetector mGestureDetector =  new GestureDetector(getContext(), listener);
            // The detector needs the listener and the listener needs the detector, so the detector
            // is injected after both exist. onTouch depends on it being set.
            listener.setmGestureDetector(mGestureDetector);
            textView.setOnTouchListener(listener);

            // Only the group id is captured, so confirming deletes the group this row showed when
            // it was bound.
            DelGroup delGroup = new DelGroup(group.getGroupId());
            View delBtn = convertView.findViewById(R.id.delGroupBtn);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("您确定要删除分组吗?")
                            .setPositiveButton("确认", delGroup)
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                }
            });
            ImageView imageView = (ImageView) convertView.findViewById(R.id.groupSelectedIcon);
            // The starting selection comes from the model. Later taps flip only the icon and the
            // tag (see onSingleTapUp), not the Group's checked flag.
            if(group.isChecked()) {
                imageView.setVisibility(View.VISIBLE);
                convertView.setTag(group);
            }else {
                imageView.setVisibility(View.GONE);
                convertView.setTag(null);
            }
            // Every bind closes the row by resetting the name strip to full width, however far a
            // previous item had been dragged.
            resizeLayout(handler);

        }
    }

    /**
     * The cast requires the name strip's parent to be a FrameLayout. The same holds in rollLayout
     * and onScroll.
     */
    private void resizeLayout(ViewHandler handler) {
        // Initialize layout positioning attributes
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handler.groupNameSpan.getLayoutParams();
        lp.width = dm.widthPixels ;
        handler.groupNameSpan.setLayoutParams(lp);
        FmtLog.debug("init lp.leftMargin = " + lp.leftMargin + ",lp.rightMargin = " + lp.rightMargin + ",width=" + lp.width);
    }

    @Override
    public int getDataIndex(int position) {
        // Positions map one-to-one onto data items.
        return position;
    }

    /**
     * The adapter must be built with a CustomerGroupListActivity as its Context, or this cast
     * throws ClassCastException when a delete is confirmed.
     */
    CustomerGroupListActivity getActivity(){
        return (CustomerGroupListActivity)getContext();
    }

    class DelGroup implements DialogInterface.OnClickListener {
        private String groupId;

        DelGroup(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The progress dialog shows before the request and is dismissed in onComplete. On
            // success, the activity reloads the list through onRefresh.
            final ProgressDialog progressDialog = ProgressDialogUtil.show(GroupListAdapter.this.getActivity(), null, "分组删除中");
            ApiInvoker.getInstance().deleteGroup(this.groupId, new BaseApiCallback(GroupListAdapter.this.getActivity()) {
                @Override
                public void onSucceed(int statusCode, ApiResponse apiResponse) {
                    GroupListAdapter.this.getActivity().onRefresh();
                }

                @Override
                public void onComplete(int statusCode) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Adds distanceX to the name strip's width, then clamps it between screen width minus button
     * width and screen width, so the strip ranges only from fully open to fully closed. Example:
     * screen 1080, buttons 200, width 885, distanceX -10 gives 875, which is raised to 880.
     */
    private void rollLayout(ViewHandler mHandler,int distanceX){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan.getLayoutParams();
        int oppWidth = mHandler.oppBtnSpan.getLayoutParams().width;
        lp.leftMargin = 0;
        lp.width += distanceX;
        if(lp.width < dm.widthPixels - oppWidth)
            lp.width = dm.widthPixels - oppWidth;
        else if(lp.width > dm.widthPixels)
            lp.width = dm.widthPixels ;
        mHandler.groupNameSpan.setLayoutParams(lp);
        FmtLog.debug("end lp.leftMargin = " + lp.leftMargin + ",lp.rightMargin = " + lp.rightMargin + ",lp.width="+lp.width);
    }

    class ViewHandler{
        LinearLayout groupNameSpan;
        LinearLayout oppBtnSpan;
    }

    class MyGestureListener implements View.OnTouchListener ,GestureDetector.OnGestureListener {
        GestureDetector mGestureDetector;
        /**
         * Drag state lasts for one touch sequence and is reset in onDown. bIsScrolling marks that
         * a drag happened, mScroll is the running horizontal total in pixels, and isLeftScroll is
         * the direction of that total.
         */
        private boolean bIsScrolling = false;
		private int mScroll = 0;
        private boolean isLeftScroll = false;
        private View mView;
        private Group mGroup;
        ViewHandler mHandler;
        /**
         * SPEED is the number of pixels moved in each animation step of Sliding.
         */
        private static final  int SPEED = 10;

        MyGestureListener(View view,Group group,ViewHandler handler){
            mView = view;
            mGroup = group;
            mHandler = handler;
        }

        public void setmGestureDetector(GestureDetector mGestureDetector){
            this.mGestureDetector = mGestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            FmtLog.debug("e.getAction="+e.getAction());
            // Only a drag is snapped. A plain tap ends without onRelease, so its toggle is not
            // followed by a slide.
            if((MotionEvent.ACTION_UP == e.getAction())||(MotionEvent.ACTION_CANCEL == e.getAction())){
                if(bIsScrolling){
                    onRelease();
                }
            }
            return mGestureDetector.onTouchEvent(e);
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        /**
         * Each new touch starts a fresh gesture with direction, total and drag flag cleared.
         */
        public boolean onDown(MotionEvent e) {
            bIsScrolling = false;
			mScroll = 0;
            isLeftScroll = false;
            return false;
        }

        /**
         * The mark is toggled from the icon's current visibility, and the tag is kept in step: the
         * Group while shown, null while hidden.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            View imageView = mView.findViewById(R.id.groupSelectedIcon);
            if(imageView.getVisibility() == View.GONE)
            {
                imageView.setVisibility(View.VISIBLE);
                mView.setTag(mGroup);
            }
            else
            {
                imageView.setVisibility(View.GONE);
                mView.setTag(null);
            }

            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * The detector's distanceX is the previous x minus the current x, so it is positive when
         * the finger moves left.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            onScroll(distanceX);
            return false;
        }

		private void onScroll(float distanceX){
            bIsScrolling = true;
			int lastScroll = mScroll;
			// The compound assignment truncates the float sum to int.
			mScroll += distanceX;
            FmtLog.debug("mScroll = "+mScroll+", distanceX = "+distanceX);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan.getLayoutParams();
            FmtLog.debug("start lp.leftMargin = " + lp.leftMargin + ",lp.rightMargin = " + lp.rightMargin + ",width="+lp.width);
            FrameLayout.LayoutParams lpRight = (FrameLayout.LayoutParams) mHandler.oppBtnSpan.getLayoutParams();
            FmtLog.debug("start lpRight.leftMargin = " + lpRight.leftMargin + ",lpRight.rightMargin = " + lpRight.rightMargin + ",width="+lpRight.width);
            // The narrowest allowed name width: screen width minus the button area.
            int minNameWidth = dm.widthPixels - lpRight.width;
            // Direction is judged from the running total, not this event. Moving further once the
            // strip is at that limit changes nothing.
            if(mScroll>0) {
                isLeftScroll = true;
                if (lp.width <= minNameWidth)
                    return;
            }else if(mScroll<0){
                isLeftScroll = false;
                if (lp.width>= dm.widthPixels)
                    return;
            }else if(mScroll==0){
                return;
            }
            // Only this event's share of the total is applied, so a leftward move shrinks the
            // width by as much as the finger moved. rollLayout clamps the result.
            rollLayout(mHandler, lastScroll - mScroll);
        }
        /**
         * transWidth is how much of the button strip is uncovered, from 0 to the button width.
         * After a left drag, more than half uncovered finishes opening and anything else closes.
         * After a right drag, less than half closes and anything else opens, so at exactly half
         * the two directions differ. Example: buttons 200, uncovered 120, left drag: 120 > 100
         * gives auto(80, -10), eight steps that open the strip fully.
         */
        private void onRelease(){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHandler.groupNameSpan.getLayoutParams();
            int oppBtnWidth = mHandler.oppBtnSpan.getLayoutParams().width;
            int transWidth = dm.widthPixels - lp.width;
            FmtLog.debug("isLeftScroll = " + isLeftScroll + ",scrollWidth=" + transWidth);
            FmtLog.debug("dm.widthPixels = " + dm.widthPixels + ",lp.width=" + lp.width + ",opp.Width=" + oppBtnWidth);
            if(isLeftScroll) {
                if (transWidth > (oppBtnWidth / 2)) {
                    auto(oppBtnWidth - transWidth, -SPEED);
                } else {
                    auto(transWidth, SPEED);
                }
            }else{
                if (transWidth < (oppBtnWidth / 2)) {
                    auto(transWidth, SPEED);
                } else {
                    auto(oppBtnWidth - transWidth, -SPEED);
                }
            }
        }

        /**
         * Starts a new Sliding task with the remaining distance and the signed step size.
         */
        private void auto(Integer distance,Integer velocity){
            new Sliding(mHandler).execute(distance,velocity);
        }

	}

    /**
     * doInBackground only paces the steps. Every layout change happens in onProgressUpdate on the
     * UI thread.
     */
    public class Sliding extends AsyncTask<Integer, Integer, Void> {
        private ViewHandler mHandler;
        public Sliding(ViewHandler mHandler){
            this.mHandler = mHandler;
        }
        @Override
        protected Void doInBackground(Integer... params) {

            int mDistances = params[0];
            int mVelocity = params[1];
            // The step count is distance divided by step size, rounded up. For example, 25 at 10
            // gives 3 steps, and a distance of 0 gives none.
            int times = mDistances / Math.abs(mVelocity);
            if(mDistances%Math.abs(mVelocity) != 0)
                times = times+1;
            for (int i = 0; i < times; i++) {
                // The 1-based step index is sent along with the inputs so onProgressUpdate can
                // work out how much distance is left.
                publishProgress(mDistances,mVelocity,i+1);
                SystemClock.sleep(10);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int mDistances = values[0];
            int mVelocity = values[1];
            int times = values[2];
            // delta is what would remain after this step at full size. While it is positive the
            // step is full; otherwise only the shortfall is moved. Example: distance 25, speed 10
            // gives deltas 15, 5 and -5, so moves of 10, 10 and 5, totalling 25. A negative
            // velocity shrinks (opens) and a positive one grows (closes).
            int temp = Math.abs(mVelocity)*times;
            int delta = mDistances - temp;
            int dX = mVelocity;
            if(mVelocity<0){
                if(delta>0)
                    dX = mVelocity;
                else
                    dX = -(Math.abs(mVelocity)-Math.abs(delta));
            }else{
                if(delta>0)
                    dX = mVelocity;
                else
                    dX = (Math.abs(mVelocity)-Math.abs(delta));
            }
            rollLayout(mHandler,dX);
        }

    }
}
