/*
 * Base for list adapters over a List of T: subclasses name one row layout and fill each row in
 * bindViewAndData. CommonViewHolder inflates that layout once per recycled row and caches its
 * child views by id. getView reuses the holder from convertView's tag, or makes a new one, then
 * passes it the row's item.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied: getList returns it and addList appends to it, so adapter and
     * caller share one list until setList replaces it.
     */
    private List<T> list;
    private int mItemLayoutId;
    protected LayoutInflater mInflater;

    public CommonAdapter(Context context, List<T> list, int itemLayoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemLayoutId = itemLayoutId;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    public List<T> getList() {
        return this.list;
    }

    public void setList(List<T> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, mItemLayoutId);
        bindViewAndData(holder, position, (T) getItem(position));
        return holder.getRootView();
    }

    public abstract void bindViewAndData(CommonViewHolder holder, int position, T item);

    public static class CommonViewHolder {
        private final SparseArray<View> views;
        private View rootView;

        private CommonViewHolder(Context context, int layoutId) {
            this.views = new SparseArray();
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // the holder goes into the view's tag, which get reads when the view returns as
            // convertView.
            this.rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
            this.rootView.setTag(this);
        }

        public static CommonViewHolder get(Context context, View convertView, int layoutId) {
            return convertView == null ? new CommonViewHolder(context, layoutId) : (CommonViewHolder) convertView.getTag();
        }

        /**
         * Runs findViewById once per id and caches the view, so later binds skip the tree search;
         * the cast to T is unchecked.
         */
        public <T extends View> T findView(int viewId) {
            View view = (View) this.views.get(viewId);
            if (view == null) {
                view = this.rootView.findViewById(viewId);
                this.views.put(viewId, view);
            }
            return (T) view;
        }

        public View getRootView() {
            return rootView;
        }

    }
}
