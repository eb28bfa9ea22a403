/*
 * Binds the activity's three @BindView fields and clears them again. The two-argument constructor
 * looks up each id under source and requires the view to exist with the stated type. The
 * one-argument form searches the window's decor view. unbind nulls the fields and throws
 * IllegalStateException on a second call.
 */
package com.ralrevel.price.modules.price;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.viewlibrary.UselessViewPager;

public class PriceHistoryActivity_ViewBinding implements Unbinder {
  private PriceHistoryActivity target;

  @UiThread
  public PriceHistoryActivity_ViewBinding(PriceHistoryActivity target) {
    // The decor view is the window's root, so ids anywhere in the set content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PriceHistoryActivity_ViewBinding(PriceHistoryActivity target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.viewpager = null;
    target.delete = null;
  }
}
