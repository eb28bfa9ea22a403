/*
 * Fills the four view fields of DiffConfigAdapter.NormalViewHolder from a row view, by id and
 * expected type. unbind nulls them again, and a second unbind throws.
 */
package com.ralrevel.price.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.amoycar.R;

public class DiffConfigAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private DiffConfigAdapter.NormalViewHolder target;

  @UiThread
  public DiffConfigAdapter$NormalViewHolder_ViewBinding(DiffConfigAdapter.NormalViewHolder target,
      View source) {
    // The holder is kept so that unbind can later clear the same fields.
    this.target = target;

    // The ids must match the @BindView annotations: title and price from com.peldevia.amoycar.R,
    // the rest from com.ralrevel.price.R.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has another type.
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvConfig = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.tv_car_config, "field 'mTvConfig'", TextView.class);
    target.mLlMoreConfig = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.ll_more_config, "field 'mLlMoreConfig'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiffConfigAdapter.NormalViewHolder target = this.target;
    // Calling unbind twice is refused, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvPrice = null;
    target.mTvConfig = null;
    target.mLlMoreConfig = null;
  }
}
