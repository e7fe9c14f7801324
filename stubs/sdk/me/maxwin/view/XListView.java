/*
 * Stand-in for the XListView pull-to-refresh widget: a ListView with a header row (row 0, layout
 * xlistview_header) and a footer row (layout xlistview_footer). Dragging down at the top opens the
 * header; let go past 60dp it refreshes (listener.onRefresh) until stopRefresh. When pull-load is
 * enabled the footer shows, and a click on it or an upward drag at the bottom loads more
 * (listener.onLoadMore) until stopLoadMore.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.R;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final View header;
	private final View headerContent;
	private final TextView headerHint;
	private final View footer;
	private final View footerContent;
	private final TextView footerHint;
	private final int refreshHeight;
	private boolean pullRefresh = true;
	private boolean pullLoad = true;
	private boolean refreshing;
	private boolean loading;
	private boolean loadReady;
	private boolean pulling;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		addHeaderView(header);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footer);
		setHeaderHeight(0);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		((TextView) header.findViewById(R.id.xlistview_header_time)).setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		showHeaderState(R.string.xlistview_header_hint_normal, false);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerHint.setVisibility(View.VISIBLE);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A row that took the down leaves lastY unset until the list takes over the moves.
			if (lastY < 0) {
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int height = headerContent.getLayoutParams().height;
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
				height += (int) (dy / 1.8f);
				setHeaderHeight(height);
				showHeaderState(height > refreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal, false);
				pulling = true;
				return true;
			}
			if (pullLoad && !loading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				loadReady = true;
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				showHeaderState(R.string.xlistview_header_hint_loading, true);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (loadReady) {
				startLoadMore();
			}
			if (pulling) {
				// The list saw no move, so a plain up would click the row under the finger.
				pulling = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The footer takes its own tap; it is not a row of the adapter.
		if (view == footer) {
			if (pullLoad && !loading) {
				startLoadMore();
			}
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	private void startLoadMore() {
		loadReady = false;
		loading = true;
		footerHint.setVisibility(View.GONE);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Sets the header height at once with no easing, unlike the library's XListView, which scrolls
	 * the header back to its new height with a Scroller animation after a drag ends or a refresh
	 * stops.
	 */
	private void setHeaderHeight(int height) {
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	private void showHeaderState(int hint, boolean busy) {
		headerHint.setText(hint);
		header.findViewById(R.id.xlistview_header_arrow).setVisibility(busy ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(busy ? View.VISIBLE : View.GONE);
	}
}
