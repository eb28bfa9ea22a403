/*
 * Fills the three view fields of DiffPriceConfigAdapter.NormalViewHolder (title, price and the
 * more-config area) from a row view. It fails if any is missing or of the wrong type. unbind nulls
 * them and can run only once.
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

public class DiffPriceConfigAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private DiffPriceConfigAdapter.NormalViewHolder target;

  @UiThread
  public DiffPriceConfigAdapter$NormalViewHolder_ViewBinding(
      DiffPriceConfigAdapter.NormalViewHolder target, View source) {
    // The holder is kept so that unbind can clear the same fields.
    this.target = target;

    // tv_title and tv_price use com.peldevia.amoycar.R; ll_more_config uses com.ralrevel.price.R,
    // matching the annotations.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mLlMoreConfig = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.ll_more_config, "field 'mLlMoreConfig'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiffPriceConfigAdapter.NormalViewHolder target = this.target;
    // A repeated unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvPrice = null;
    target.mLlMoreConfig = null;
  }
}
