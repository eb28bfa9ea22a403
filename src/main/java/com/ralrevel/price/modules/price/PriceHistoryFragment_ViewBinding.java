/*
 * Butter Knife binding for PriceHistoryFragment: the constructor looks up the refresh layout,
 * header and header line in the inflated view and assigns them to the fragment's fields, and
 * unbind sets those fields back to null.
 */
package com.ralrevel.price.modules.price;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.ralrevel.price.component.ItemLabelLayout;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

public class PriceHistoryFragment_ViewBinding implements Unbinder {
  private PriceHistoryFragment target;

  @UiThread
  public PriceHistoryFragment_ViewBinding(PriceHistoryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mLayout'", RefreshLayout.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.fl_header, "field 'mHeader'", ItemLabelLayout.class);
    target.headerLine = Utils.findRequiredView(source, R.id.header_line, "field 'headerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceHistoryFragment target = this.target;
    // A second call to unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mHeader = null;
    target.headerLine = null;
  }
}
