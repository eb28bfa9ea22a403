/*
 * Shows any array of objects as text rows, labelling each with the result of its toString. New
 * rows get a fixed 50dp height, and their width either fills the parent or is a fixed 80dp,
 * depending on the flag given at construction.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;

public class ObjectArrayAdapter extends BaseAdapter {

    private Object[] items;

    /**
     * True makes rows match the parent's width; false gives every row a fixed 80dp width.
     */
    private boolean fixedWidth;

    private Context context;

    public ObjectArrayAdapter(Context context, Object[] items) {
        // Defaults to the fixed 80dp row width.
        this(context, items, false);
    }

    public ObjectArrayAdapter(Context context, Object[] items, boolean fixedWidth) {
        this.context = context;
        this.items = items;
        this.fixedWidth = fixedWidth;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // Layout params are set only on newly inflated views, because inflating with a null
            // parent supplies none; recycled views keep the params they already have.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
            int minHeight = UIUtil.dp2pxInt(context, 50.0F);
            AbsListView.LayoutParams params;
            if (fixedWidth) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, minHeight);
            } else {
                int minWidth = UIUtil.dp2pxInt(context, 80.0F);
                params = new AbsListView.LayoutParams(minWidth, minHeight);
            }
            convertView.setLayoutParams(params);
        }
        textView = (TextView)convertView;
        // The inflated root must be a TextView. A null array element throws here, since toString
        // is called on it directly.
        textView.setText(getItem(position).toString());
        return convertView;
    }


}
