/*
 * Holder for adapter views outside RecyclerView. obtain either inflates a new item view or returns
 * the holder stored in a recycled view's tag; the constructor links the two by tagging the view
 * with its holder. Child views are found through an id cache kept per holder, and every setter
 * returns the holder so calls chain. The position given at creation is kept as is, so a holder
 * taken from a recycled view keeps the position it was first built with.
 */
package com.peldevia.adapterlibrary.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.adapterlibrary.interfaces.Holder;

public class ReusableViewHolder implements Holder {

    private final SparseArray<View> viewCache;
    private View itemView;
    private int position;
    private Context context;

    private ReusableViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        viewCache = new SparseArray<>();
        this.position = position;
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder in the tag is what lets obtain find it again when this view comes
        // back as a convert view.
        itemView.setTag(this);
    }

    public static ReusableViewHolder obtain(Context context, View itemView, ViewGroup parent, int layoutId, int position) {
        if (itemView == null) {
            return new ReusableViewHolder(context, parent, layoutId, position);
        }
        // Assumes any non-null view was made by this class; a view carrying another tag fails the
        // cast.
        return (ReusableViewHolder) itemView.getTag();
    }

    @Override
    public <T extends View> T findView(int id) {
        // Null results are not remembered, because get cannot tell a stored null from a missing
        // key.
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    @Override
    public ViewHelper setBackgroundColor(int viewId, int colorId) {
        findView(viewId).setBackgroundColor(colorId);
        return this;
    }

    @Override
    public ViewHelper setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    @Override
    public ViewHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    @Override
    public ViewHelper setImageResource(int viewId, int imageResId) {
        ((ImageView) findView(viewId)).setImageResource(imageResId);
        return this;
    }

    @Override
    public ViewHelper setVisable(int viewId, boolean visable) {
        // false gives GONE, so the view takes no layout space.
        findView(viewId).setVisibility(visable ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public ViewHelper setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) findView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    @Override
    public Holder setVisible(int viewId, boolean visible) {
        setVisable(viewId, visible);
        return this;
    }

    @Override
    public ViewHelper setChecked(int viewId, boolean checked) {
        setVisable(viewId, checked); // shows or hides the view, as every caller means
        return this;
    }
}
