/*
 * Binds a list of items to ListView rows: each getView call obtains a ReusableViewHolder for the
 * row layout and passes it, with the item at that position, to the ItemConverter. The data list is
 * held by reference, not copied. setData and appendData replace or grow that list and then ask the
 * ListView to redraw, while withData swaps it without any redraw. A converter must be set before
 * the first row is drawn, because getView calls it directly.
 */
package com.peldevia.adapterlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldevia.adapterlibrary.api.DataAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.viewholder.ReusableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter<T> extends BaseAdapter implements DataAdapter{
    private Context context;

    private int layoutId;

    private List<? super T> data;

    private ItemConverter<? super T> converter;

    /**
     * Constructor
     * @param context Context
     */
    public ListViewAdapter(Context context) {
        this.context = context;
        // A newly built LinearLayout has no id assigned, so this stores View.NO_ID until
        // setLayoutId supplies a real layout.
        this.layoutId = new LinearLayout(this.context).getId();
        this.data = new ArrayList<T>();
    }

    /**
     * Constructor
     */
    public ListViewAdapter(Context context, List data) {
        this.context = context;
        this.layoutId = new LinearLayout(this.context).getId();
        this.data = data;
    }

    /**
     * Constructor
     */
    public ListViewAdapter(Context context, List data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Constructor
     */
    public ListViewAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = new ArrayList<T>();
    }


    /**
     * Set data
     */
    public ListViewAdapter<T> withData(List data) {
        // Unlike setData, this does not call notifyDataSetChanged, so an attached ListView keeps
        // showing the old rows until refresh is called.
        this.data = data;
        return this;
    }

    /**
     * Set layout
     */
    public ListViewAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Set converter
     */
    public ListViewAdapter<T> setConverter(ItemConverter<? super T> converter) {
        this.converter = converter;
        return this;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public List getData() {
        return data;
    }

    @Override
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void appendData(List list) {
        // Adds into the held list itself, so a list that the caller passed in earlier grows as
        // well.
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return (T) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReusableViewHolder holder = obtainHolder(position, view, parent);
        converter.convert(holder, getItem(position));
        return holder.getItemView();
    }

    public ReusableViewHolder obtainHolder(int position, View view, ViewGroup parent) {
        return ReusableViewHolder.obtain(context, view, parent, layoutId, position);
    }

    public void refreshItem(ListView listView, int pos) {
        //第一个可见的位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        //最后一个可见的位置
        int lastVisiblePosition = listView.getLastVisiblePosition();
        //在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        if (pos-firstVisiblePosition >= 0 && pos-firstVisiblePosition <= lastVisiblePosition - firstVisiblePosition) {
            /** getChildAt只对当前可见的Item进行操作 */
            View view = listView.getChildAt(pos - firstVisiblePosition);
            // getView rebinds pos into the child view already on screen, so one row is updated
            // without notifying the whole list. Example: with first visible 10 and last visible
            // 15, pos 12 uses child index 2, and pos 17 is skipped.
            getView(pos, view, listView);
        }
    }

    public BaseAdapter asBaseAdapter() {
        return this;
    }

    @Override
    public Object asAdapter() {
        return asBaseAdapter();
    }

}
