/*
 * Binds list items to ListView rows in the same way as a plain list adapter, but the converter
 * also receives the row position, and on-screen rows can be hidden. getView obtains a
 * ReusableViewHolder for the layout, forces its item view visible, and then calls the
 * PositionItemConverter with the holder, the item and the position. The data list is kept by
 * reference: setData and appendData redraw the list, withData does not. setConverter must be
 * called before the ListView draws, since getView calls the converter directly.
 */
package com.peldevia.adapterlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldevia.adapterlibrary.api.DataAdapter;
import com.peldevia.adapterlibrary.api.PositionItemConverter;
import com.peldevia.adapterlibrary.viewholder.ReusableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PositionListViewAdapter<T> extends BaseAdapter implements DataAdapter{
    private Context context;

    private int layoutId;

    private List<? super T> data;

    /**
     * Package-private, unlike the other fields, so other classes in this package can read or
     * replace it.
     */
    PositionItemConverter<? super T> converter;

    /**
     * Constructor
     * @param context Context
     */
    public PositionListViewAdapter(Context context) {
        this.context = context;
        // A fresh LinearLayout has no id, so layoutId starts as View.NO_ID here.
        this.layoutId = new LinearLayout(this.context).getId();
        this.data = new ArrayList<T>();
    }

    /**
     * Constructor
     */
    public PositionListViewAdapter(Context context, List data) {
        this.context = context;
        this.layoutId = new LinearLayout(this.context).getId();
        this.data = data;
    }

    /**
     * Constructor
     */
    public PositionListViewAdapter(Context context, List data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Constructor
     */
    public PositionListViewAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = new ArrayList<T>();
    }


    /**
     * Set data
     */
    public PositionListViewAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    /**
     * Set layout
     */
    public PositionListViewAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Set converter
     */
    public PositionListViewAdapter<T> setConverter(PositionItemConverter<? super T> converter) {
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
        // Adds into the held list, so a list passed to a constructor or to setData grows along
        // with it.
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return (T) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReusableViewHolder holder = obtainHolder(position, view, parent);
        // A recycled row may still be GONE from hideItem, so its visibility is restored before the
        // converter runs.
        holder.getItemView().setVisibility(View.VISIBLE);
        converter.convert(holder, getItem(position), position);
        return holder.getItemView();
    }

    private ReusableViewHolder obtainHolder(int position, View view, ViewGroup parent) {
        return ReusableViewHolder.obtain(context, view, parent, layoutId, position);
    }

    /**
     * Hides the row only while it is on screen. getView in this adapter makes each row it
     * binds visible again.
     */
    public void hideItem(ListView listView, int pos) {
        //getChildAt只能获取显示在页面的item的view，getChildAt(0)就是屏幕上看见的第一个view。
        //pos只是要隐藏的view的位置，所以要计算下标，得到view对象，从而隐藏view。

        if (listView == null)
            return;
        //view index就是pos对应的item，的view对象的索引值；
        int viewIndex = pos - listView.getFirstVisiblePosition();
        // Child indexes count only on-screen rows, from 0 for the first visible position up to
        // childCount - 1. Example: with first visible 20, pos 23 gives index 3, and that row is
        // hidden only if at least four children are shown.
        int childCount = listView.getChildCount();

        if (viewIndex < 0 || viewIndex >= childCount)
        {
            //不在可见范围之内的话，这个view不在页面上显示
            return;
        } else {
            View view = listView.getChildAt(viewIndex);
            // The row's tag is read as the ReusableViewHolder bound to it, and the holder's item
            // view is the one that gets hidden.
            ReusableViewHolder holder = (ReusableViewHolder) view.getTag();
            View item = holder.getItemView();
            // GONE removes the row's space as well as its content.
            item.setVisibility(View.GONE);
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
