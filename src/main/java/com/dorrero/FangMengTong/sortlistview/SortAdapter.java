/*
 * Shows a list of SortModel rows grouped under letter headers. A section is the first char of a
 * row's sort letters, used as an int. getView asks getPositionForSection for the first row with
 * that char and shows the header only when that row is the current one. The list is held by
 * reference, and updateListView swaps it and redraws. Equal letters must sit together, because
 * only the first row with a given letter gets a header.
 */
package com.dorrero.FangMengTong.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrero.FangMengTong.R;

import java.util.List;

/**
 * List of SortModel rows, already sorted by letter. Each row shows the name in R.id.title, and the
 * first row of a letter section also shows the letter in R.id.catalog. Subclasses fill the rest
 * of the row in postView.
 */
public class SortAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<SortModel> list;
	/**
	 * Row layout. It must contain R.id.catalog and R.id.title, which getView casts to TextView.
	 */
	private int layoutResId;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this(mContext, list, R.layout.sort_list_item);
	}

	public SortAdapter(Context mContext, List<SortModel> list, int layoutResId) {
		this.mContext = mContext;
		this.list = list;
		this.layoutResId = layoutResId;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView. Must run on the UI thread.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows its last position's state, which is why both branches below
		// set the header's visibility.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutResId, null);
		}
		SortModel data = list.get(position);
		TextView tvLetter = (TextView) convertView.findViewById(R.id.catalog);
		// A letter header is drawn only on the first row of its section.
		int section = getSectionForPosition(position);
		// For rows "A","A","B": position 1 has section 'A' = 65, whose first position is 0, so its
		// header is hidden. Position 2 is the first 'B' and shows "B".
		boolean sectionFirst = position == getPositionForSection(section);
		if (sectionFirst) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(data.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(data.getName());
		postView(data, convertView, sectionFirst);
		return convertView;
	}

	/**
	 * Hook for the rest of the row; does nothing by default.
	 */
	protected void postView(SortModel data, View view, boolean sectionFirst) {
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	public int getSectionForPosition(int position) {
		// charAt(0) needs non-empty sort letters.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的char ascii值获取其第一次出现该首字母的位置, or -1 when no row has it.
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan on every call, and getView calls it once for each row drawn.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
