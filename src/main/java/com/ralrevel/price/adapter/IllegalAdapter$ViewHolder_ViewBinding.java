/*
 * ButterKnife view binding for IllegalAdapter.ViewHolder: the constructor fills the holder's five
 * TextViews from the row view, and unbind clears them. The ids come from two R classes, matching
 * the @BindView annotations on the holder.
 */
package com.ralrevel.price.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.amoycar.R;

public class IllegalAdapter$ViewHolder_ViewBinding implements Unbinder {

    private IllegalAdapter.ViewHolder holder;

    @UiThread
    public IllegalAdapter$ViewHolder_ViewBinding(IllegalAdapter.ViewHolder target, View source) {
        this.holder = target;

        // findRequiredViewAsType fails with an error naming the field if an id is missing or the
        // view is not a TextView.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.tvScore = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.tv_score, "field 'tvScore'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.tv_time, "field 'tvTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IllegalAdapter.ViewHolder holder = this.holder;
        // A second unbind throws because the first one cleared the holder reference.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.tvContent = null;
        holder.tvPrice = null;
        holder.tvScore = null;
        holder.tvAddress = null;
        holder.tvTime = null;
    }
}
