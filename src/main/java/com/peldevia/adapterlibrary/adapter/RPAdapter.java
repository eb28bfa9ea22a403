/*
 * Feeds a RecyclerView laid out as headers, then data items, then footers, and binds each data
 * item through a PositionItemConverter that also receives the item's index in the data list. View
 * types carry both a kind and an index, so onCreateViewHolder can hand back the exact header or
 * footer view, while data positions inflate the item layout. The header and footer lists are read
 * alike by the counting, typing, binding and span code. On a GridLayoutManager a wrapping span
 * lookup widens headers and footers to the full row, and on a staggered grid the attach callback
 * marks them full span.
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
import com.peldevia.adapterlibrary.api.PositionItemConverter;
import com.peldevia.adapterlibrary.viewholder.RViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RPAdapter<T> extends RecyclerView.Adapter implements HeaderFooterAdapter {

    private Context context;
    private int layoutId;
    private List<? super T> data;
    private PositionItemConverter<? super T> converter;
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    /**
     * These are only kinds: encodeViewType multiplies the header and footer kinds by 1000 and
     * subtracts their index, and data items keep 1 as their type.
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
    public RPAdapter(Context context, List data, int layoutId) {
        this.context = context;
        // Without a layout id, the fallback is a new LinearLayout's id, which is View.NO_ID
        // because nothing has assigned one.
        this.layoutId = layoutId == 0 ? new LinearLayout(context).getId() : layoutId;
        // A null list is replaced by an empty ArrayList; a list that is given is kept by
        // reference, not copied.
        this.data = data == null ? new ArrayList<>() : data;
    }

    /**
     * Constructor without setting data set
     * @param context Context
     */
    public RPAdapter(Context context) {
        this(context, null);
    }

    /**
     * Constructor without setting layoutId
     * @param context Context
     * @param data data
     */
    public RPAdapter(Context context, List data) {
        // Layout 0 routes to the fallback id in the three-argument constructor.
        this(context, data, 0);
    }

    /**
     * @param data Data set
     */
    public RPAdapter<T> withData(List data) {
        // Unlike setData, this does not call notifyDataSetChanged, and it does not replace null
        // the way the constructor does.
        this.data = data;
        return this;
    }

    /**
     * @param layoutId Layout id
     */
    public RPAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * @param converter Data item to view converter
     */
    public RPAdapter<T> setConverter(PositionItemConverter<? super T> converter) {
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
        // Grows the same list object that was handed in, so the caller sees the added items, and
        // then every row is redrawn.
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Headers, data and footers share one position range; with 1 header, 3 items and 2 footers
        // there are 6 positions.
        return data.size() + headers.size() + footers.size();
    }

    /**
     * Add header view
     * @param view Header view
     */
    public RPAdapter<T> addHeaderView(View view) {
        headers.add(view);
        return this;
    }

    /**
     * Add footer view
     * @param view Footer view
     */
    public RPAdapter<T> addFooterView(View view) {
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
        // The converter gets the data index, not the adapter position: with 2 headers, position 3
        // passes item 1 and index 1.
        if (position >= headers.size() && position < headers.size() + data.size())
            converter.convert(holder, (T) data.get(position - headers.size()), position - headers.size());
    }

    public RViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (resolveViewType(viewType)) {
            case TYPE_ITEM:
                return RViewHolder.create(context, parent, layoutId, -1);
            case TYPE_HEADER:
                // Header and footer holders wrap the stored views themselves, which are found
                // again by the index decoded from the view type.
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
        RViewHolder holder = (RViewHolder) h;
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
            // The earlier lookup is captured so that data positions keep their span; it receives
            // adapter positions that include the headers.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer positions span every column, so each sits on its own row.
                    if (position < headers.size())
                        return gridLayoutManager.getSpanCount();
                    if (position >= headers.size() + data.size())
                        return gridLayoutManager.getSpanCount();
                    if (spanSizeLookup != null)
                        return spanSizeLookup.getSpanSize(position);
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
        onHolderAttached((RViewHolder) holder);
    }

    public void onHolderAttached(RViewHolder holder) {
        // Positions outside the data range are headers or footers and get full span on staggered
        // grids; data rows simply pass to the default callback.
        int position = holder.getLayoutPosition();
        if (position >= headers.size() && position < headers.size() + data.size()) {
            super.onViewAttachedToWindow(holder);
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only staggered grid params carry a full-span flag; with other layout managers the
            // view is left untouched here.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header i encodes as -2000 - i, and footer j as -3000 - j, so every
        // header and footer has a distinct type.
        if (position < headers.size())
            return encodeViewType(position, TYPE_HEADER);
        // The footer index counts from the first position after the data: 2 headers and 4 items
        // put footer 1 at position 7.
        if (position >= headers.size() + data.size())
            return encodeViewType(position - headers.size() - data.size(), TYPE_FOOTER);
        return TYPE_ITEM;
    }

    /**
     * Example: the first footer has type -3000, decoded as 0, whatever the current counts.
     * 1000 or more headers would reach the footer range.
     */
    int getSubIndex(int viewType) {
        if (viewType <= -3000)
            return -(viewType - (-3000));
        // Header codes run down from -2000, so the index is the distance below it: -2003 decodes
        // to 3.
        return -(viewType - (-2000));
    }

    int encodeViewType(int index, int viewType) {
        // Example: header 3 gives -2000 - 3 = -2003, and footer 2 gives -3002.
        return viewType * 1000 - index;
    }

    int resolveViewType(int viewType) {
        // Any positive code means a data item; getItemViewType only ever produces 1.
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
        // Position-based ids move with the slot, not with the item, when the data changes.
        return position;
    }
}
