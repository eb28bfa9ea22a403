/*
 * Generated Butter Knife binding for SettingMoreActivity. The constructor looks up each required
 * view by id in source, by default the window's decor view, and assigns it to the matching field
 * of the target. A missing view or one of the wrong type makes the lookup throw. unbind sets every
 * bound field and the stored target to null, and a second call throws IllegalStateException.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class SettingMoreActivity_ViewBinding implements Unbinder {
  private SettingMoreActivity target;

  @UiThread
  public SettingMoreActivity_ViewBinding(SettingMoreActivity target) {
    // Uses the decor view, so views anywhere in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingMoreActivity_ViewBinding(SettingMoreActivity target, View source) {
    this.target = target;

    target.service = Utils.findRequiredViewAsType(source, R.id.service, "field 'service'", TextView.class);
    target.tv_alter_phone = Utils.findRequiredViewAsType(source, R.id.tv_alter_phone, "field 'tv_alter_phone'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.changeService = Utils.findRequiredViewAsType(source, R.id.change_service, "field 'changeService'", LinearLayout.class);
    target.ll_phone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
    target.ll_permission = Utils.findRequiredViewAsType(source, R.id.ll_permission, "field 'll_permission'", LinearLayout.class);
    target.ll_deregister = Utils.findRequiredViewAsType(source, R.id.ll_deregister, "field 'll_deregister'", LinearLayout.class);
    target.llPrivacySetting = Utils.findRequiredViewAsType(source, R.id.ll_privacy_setting, "field 'llPrivacySetting'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingMoreActivity target = this.target;
    // Clearing target first means a second unbind call fails here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.service = null;
    target.tv_alter_phone = null;
    target.tv_phone = null;
    target.changeService = null;
    target.ll_phone = null;
    target.ll_permission = null;
    target.ll_deregister = null;
    target.llPrivacySetting = null;
  }
}
