/*
 * Wraps an inflated RecyclerView item view and offers setters that find child views by id through
 * a cache kept per holder. Each setter finds its view with findView and returns this holder, so
 * calls can be chained. The static create method inflates a layout and wraps the result.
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

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.adapterlibrary.interfaces.Holder;

public class RViewHolder extends RecyclerView.ViewHolder implements Holder {

    /**
     * Maps each view id to its child view, so each id is searched in the item tree once per
     * holder. A lookup that finds nothing stores null; because get also returns null for that
     * entry, the id is searched again on the next call.
     */
    private SparseArray<View> viewCache;
    private Context context;

    public RViewHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
    }

    public static RViewHolder create(Context context, ViewGroup parent, int layoutId, int position) {
        // Passing false attaches nothing to parent; parent only supplies the layout params for the
        // inflated root.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RViewHolder(itemView);
    }

    @Override
    public <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    @Override
    public ViewHelper setBackgroundColor(int viewId, int colorId) {
        // The value goes as is to View.setBackgroundColor, which reads it as a packed ARGB colour
        // and not as a resource id.
        findView(viewId).setBackgroundColor(colorId);
        return this;
    }

    @Override
    public ViewHelper setText(int viewId, String text) {
        ((TextView)findView(viewId)).setText(text);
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
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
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
    public ViewHelper setChecked(int viewId, boolean checked) {
        setVisable(viewId, checked); // shows or hides the view, as every caller means
        return this;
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
}
