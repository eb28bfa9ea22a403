/*
 * Fills the six view fields of DiffConfigAdapter.TopViewHolder from the header view. These are the
 * year, size, title, price, type and a TagFlowLayout for parameter tags. unbind releases them and
 * can run only once.
 */
package com.ralrevel.price.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class DiffConfigAdapter$TopViewHolder_ViewBinding implements Unbinder {
  private DiffConfigAdapter.TopViewHolder target;

  @UiThread
  public DiffConfigAdapter$TopViewHolder_ViewBinding(DiffConfigAdapter.TopViewHolder target,
      View source) {
    // The holder is kept for unbind, which nulls its fields.
    this.target = target;

    // Most ids come from com.ralrevel.price.R. tv_title and tv_price use com.peldevia.amoycar.R, as
    // in the annotations.
    target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mTvYear'", TextView.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.peldevia.amoycar.R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, com.peldevia.amoycar.R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_lala, "field 'mTvType'", TextView.class);
    // This must be a TagFlowLayout, because the adapter later gives it a TagAdapter.
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flowlayout, "field 'mFlowLayout'", TagFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiffConfigAdapter.TopViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the header views.
    target.mTvYear = null;
    target.mTvSize = null;
    target.mTvTitle = null;
    target.mTvPrice = null;
    target.mTvType = null;
    target.mFlowLayout = null;
  }
}
