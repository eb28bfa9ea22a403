/*
 * Connects AbstractRecycleViewActivity's view fields and its onclick handler to a view tree, in
 * the ButterKnife pattern. The constructor looks up each id under source, casts the view to the
 * field's type and writes it into the target. Utils' required lookups throw when an id is missing
 * or the type does not match. Six views get a DebouncingOnClickListener that forwards to
 * target.onclick. unbind reverses this only once: it nulls the fields and detaches those
 * listeners, and a second call throws.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.amoycar.R;

public class AbstractRecycleViewActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private AbstractRecycleViewActivity target;

  /**
   * Kept only for the clickable views, so unbind can detach their listeners.
   */
  private View icon1View;
  private View icon3View;
  private View icon2View;
  private View tvConfirmView;
  private View reloadView;
  private View tvMainBtnView;

  @UiThread
  public AbstractRecycleViewActivity_ViewBinding(AbstractRecycleViewActivity target) {
    // Uses the window's decor view as the root, so every id must exist somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractRecycleViewActivity_ViewBinding(final AbstractRecycleViewActivity target,
      View source) {
    this.target = target;

    // Reused for each clickable view: the view is found once, cast into the field, then given the
    // listener.
    View view;
    target.titleHeader = Utils.findRequiredView(source, R.id.title_header, "field 'titleHeader'");
    target.title = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, com.ralrevel.price.R.id.icon1, "field 'icon1' and method 'onclick'");
    target.icon1 = Utils.castView(view, com.ralrevel.price.R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // Debouncing drops further clicks until the current one has been dispatched, so a quick double
    // tap does not run onclick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ralrevel.price.R.id.icon3, "field 'icon3' and method 'onclick'");
    target.icon3 = Utils.castView(view, com.ralrevel.price.R.id.icon3, "field 'icon3'", TextView.class);
    icon3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    // Views with no click handler are found and cast in a single call.
    target.icon4 = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.icon4, "field 'icon4'", TextView.class);
    view = Utils.findRequiredView(source, com.ralrevel.price.R.id.icon2, "field 'icon2' and method 'onclick'");
    target.icon2 = Utils.castView(view, com.ralrevel.price.R.id.icon2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.share = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.share, "field 'share'", ImageButton.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.llCount = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.ll_count, "field 'llCount'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onclick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.messageList = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.message_list, "field 'messageList'", RecyclerView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvMain = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.tv_main, "field 'tvMain'", TextView.class);
    target.noBack = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.no_back, "field 'noBack'", LinearLayout.class);
    target.noCar = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.no_car, "field 'noCar'", RelativeLayout.class);
    target.rlNoRecord = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onclick'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.badNetwork = Utils.findRequiredViewAsType(source, R.id.bad_network, "field 'badNetwork'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.ralrevel.price.R.id.tv_main_btn, "field 'tvMainBtn' and method 'onclick'");
    target.tvMainBtn = Utils.castView(view, com.ralrevel.price.R.id.tv_main_btn, "field 'tvMainBtn'", TextView.class);
    tvMainBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractRecycleViewActivity target = this.target;
    // Guards against a second unbind, which would otherwise reach listener references that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the view tree.
    target.titleHeader = null;
    target.title = null;
    target.icon1 = null;
    target.icon3 = null;
    target.icon4 = null;
    target.icon2 = null;
    target.share = null;
    target.tvCount = null;
    target.llCount = null;
    target.tvConfirm = null;
    target.messageList = null;
    target.swiperefresh = null;
    target.ivIcon = null;
    target.tvMain = null;
    target.noBack = null;
    target.noCar = null;
    target.rlNoRecord = null;
    target.reload = null;
    target.badNetwork = null;
    target.tvMainBtn = null;

    // Each listener holds the target, so it is removed before its view reference is dropped.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon3View.setOnClickListener(null);
    icon3View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    tvMainBtnView.setOnClickListener(null);
    tvMainBtnView = null;
  }
}
