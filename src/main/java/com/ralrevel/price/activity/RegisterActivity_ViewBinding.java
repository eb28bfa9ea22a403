/*
 * Binds the registration screen's views into RegisterActivity's fields and connects six clickable
 * views to the activity's handler methods; unbind undoes all of it. The constructor looks up each
 * id in the source hierarchy and assigns the typed view to the target. For each clickable id it
 * also keeps the raw View in a private field, so unbind can later detach that view's listener.
 * Lookups throw when an id is missing or has the wrong type, so the layout must contain every id
 * listed. unbind may run only once per instance, after construction.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views; unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private RegisterActivity target;

  /**
   * This and the following View fields exist only so unbind can clear the click listeners set in
   * the constructor; the two protocol views have no field on the activity, so these are their only
   * references.
   */
  private View tvGetValidcodeView;

  private View ibInviteCodeScanView;

  private View btRegisterView;

  private View tvVoiceView;

  private View tvUseProtocolView;

  private View tvUserProtocolView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, quoting the description string, if the id
    // is absent or the view is not of the requested class.
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'etPhoneNum'", EditText.class);
    target.ibPhoneClear = Utils.findRequiredViewAsType(source, R.id.ib_phone_clear, "field 'ibPhoneClear'", ImageButton.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.ibUserNameClear = Utils.findRequiredViewAsType(source, R.id.ib_user_name_clear, "field 'ibUserNameClear'", ImageButton.class);
    target.etCompanyName = Utils.findRequiredViewAsType(source, R.id.et_company_name, "field 'etCompanyName'", EditText.class);
    target.ibCompanyClear = Utils.findRequiredViewAsType(source, R.id.ib_company_clear, "field 'ibCompanyClear'", ImageButton.class);
    target.etVerifiCode = Utils.findRequiredViewAsType(source, R.id.et_verifi_code, "field 'etVerifiCode'", EditText.class);
    // Clickable views are first found untyped, so the same View can be cast into the activity
    // field and also stored for listener removal.
    view = Utils.findRequiredView(source, R.id.tv_get_validcode, "field 'tvGetValidcode' and method 'onVerifiCodeClicked'");
    target.tvGetValidcode = Utils.castView(view, R.id.tv_get_validcode, "field 'tvGetValidcode'", TextView.class);
    tvGetValidcodeView = view;
    // The debouncing listener drops any click on a debounced view that arrives before its posted
    // re-enable runs on the main thread, so a fast double tap calls onVerifiCodeClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifiCodeClicked();
      }
    });
    target.etInviteCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etInviteCode'", EditText.class);
    target.ibInviteCodeClear = Utils.findRequiredViewAsType(source, R.id.ib_invite_code_clear, "field 'ibInviteCodeClear'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.ib_invite_code_scan, "field 'ibInviteCodeScan' and method 'scan'");
    target.ibInviteCodeScan = Utils.castView(view, R.id.ib_invite_code_scan, "field 'ibInviteCodeScan'", ImageButton.class);
    ibInviteCodeScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    target.rlInviteCode = Utils.findRequiredViewAsType(source, R.id.rl_invite_code, "field 'rlInviteCode'", RelativeLayout.class);
    target.flInviteTip = Utils.findRequiredViewAsType(source, R.id.fl_invite_tip, "field 'flInviteTip'", FrameLayout.class);
    target.tvInviteTip = Utils.findRequiredViewAsType(source, R.id.tv_invite_tip, "field 'tvInviteTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'btRegister' and method 'register'");
    target.btRegister = Utils.castView(view, R.id.bt_register, "field 'btRegister'", Button.class);
    btRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_voice, "field 'tvVoice' and method 'onVoiceClicked'");
    target.tvVoice = Utils.castView(view, R.id.tv_voice, "field 'tvVoice'", TextView.class);
    tvVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceClicked();
      }
    });
    target.llVoice = Utils.findRequiredViewAsType(source, R.id.ll_voice, "field 'llVoice'", LinearLayout.class);
    target.codeClear = Utils.findRequiredViewAsType(source, R.id.ib_code_clear, "field 'codeClear'", ImageButton.class);
    // The two protocol links are bound only for clicks, and both forward the clicked view p0 to
    // the same onClick, so that method receives the view that was tapped.
    view = Utils.findRequiredView(source, R.id.tv_use_protocol, "method 'onClick'");
    tvUseProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_protocol, "method 'onClick'");
    tvUserProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // The first call clears target, so calling unbind again throws here instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields releases the views, so the activity no longer holds the layout
    // after unbinding.
    target.etPhoneNum = null;
    target.ibPhoneClear = null;
    target.etUserName = null;
    target.ibUserNameClear = null;
    target.etCompanyName = null;
    target.ibCompanyClear = null;
    target.etVerifiCode = null;
    target.tvGetValidcode = null;
    target.etInviteCode = null;
    target.ibInviteCodeClear = null;
    target.ibInviteCodeScan = null;
    target.rlInviteCode = null;
    target.flInviteTip = null;
    target.tvInviteTip = null;
    target.btRegister = null;
    target.tvVoice = null;
    target.llVoice = null;
    target.codeClear = null;

    // Each anonymous listener captured the final target, so removing the listeners breaks the link
    // from view to activity before the stored views are dropped.
    tvGetValidcodeView.setOnClickListener(null);
    tvGetValidcodeView = null;
    ibInviteCodeScanView.setOnClickListener(null);
    ibInviteCodeScanView = null;
    btRegisterView.setOnClickListener(null);
    btRegisterView = null;
    tvVoiceView.setOnClickListener(null);
    tvVoiceView = null;
    tvUseProtocolView.setOnClickListener(null);
    tvUseProtocolView = null;
    tvUserProtocolView.setOnClickListener(null);
    tvUserProtocolView = null;
  }
}
