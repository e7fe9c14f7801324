/*
 * A list adapter base that reads its rows through a DataSource set after construction. It calls
 * loadData anew in getCount, getItem and getView rather than caching a list, so each call sees
 * whatever the source currently returns. Subclasses map list positions to data indexes, choose a
 * layout per position and fill the view. A negative data index means the row has no data, and the
 * row is then filled with null. setDataSource must be called before the list queries the adapter.
 */
package com.mitenia.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class IDLAdapter extends BaseAdapter {
    public interface DataSource {
        public List<?> loadData(IDLAdapter adapter) ;
    }

    private DataSource dataSource ;
    private Context context ;

    public IDLAdapter(Context context) {
        this.context = context ;
    }

    @Override
    public int getCount() {
        List<?> dataList = dataSource.loadData(this) ;
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size() ;
    }

    @Override
    public Object getItem(int position) {
        List<?> dataList = dataSource.loadData(this);
        // Indexes by the raw list position, not by getDataIndex.
        return dataList == null ? null :dataList.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, without re-inflating. A new one is inflated with no
        // parent, so the root's layout params from the resource are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(getLayoutResId(position), null) ;
        }

        List<?> dataList = dataSource.loadData(this);
        int dataIndex = getDataIndex(position) ;
        // For example, a position mapped to -1 skips the list lookup and passes null data.
        if (dataIndex >= 0) {
            Object data = dataList.get(dataIndex) ;
            refreshConvertViewWithData(position, convertView, data);
        } else {
            refreshConvertViewWithData(position, convertView, null);
        }

        return convertView ;
    }

    /*
     * provide public method
     */

    public Drawable getDrawable(int id) {
        return this.context.getResources().getDrawable(id) ;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource ;
    }

    protected DataSource getDataSource() {
        return this.dataSource ;
    }

    public Context getContext() {
        return context;
    }

    /*
     * abstract method
     */

    // 获取数据在数据集中的位置(索引)
    public abstract int getDataIndex(int position) ;

    // 根据位置(索引)获取使用的布局文件
    public abstract int getLayoutResId(int position) ;

    // 根据位置(在listView中的位置索引)刷新ConvertView视图
    public abstract void refreshConvertViewWithData(int position, View convertView, Object data) ;
}
