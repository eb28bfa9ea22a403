/*
 * Connects DiffConfigActivity's mListView and mSwipeRefresh fields to their views by id and clears
 * them again. Binding from an activity searches its window's decor view, and
 * findRequiredViewAsType fails when a view is missing or of the wrong type. unbind drops the
 * target first, so calling it a second time throws IllegalStateException.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class DiffConfigActivity_ViewBinding implements Unbinder {
  private DiffConfigActivity target;

  @UiThread
  public DiffConfigActivity_ViewBinding(DiffConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiffConfigActivity_ViewBinding(DiffConfigActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiffConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefresh = null;
  }
}
