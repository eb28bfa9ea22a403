/*
 * Generic RecyclerView adapter over a list of B: subclasses give a layout id per view type and
 * bind each row in onBindItem. Every row uses one ViewHolder type whose findView caches children
 * by id and whose chained setters set text, colors, images, visibility and click handlers. After
 * each bind, the optional item click and long-click listeners are attached to the whole row with
 * the bound position. removeItem and addItem edit the shared items list and send the matching
 * notifications.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerViewAdapter<B> extends RecyclerView.Adapter {


    public RecyclerViewAdapter(List<B> list, Context context) {
        items = list;
        this.context = context;
    }

    public Context context;

    /**
     * Public and held by reference, so edits made elsewhere need their own notify call;
     * getItemCount treats null as empty.
     */
    public List<B> items;

    public abstract int getItemLayoutId(ViewGroup parent, int viewType);

    public abstract void onBindItem(ViewHolder viewHolder, int position);


    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public RecyclerViewAdapter<B>.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int itemLayoutId = getItemLayoutId(parent, viewType);
        // Passing parent with attachToRoot false applies the RecyclerView's layout params without
        // adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Listeners are set again on every bind so each lambda captures the position of the current
     * bind.
     */
    public void bindViewHolder(final ViewHolder holder, final int position) {
        onBindItem(holder, position);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> dispatchItemClick(holder, position, v));
        }
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> dispatchItemLongClick(holder, position, v));
        }
    }


    private void dispatchItemClick(ViewHolder holder, int position, View v) {
        // Both view arguments are the row: the handler sits on itemView, so v is itemView.
        clickListener.onItemClick(v, holder.itemView, position);
    }

    /**
     * The listener's result goes back to the view; true consumes the long press.
     */
    private boolean dispatchItemLongClick(ViewHolder holder, int position, View v) {
        return longClickListener.onItemLongClick(v, holder.itemView, position);
    }

    /**
     * 移除items中的一项
     *
     * @param position 索引
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinding from position on updates the captured positions of the shifted rows; the count
        // is the new total, e.g. removing index 2 of 6 items passes (2, 5).
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * 移除items中的一项
     *
     * @param data 具体数据
     */
    public void removeItem(B data) {
        // Does nothing when data is absent; equals decides the match, and only the first equal
        // item is removed.
        if (items.contains(data)) {
            removeItem(items.indexOf(data));
        }
    }

    public void addItem(int position, B data) {
        items.add(position, data);
        notifyItemInserted(position);
        // position must be from 0 to the size; e.g. inserting at 1 into 3 items passes (1, 4) so
        // later rows rebind with their new positions.
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> views = new SparseArray<>();
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public ViewHolder setText(int viewId, String value) {
            TextView view = findView(viewId);
            view.setText(value);
            return this;
        }

        public ViewHolder setText(int viewId, int strId) {
            TextView view = findView(viewId);
            view.setText(strId);
            return this;
        }

        public ViewHolder setTextColor(int viewId, int color) {
            TextView view = findView(viewId);
            view.setTextColor(color);
            return this;
        }

        public ViewHolder setTextColorRes(int viewId, int colorId) {
            TextView view = findView(viewId);
            // colorId is a resource id resolved through the context, unlike setTextColor, which
            // takes a color value.
            view.setTextColor(context.getResources().getColor(colorId));
            return this;
        }

        public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
            View view = findView(viewId);
            view.setOnClickListener(listener);
            return this;
        }

        public ViewHolder setImageResource(int viewId, int resId) {
            ImageView view = findView(viewId);
            view.setImageResource(resId);
            return this;
        }

        public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
            ImageView view = findView(viewId);
            view.setImageBitmap(bitmap);
            return this;
        }

        public ViewHolder setVisibility(int viewId, int visibility) {
            View view = findView(viewId);
            view.setVisibility(visibility);
            return this;
        }

        public View getRootView() {
            return rootView;
        }


    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;

    }

    public interface OnItemClickListener {

        void onItemClick(View adapterView, View view, int i);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(View adapterView, View view, int i);
    }
}
