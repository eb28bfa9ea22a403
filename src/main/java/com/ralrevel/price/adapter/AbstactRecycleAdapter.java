/*
 * Shows a caller-owned list of T in a RecyclerView, with an optional footer row after the items.
 * When hasFooter is set, getItemCount adds one row and getItemViewType marks the last position as
 * the footer. createHolder and bindHolder then branch on that type. The footer shows a spinning
 * loading icon or an end-of-list message, depending on noMore. Subclasses draw rows in bindItem
 * and handle taps in onItemClick. clearItems and appendItems change the shared list in place and
 * send the matching RecyclerView notifications.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

public abstract class AbstactRecycleAdapter<T> extends RecyclerSwipeAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Only the four-argument constructor can set this, so the footer row is fixed for the
     * adapter's lifetime.
     */
    private boolean hasFooter = false;
    /**
     * Starts true, so a footer shows the end-of-list message until setNoMore(false) is called.
     */
    private boolean noMore = true;
    protected Context context;
    protected int layoutRes;
    protected LayoutInflater inflater;
    /**
     * The caller's list is stored as is, not copied, so clearItems and appendItems change the
     * caller's list as well.
     */
    protected List<T> items;

    /**
     * Builds an adapter without a footer row.
     */
    public AbstactRecycleAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    public AbstactRecycleAdapter(Context context, boolean hasFooter, List<T> items, int layoutRes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.hasFooter = hasFooter;
        this.items = items;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((RViewHolder) holder, position);
    }

    //提供扩展
    public RViewHolder createHolder(ViewGroup parent, int viewType) {
        RViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // Data rows inflate the subclass layout with no parent.
            holder = RViewHolder.create(context, layoutRes);
        } else if (viewType == TYPE_FOOTER) {
            // The layout id 0 is ignored here, because type 1 makes createByType inflate the
            // footer layout instead.
            holder = RViewHolder.createByType(context, 0, 1);
        }
        return holder;
    }

    //提供扩展
    public void bindHolder(final RViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // The footer always comes after the data, so a data row's position is also its
                // index in items.
                bindItem(holder, position, items.get(position));
                // A new listener is set on each bind. It looks up items.get(position) at tap time,
                // using the position captured at bind time.
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(holder.getRootView(), position, items.get(position));
                    }
                });

                break;
            case TYPE_FOOTER:
                if (noMore) {
                    // The animation is cleared before the icon is hidden, so a reused footer does
                    // not keep spinning while it is gone.
                    holder.findView(R.id.iv_loading).clearAnimation();
                    holder.findView(R.id.iv_loading).setVisibility(View.GONE);
                    ((TextView) holder.findView(R.id.tv_footer)).setText("没有更多信息了");
                } else {
                    holder.findView(R.id.iv_loading).setVisibility(View.VISIBLE);
                    // The animation is loaded again on each bind of the footer.
                    Animation hyperspaceJumpAnimati0n = AnimationUtils.loadAnimation(context, R.anim.footer_loading);
                    holder.findView(R.id.iv_loading).startAnimation(hyperspaceJumpAnimati0n);
                    ((TextView) holder.findView(R.id.tv_footer)).setText("拼命获取更多信息中...");
                }
                break;
        }
    }

    public abstract void bindItem(final RViewHolder holder, int position, T item);

    @Override
    public int getItemCount() {
        // For example, 10 items with a footer give 11 rows, and the footer sits at position 10.
        return hasFooter ? items.size() + 1 : items.size();
    }

    /**
     * Counts data rows only, without the footer.
     */
    public int getDataSize() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
        // Because items is shared, this also empties the caller's list.
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    /**
     * Notifies only when the value changes. The row refreshed is the last row; when there is a
     * footer, that row is the footer.
     */
    public void setNoMore(boolean noMore) {
        if (this.noMore != noMore) {
            this.noMore = noMore;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void appendItems(List<T> d) {
        items.addAll(d);
        // This is computed after addAll. For example, 10 items plus 5 new ones gives size 15 and
        // start 10. Rows 10 to 14 are inserted, and the footer moves to 15.
        int startPosition = items.size() - d.size();//判断插入位置
        if (hasFooter) {
            notifyItemRangeInserted(startPosition, d.size());
        } else {
            notifyItemRangeInserted(startPosition, d.size());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items and a footer, only position 10 gets TYPE_FOOTER.
        if (hasFooter && (position == getItemCount() - 1))
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    public abstract void onItemClick(View adapterView, int position, T item);

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row reports the same swipe layout id, whatever its position.
        return R.id.sl_favorite;
    }

    /**
     * Wraps one row view and remembers the children it has already looked up, keyed by id.
     */
    public static class RViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        public View rootView;

        private RViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public static RViewHolder create(Context context, int layoutId) {
            View view = LayoutInflater.from(context).inflate(layoutId, null, false);
            return new RViewHolder(view);
        }

        /**
         * Looks up each id once and returns the stored view on later calls. The cast is unchecked,
         * so a wrong T fails where the caller uses the result.
         */
        public <T extends View> T findView(int viewId) {
            View v = views.get(viewId);
            if (v == null) {
                v = rootView.findViewById(viewId);
                views.put(viewId, v);
            }
            return (T) v;
        }

        /**
         * type uses the adapter's TYPE_ITEM (0) and TYPE_FOOTER (1). Any other value returns null.
         */
        public static RViewHolder createByType(Context context, int layoutId, int type) {
            if (type == TYPE_ITEM) {
                View view = LayoutInflater.from(context).inflate(layoutId, null, false);
                return new RViewHolder(view);
            } else if (type == TYPE_FOOTER) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.list_footer_item, null);
                // The view is inflated without a parent, so the footer's layout params are set
                // here by hand: full width, 35dp high, centred.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UIUtil.dp2pxInt(context, 35.0F));
                layoutParams.gravity = Gravity.CENTER;
                inflate.setLayoutParams(layoutParams);
                return new RViewHolder(inflate);
            }

            return null;
        }


        public View getRootView() {
            return rootView;
        }

    }
}
