package com.peldevia.adapterlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldevia.adapterlibrary.interfaces.Holder;
import com.peldevia.adapterlibrary.viewholder.ReusableViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Like {@link SBAdapter}, with the row position handed to the converter. */
public class SPAdapter<T> extends BaseAdapter {
    /** Binds one item at a position to its row. */
    @FunctionalInterface
    public interface Converter<T> {
        void convert(Holder holder, T item, int position);
    }

    private final Context context;
    private int layoutId;
    private List<T> data = new ArrayList<>();
    private Converter<T> converter;

    public SPAdapter(Context context) {
        this.context = context;
    }

    public SPAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public SPAdapter<T> withData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        return this;
    }

    public SPAdapter<T> setConverter(Converter<T> converter) {
        this.converter = converter;
        return this;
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
        if (converter != null) converter.convert(holder, getItem(position), position);
        return holder.getItemView();
    }
}
