/*
 * Builds the permission prompt from one inflated layout that is kept for the object's lifetime.
 * The constructor inflates it and fills in the hint text. The fluent setters then wire click
 * listeners, set the message and pick a button arrangement, all acting directly on that view.
 * createDialog wraps the same view in a non-cancelable Dialog, so later setter calls still change
 * what that dialog shows.
 */
package com.branerio.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

class PermissionDialog {
  private Context context;
  private View view;
  private boolean cancelable = false;
  private boolean reservedFlag = false;
  private boolean spareFlag = false;
  /**
   * Null until createDialog runs, and replaced on each later call.
   */
  Dialog dialog;

  public PermissionDialog(Context context) {
    this.context = context;
    LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    // Inflated without a parent, so the view stays detached until createDialog attaches it.
    view = inflater.inflate(R.layout.new_permission_dialog_layout, null);
    TextView textView = view.findViewById(R.id.tv_hint_message);
    // The hint is parsed as HTML so that the font color and strong tags render as a styled phrase
    // inside the sentence.
    textView.setText(Html.fromHtml("请前往手机的<font color='#333333'><strong>“设置-应用信息-权限”</strong></font>中开启权限否则您将无法使用该功能"));
  }

  public PermissionDialog setSureListener(View.OnClickListener onClickListener) {
    TextView tvSure = view.findViewById(R.id.tv_sure);
    tvSure.setOnClickListener(onClickListener);
    return this;
  }

  public PermissionDialog setCloseListener(View.OnClickListener onClickListener) {
    ImageView ivClose = view.findViewById(R.id.iv_close_dialog);
    ivClose.setOnClickListener(onClickListener);
    return this;
  }

  public PermissionDialog setSettingListener(View.OnClickListener onClickListener) {
    TextView tvSetting = view.findViewById(R.id.tv_setting);
    tvSetting.setOnClickListener(onClickListener);
    return this;
  }

  public PermissionDialog setApplyListener(View.OnClickListener onClickListener) {
    TextView tvSetting = view.findViewById(R.id.tv_apply);
    tvSetting.setOnClickListener(onClickListener);
    return this;
  }

  public PermissionDialog setMessage(String message) {
    TextView tvSetting = view.findViewById(R.id.tv_message);
    tvSetting.setText(message);
    return this;
  }

  public PermissionDialog setMessage(Spanned message) {
    TextView tvSetting = view.findViewById(R.id.tv_message);
    tvSetting.setText(message);
    return this;
  }

  /**
   * A SpannableString argument resolves here as the most specific overload. All three overloads
   * only set the text, and the two span types keep their styling.
   */
  public PermissionDialog setMessage(SpannableString message) {
    TextView tvSetting = view.findViewById(R.id.tv_message);
    tvSetting.setText(message);
    return this;
  }

  /**
   * The show methods are alternatives: each one sets the visibility of all three buttons, so the
   * last one called wins.
   */
  public PermissionDialog showApplyOnly() {

    view.findViewById(R.id.tv_apply).setVisibility(View.VISIBLE);
    view.findViewById(R.id.tv_setting).setVisibility(View.GONE);
    view.findViewById(R.id.tv_sure).setVisibility(View.GONE);

    return this;
  }

  public PermissionDialog showSettingAndSure() {
    view.findViewById(R.id.tv_apply).setVisibility(View.GONE);
    TextView tv_setting = view.findViewById(R.id.tv_setting);
    // Here the settings button is outlined with blue text beside the confirm button.
    // showSettingOnly restores the filled background and white text.
    tv_setting.setBackgroundResource(R.drawable.bg_btn_settings_stroke);
    tv_setting.setTextColor(Color.parseColor("#2A8CFF"));
    tv_setting.setVisibility(View.VISIBLE);
    view.findViewById(R.id.tv_sure).setVisibility(View.VISIBLE);

    return this;
  }

  public PermissionDialog showSettingOnly() {
    view.findViewById(R.id.tv_apply).setVisibility(View.GONE);
    TextView tv_setting = view.findViewById(R.id.tv_setting);
    tv_setting.setVisibility(View.VISIBLE);
    tv_setting.setTextColor(0XFFFFFFFF);
    tv_setting.setBackgroundResource(R.drawable.bg_btn_settings);
    view.findViewById(R.id.tv_sure).setVisibility(View.GONE);
    return this;
  }

  public void playShakeAnimation() {
    // Loaded on every call and applied to the message text only, not to the whole dialog.
    Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.qq_permission_shake_anim);
    View v = view.findViewById(R.id.tv_message);
    v.startAnimation(shakeAnim);
  }


  public Dialog createDialog() {
    dialog = new Dialog(context, R.style.qq_permission_dialog_style);
    dialog.setCancelable(cancelable);
    // A view can have only one parent, so it is detached before reuse. Without this, a second
    // createDialog call would fail in setContentView.
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    dialog.setContentView(view);
    return dialog;
  }
}
