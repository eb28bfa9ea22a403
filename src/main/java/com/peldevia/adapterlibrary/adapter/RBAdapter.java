/*
 * Feeds a RecyclerView whose positions run headers first, then data items, then footers.
 * getItemViewType gives each header and footer its own negative code, and createHolder turns that
 * code back into the stored view. Data positions inflate the item layout and are bound through the
 * ItemConverter with the item at the position minus the header count. The header and footer lists
 * are read alike by the counting, typing, binding and span logic. Grid and staggered layouts are
 * adjusted so that headers and footers fill the whole row.
 */
package com.peldevia.adapterlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peldevia.adapterlibrary.api.HeaderFooterAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.viewholder.RViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RBAdapter<T> extends RecyclerView.Adapter implements HeaderFooterAdapter{

    private Context context;
    private int layoutId;
    private List<? super T> data;
    private ItemConverter<? super T> converter;
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    /**
     * These are kind markers, not final view types: encodeViewType scales header and footer kinds
     * by 1000 and offsets them by index, while every data item uses 1.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FOOTER = -3;
    private static final int TYPE_ITEM = 1;

    /**
     * Constructor
     * @param context Context
     * @param data Data set, can be null
     * @param layoutId Layout id of item view
     */
    public RBAdapter(Context context, List data, int layoutId) {
        this.context = context;
        // 0 means no layout was given; a new LinearLayout has no id, so the fallback is
        // View.NO_ID.
        this.layoutId = layoutId == 0 ? new LinearLayout(context).getId() : layoutId;
        // A null list becomes an empty ArrayList, so getItemCount works from the start; withData
        // and setData do not apply this replacement.
        this.data = data == null ? new ArrayList<>() : data;
    }

    /**
     * Constructor without setting data set
     * @param context Context
     */
    public RBAdapter(Context context) {
        // Delegates with a null list, which the three-argument constructor turns into an empty
        // one, and with layout 0.
        this(context, null);
    }

    /**
     * Constructor without setting layoutId
     * @param context Context
     * @param data data
     */
    public RBAdapter(Context context, List data) {
        this(context, data, 0);
    }

    /**
     * @param data Data set
     */
    public RBAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    /**
     * @param layoutId Layout id
     */
    public RBAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * @param converter Data item to view converter
     */
    public RBAdapter<T> setConverter(ItemConverter<? super T> converter) {
        this.converter = converter;
        return this;
    }

    @Override
    public List<? super T> getData() {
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
        // Adds into the held list itself, so a caller's list passed in earlier grows too, and then
        // every row is redrawn.
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items and 1 footer give 8 positions: 0-1 are headers, 2-6 are
        // items and 7 is the footer.
        return data.size() + headers.size() + footers.size();
    }

    /**
     * Add header view
     * @param view Header view
     */
    public RBAdapter<T> addHeaderView(View view) {
        headers.add(view);
        return this;
    }

    /**
     * Add footer view
     * @param view Footer view
     */
    public RBAdapter<T> addFooterView(View view) {
        footers.add(view);
        return this;
    }

    @Override
    public HeaderFooterAdapter addFooter(View view) {
        return addFooterView(view);
    }

    @Override
    public HeaderFooterAdapter addHeader(View view) {
        return addHeaderView(view);
    }

    public List<View> getHeaders() {
        return headers;
    }

    public List<View> getFooters() {
        return footers;
    }

    public void convertItem(RViewHolder holder, int position) {
        // Only data positions are bound; header and footer holders wrap views the caller has
        // already filled. With 2 headers, position 4 binds data index 2.
        if (position >= headers.size() && position < headers.size() + data.size())
            converter.convert(holder, (T)data.get(position - headers.size()));
    }

    public RViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (resolveViewType(viewType)) {
            case TYPE_ITEM:
                return RViewHolder.create(context, parent, layoutId, -1);
            case TYPE_HEADER:
                // The holder wraps the stored header view itself rather than inflating a new one.
                return new RViewHolder(headers.get(getSubIndex(viewType)));
            case TYPE_FOOTER:
                return new RViewHolder(footers.get(getSubIndex(viewType)));
        }
        return RViewHolder.create(context, parent, layoutId, -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        RViewHolder holder = (RViewHolder)h;
        convertItem(holder, position);
    }

    /**
     * Header and footer views take the whole row of a GridLayoutManager,
     * item positions keep the span size of the lookup set before attaching
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup present before attaching is kept and consulted for data positions, and it
            // receives the raw adapter position with the header count included.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < headers.size())
                        return gridLayoutManager.getSpanCount();
                    if (position >= headers.size() + data.size())
                        return gridLayoutManager.getSpanCount();
                    if (spanSizeLookup != null)
                        return spanSizeLookup.getSpanSize(position);
                    // 1 is the span of a single cell, used when no earlier lookup exists.
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        } else {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((RViewHolder)holder);
    }

    public void onHolderAttached(RViewHolder holder) {
        // The layout position decides header or footer versus item, using the same ranges as
        // getItemViewType.
        int position = holder.getLayoutPosition();
        if (position >= headers.size() && position < headers.size() + data.size()) {
            super.onViewAttachedToWindow(holder);
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // StaggeredGridLayoutManager has no span lookup, so headers and footers stretch across
            // all columns through full-span layout params instead.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * Each header and footer gets its own view type so its stored view can be found again. Header
     * i encodes as -2000 - i, and footer j as -3000 - j.
     */
    @Override
    public int getItemViewType(int position) {
        // A header's index is the position itself; a footer's index counts from the position just
        // past the last item. Example: 2 headers and 5 items put footer 0 at position 7, with type
        // -3000.
        if (position < headers.size())
            return encodeViewType(position, TYPE_HEADER);
        if (position >= headers.size() + data.size())
            return encodeViewType(position - headers.size() - data.size(), TYPE_FOOTER);
        return TYPE_ITEM;
    }

    /**
     * Reverses encodeViewType. Example: the first footer has type -3000, decoded as 0, whatever
     * the current counts. Header codes stay above -3000 only while there are fewer than 1000
     * headers.
     */
    int getSubIndex(int viewType) {
        if (viewType <= -3000)
            return -(viewType -(-3000));
        return -(viewType - (-2000));
    }

    int encodeViewType(int index, int viewType) {
        // Example: header 1 becomes -2 * 1000 - 1 = -2001, and footer 0 becomes -3000.
        return viewType * 1000 - index;
    }

    int resolveViewType(int viewType) {
        // Positive codes are items, codes of -3000 and below are footers, and everything else,
        // including -2000 down to -2999, is a header.
        if (viewType >= 1)
            return TYPE_ITEM;
        if (viewType <= -3000)
            return TYPE_FOOTER;
        return TYPE_HEADER;
    }

    public RecyclerView.Adapter<RViewHolder> asRecyclerAdapter() {
        return this;
    }

    @Override
    public Object asAdapter() {
        return asRecyclerAdapter();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not stay with its item when rows shift.
        return position;
    }
}
