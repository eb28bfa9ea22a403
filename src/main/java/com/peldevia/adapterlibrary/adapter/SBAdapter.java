package com.peldevia.adapterlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldevia.adapterlibrary.interfaces.Holder;
import com.peldevia.adapterlibrary.interfaces.ItemConverter;
import com.peldevia.adapterlibrary.viewholder.ReusableViewHolder;

import java.util.ArrayList;
import java.util.List;

/** ListView adapter over one row layout; each row is bound by the converter through a {@link Holder}. */
public class SBAdapter<T> extends BaseAdapter {
    private final Context context;
    private int layoutId;
    private List<T> data = new ArrayList<>();
    private ItemConverter<T> converter;

    public SBAdapter(Context context) {
        this.context = context;
    }

    public SBAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public SBAdapter<T> withData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        return this;
    }

    public SBAdapter<T> setConverter(ItemConverter<T> converter) {
        this.converter = converter;
        return this;
    }

    public SBAdapter<T> bindViewData(ItemConverter<T> converter) {
        return setConverter(converter);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        withData(data);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReusableViewHolder holder = ReusableViewHolder.obtain(context, view, parent, layoutId, position);
        if (converter != null) converter.convert(holder, getItem(position));
        return holder.getItemView();
    }
}
