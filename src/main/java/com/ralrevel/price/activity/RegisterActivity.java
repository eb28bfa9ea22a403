/*
 * Drives a phone-number sign-up screen: the user asks for an SMS or voice verification code, fills
 * in name, company and an optional invite code, then submits. Code requests run on background
 * threads and report back through RegisterHandler on the main thread, which starts
 * CodeCountDownTimer to lock the code button. Submitting checks the fields, picks a province and
 * city from the saved selection, a location lookup or a fallback, signs the parameters and posts
 * them. A successful reply stores the returned ids and calls initTitleBar, and either outcome of
 * that call ends in onRegisterSuccess, which broadcasts events and closes the screen with
 * RESULT_OK.
 */
package com.ralrevel.price.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.kotlin.modules.application.DingjiaApplication;
import com.ralrevel.kotlin.modules.application.PushShareController;
import com.ralrevel.kotlin.modules.im.IMManager2;
import com.ralrevel.kotlin.modules.user.PrivacyConstants;
import com.ralrevel.price.R;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.City;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.event.HomeInfoRefreshEvent;
import com.ralrevel.price.event.LoginEvent;
import com.ralrevel.price.event.RegisterEvent;
import com.ralrevel.price.util.JsonUtil;
import com.ralrevel.price.util.LocationUtil;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.SharedUtil;
import com.ralrevel.price.util.ThreadUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BottomActivity {

    /**
     * Message codes for RegisterHandler; each value must stay distinct from the others, since
     * handleMessage switches on msg.what.
     */
    private static final int MSG_REGISTER_SUCCESS = 1;

    private static final int MSG_CODE_SENT = 3;

    private static final int MSG_CODE_FAILED = 4;

    /**
     * Lock period for the code button: 2 * 60 * 1000 = 120000 ms, ticking once per second in
     * CodeCountDownTimer.
     */
    private static final int COUNTDOWN_MILLIS = 2 * 60 * 1000;

    @BindView(R.id.et_user_name) EditText etUserName;

    @BindView(R.id.et_verifi_code) EditText etVerifiCode;

    @BindView(R.id.bt_register) Button btRegister;

    @BindView(R.id.tv_get_validcode) TextView tvGetValidcode;

    @BindView(R.id.ib_user_name_clear) ImageButton ibUserNameClear;

    @BindView(R.id.ib_code_clear) ImageButton codeClear;

    @BindView(R.id.rl_invite_code) RelativeLayout rlInviteCode;

    @BindView(R.id.et_company_name) EditText etCompanyName;

    @BindView(R.id.et_invite_code) EditText etInviteCode;

    @BindView(R.id.ib_company_clear) ImageButton ibCompanyClear;

    @BindView(R.id.ib_invite_code_clear) ImageButton ibInviteCodeClear;

    @BindView(R.id.ll_voice) LinearLayout llVoice;

    @BindView(R.id.ib_phone_clear) ImageButton ibPhoneClear;

    @BindView(R.id.ib_invite_code_scan) ImageButton ibInviteCodeScan;

    @BindView(R.id.et_phone_num) EditText etPhoneNum;

    @BindView(R.id.tv_voice) TextView tvVoice;

    @BindView(R.id.tv_invite_tip) TextView tvInviteTip;

    @BindView(R.id.fl_invite_tip) FrameLayout flInviteTip;

    /**
     * Request code passed to startActivityForResult in scan() and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SCAN = 0;

    private static final int MSG_USERNAME_FILL = 7;

    /**
     * Shared progress dialog for code requests and registration; it is created in
     * bindInputWatchers and made non-cancelable, so every path that shows it must dismiss it.
     */
    private LoadingDialog2 loadingDialog4;

    private DataLoader dataLoader3;

    /**
     * Built in onCreate on the main thread, so background threads post results here to touch views
     * safely.
     */
    private Handler handler;

    private CodeCountDownTimer countDownTimer;

    private static final int MSG_VOICE_FAILED = 2;

    /**
     * The order matters: ButterKnife.bind must run before bindInputWatchers and before
     * CodeCountDownTimer is built, because both read bound views, and bindInputWatchers also
     * creates the loading dialog that the click handlers use.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        bindInputWatchers();
        titleBar.setTitle("新用户注册");

        titleBar.applyDefaultStyle();
        // The boolean result is discarded here.
        checkFormComplete();

        countDownTimer = new CodeCountDownTimer(this, COUNTDOWN_MILLIS, 1000);
        handler = new RegisterHandler(this);
        dataLoader3 = DataLoader.getInstance(getApplicationContext());

        // Hides the two protocol links while the soft keyboard is up and shows them again when it
        // closes.
        registerStatusBar(keyboardVisible -> this.setProtocolVisible(keyboardVisible));

        // Adds a call icon to the right end of the title bar, 18 by 16 dp, vertically centred with
        // a 15 dp right margin, which opens the call dialog when tapped.
        View view1 = new View(context);
        view1.setBackgroundResource(R.drawable.ic_h5_tel_white);

        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 18F),
                        DensityUtil.dp2px(context, 16F));
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, 0, DensityUtil.dp2px(context, 15F), 0);

        view1.setOnClickListener(this::onCallClicked);

        titleBar.addView(view1, layoutParams1);

        // A phone number passed by the caller prefills the field, with the cursor placed after the
        // last digit.
        String checkedPhone = getIntent().getStringExtra("checkedPhoneNum");
        if (!TextUtils.isEmpty(checkedPhone)) {
            etPhoneNum.setText(checkedPhone);
            etPhoneNum.setSelection(checkedPhone.length());
        }

        //invite code preload, clear on register success.
        if (SharedUtil.getString(context, "invite_code") != null
                && !SharedUtil.getString(context, "invite_code").isEmpty()) {
            etInviteCode.setText(SharedUtil.getString(context, "invite_code"));
        }
    }

    /**
     * Called with the keyboard state from the status-bar callback; both protocol links are always
     * toggled together.
     */
    private void setProtocolVisible(boolean keyboardVisible) {
        if (keyboardVisible) {
            findViewById(R.id.tv_use_protocol).setVisibility(View.GONE);
            findViewById(R.id.tv_user_protocol).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_use_protocol).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_user_protocol).setVisibility(View.VISIBLE);
        }
    }

    private void onCallClicked(View v) {
        UIUtil.showCallDialog(this);
    }

    /**
     * Any pending login action is dropped on every exit; onRegisterSuccess releases it before
     * calling finish, so that action runs first and is then cleared here.
     */
    @Override public void finish() {
        super.finish();
        if (LoginUtils.pendingAction != null) {
            LoginUtils.pendingAction = null;
        }

        // Hides the soft keyboard using the name field's window token, which serves for the whole
        // window.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0);
    }

    /**
     * Fetches display flags for the form; replies whose status is false are filtered out and never
     * reach applyLoginInfo, and errors are only printed.
     */
    @Override public void refreshData() {
        new HttpUtil.Builder("/demo/userService/loginInfo").Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(BaseModel::new)
                .filter(RegisterActivity::extractStatus)
                .map(RegisterActivity::extractData)
                .subscribe(this::applyLoginInfo, Throwable::printStackTrace);
    }

    private static Boolean extractStatus(BaseModel model) {
        return model.status;
    }

    private static String extractData(BaseModel model) {
        return model.data;
    }

    /**
     * Reads two boolean flags from the reply JSON: one shows or hides the invite-code row, the
     * other the hint banner. The hint text is only read and set when the banner is shown.
     */
    private void applyLoginInfo(String data) {
        boolean invite_code = JsonUtil.getBoolean(data, "show_invite_code_input");
        rlInviteCode.setVisibility(invite_code ? View.VISIBLE : View.GONE);

        boolean show_hint = JsonUtil.getBoolean(data, "show_hint");
        flInviteTip.setVisibility(show_hint ? View.VISIBLE : View.GONE);

        if (!show_hint) return;
        String hint = JsonUtil.getString(data, "hint");
        tvInviteTip.setText(hint);
    }

    /**
     * Called only after registration has succeeded; it sends the trimmed phone number to the login
     * endpoint, and both success and error end in onRegisterSuccess.
     */
    void initTitleBar() {
        String userPhone = etPhoneNum.getText().toString().trim();
        new HttpUtil.Builder("pro/v1/home/login").Params("tel", userPhone)
                .Success(this::handleLoginResponse)
                .Error(this::onLoginError)
                .get();
    }

    /**
     * Each id from the reply is stored only when non-empty, so an empty field keeps whatever value
     * was saved before; onRegisterSuccess runs even when the status is false.
     */
    private void handleLoginResponse(String s) {
        BaseModel model = new BaseModel(s);
        if (model.status) {
            String userId = JsonUtil.getString(model.data, "user_id");
            if (!userId.isEmpty()) SharedUtil.putString(this, "userid", userId);

            String zhugeId = JsonUtil.getString(model.data, "zhuge_id");
            if (!zhugeId.isEmpty()) SharedUtil.putString(this, "zhuge_id", zhugeId);

            String uuid = JsonUtil.getString(model.data, "uuid");
            if (!uuid.isEmpty()) SharedUtil.putString(this, "uuid_key", uuid);
        }

        onRegisterSuccess();
    }

    /**
     * A failed call still counts as a completed sign-up, because registration already succeeded
     * before this request.
     */
    private void onLoginError(Object[] objects) {
        onRegisterSuccess();
    }

    /**
     * Shows a toast, records the phone number as the current user name, posts one plain LoginEvent
     * and two sticky events so that subscribers registered later still receive them, and runs any
     * pending login action.
     */
    private void onRegisterSuccess() {
        UIUtil.toastShort(context, "注册成功!");
        LoginUtils.username = etPhoneNum.getText().toString().trim();

        EventBus.getDefault().post(new LoginEvent());
        EventBus.getDefault().postSticky(new HomeInfoRefreshEvent());
        EventBus.getDefault().postSticky(new RegisterEvent());

        if (LoginUtils.pendingAction != null) {
            LoginUtils.pendingAction.release();
        }

        String invite = etInviteCode.getText().toString().trim();
        // Clears the stored invite code and open time, so neither is prefilled or signed on a
        // later sign-up.
        SharedUtil.putString(context, "invite_code", "");
        SharedUtil.putString(context, "open_time", "");

        // Turns on push and starts an IM login, if needed, before the screen closes, so both run
        // even after the activity is gone.
        PushShareController.instance.enablePush();
        IMManager2.INSTANCE.loginIfNeeded(DingjiaApplication.AppCompanion.getInstance());

        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override public void initView() {

    }

    /**
     * Each input gets a watcher that shows its clear button while it holds text, and each clear
     * button empties its own field.
     */
    private void bindInputWatchers() {
        etPhoneNum.addTextChangedListener(new ClearButtonWatcher(etPhoneNum, ibPhoneClear));
        etCompanyName.addTextChangedListener(new ClearButtonWatcher(etCompanyName, ibCompanyClear));
        etUserName.addTextChangedListener(new ClearButtonWatcher(etUserName, ibUserNameClear));
        etVerifiCode.addTextChangedListener(new ClearButtonWatcher(etVerifiCode, codeClear));
        etInviteCode.addTextChangedListener(
                new ClearButtonWatcher(etInviteCode, ibInviteCodeClear));

        ibPhoneClear.setOnClickListener(new ClearTextListener(etPhoneNum));
        ibCompanyClear.setOnClickListener(new ClearTextListener(etCompanyName));
        ibUserNameClear.setOnClickListener(new ClearTextListener(etUserName));
        ibInviteCodeClear.setOnClickListener(new ClearTextListener(etInviteCode));
        codeClear.setOnClickListener(new ClearTextListener(etVerifiCode));

        loadingDialog4 = new LoadingDialog2(this);
        loadingDialog4.setCancelable(false);
    }

    /**
     * Validates the phone first; only then is the dialog shown and the request made on a new
     * thread, whose outcome comes back as MSG_CODE_SENT or MSG_CODE_FAILED through the handler,
     * which also dismisses the dialog.
     */
    @OnClick(R.id.tv_get_validcode) public void onVerifiCodeClicked() {
        final String phone = etPhoneNum.getText().toString().trim();

        if (validatePhone()) {
            //获取验证码
            loadingDialog4.setMessage("请求验证码中");
            loadingDialog4.show();
            new Thread(new Runnable() {
                @Override public void run() {
                    RestResult result = dataLoader3.getRegCode(phone);

                    if (!result.isSuccess()) {
                        handler.obtainMessage(MSG_CODE_FAILED, result.getMessage())
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_CODE_SENT).sendToTarget();
                    }
                }
            }).start();
        }
    }

    /**
     * Uses the same phone checks as validatePhone, but inline; success is announced before the
     * request is made, and only a failure is reported back through the handler.
     */
    @OnClick(R.id.tv_voice) public void onVoiceClicked() {
        final String phone = etPhoneNum.getText().toString().trim();
        if (phone.isEmpty()) {
            UIUtil.toastShort(context, "请输入手机号");
            UIUtil.shake(etPhoneNum);
            return;
        }
        // Only numbers shorter than 11 characters are rejected: a 10-digit entry gives remain 1
        // and fails, while 11 gives 0 and 12 gives -1 and both pass.
        int remain = 11 - phone.length();
        if (remain > 0) {
            UIUtil.toastShort(context, "请输入正确的手机号");
            UIUtil.shake(etPhoneNum);
            return;
        }

        UIUtil.toastShort(this, "发送成功，您将会收到验证码来电....");
        // Calling onFinish directly cancels any running countdown and makes the SMS button
        // clickable again with its retry text.
        countDownTimer.onFinish();
        ThreadUtil.execute(new Runnable() {
            @Override public void run() {
                // The phone text is read again on the worker thread rather than using the value
                // already checked above.
                String phone = etPhoneNum.getText().toString().trim();
                RestResult result = dataLoader3.getRegCodeByVoice(phone);

                if (!result.isSuccess()) {
                    handler.obtainMessage(MSG_VOICE_FAILED, result.getMessage()).sendToTarget();
                }
            }
        });
    }

    /**
     * Opens the QR scanner; its reply arrives in onActivityResult under REQUEST_SCAN.
     */
    @OnClick(R.id.ib_invite_code_scan) public void scan() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, REQUEST_SCAN);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: phone present and at least 11
     * characters, code present and at least 6 characters, name present and accepted by
     * Util.checkNameChese, company present and at least 3 characters. Longer phone numbers and
     * codes pass.
     */
    @OnClick(R.id.bt_register) public void register() {
        final String phone = etPhoneNum.getText().toString().trim();
        final String regCode = etVerifiCode.getText().toString().trim();
        if (phone.isEmpty()) {
            UIUtil.toastShort(context, "请输入手机号");
            UIUtil.shake(etPhoneNum);
            return;
        }
        int remain = 11 - phone.length();
        if (remain > 0) {
            UIUtil.toastShort(context, "请输入正确的手机号");
            UIUtil.shake(etPhoneNum);
            return;
        }
        if (regCode.length() < 1) {
            UIUtil.toastShort(context, "请输入验证码");
            UIUtil.shake(etVerifiCode);
            return;
        }

        if (regCode.length() < 6) {
            UIUtil.toastShort(context, "请输入正确的验证码");
            UIUtil.shake(etVerifiCode);
            return;
        }

        if (etUserName.getText().toString().length() < 1) {
            ToastUtil2.show(this, "请输入姓名");
            return;
        }

        if (!Util.checkNameChese(etUserName.getText().toString())) {
            ToastUtil2.show(this, "姓名暂只支持汉字");
            return;
        }

        if (etCompanyName.getText().toString().length() < 1) {
            ToastUtil2.show(this, "请输入公司名称");
            return;
        }

        if (etCompanyName.getText().toString().length() < 3) {
            ToastUtil2.show(this, "公司名称至少3位");
            return;
        }

        // The dialog is shown before the city is resolved, so every later exit, whether the
        // invite-code error, onRegisterResponse or onRegisterError, must dismiss it.
        loadingDialog4.setMessage("注册中");
        loadingDialog4.show();

        // Without a saved city, a location lookup supplies the province and city ids; if it fails
        // both fall back to "999".
        if (CityHelp.INSTANCE.loadSelectedCity(context) == null) {
            LocationUtil locationUtil = new LocationUtil(getApplicationContext());
            locationUtil.setGetLocListener(new LocationUtil.GetLocListener() {
                @Override public void onLocGet(BDLocation loc, City city) {
                    Map<String, String> params = new HashMap<>();
                    params.put("tel", etPhoneNum.getText().toString().trim());
                    params.put("prov", city.getProv_id() + "");
                    params.put("city", city.getCity_id() + "");
                    params.put("company_name", etCompanyName.getText().toString().trim());
                    params.put("user_name", etUserName.getText().toString().trim());
                    params.put("code", etVerifiCode.getText().toString().trim());

                    // A non-blank invite code is accepted only at exactly 4 characters; for
                    // example "12345" shows a toast, dismisses the dialog and sends nothing.
                    String invite_code = etInviteCode.getText().toString().trim();
                    if (Util.isValid(invite_code)) {
                        if (invite_code.length() != 4) {
                            UIUtil.toastShort(RegisterActivity.this, "请输入4位邀请码");
                            loadingDialog4.dismiss();
                            return;
                        }
                        params.put("invite_code", invite_code);
                    }

                    submitRegister(params);
                }

                @Override public void onLocFail() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tel", etPhoneNum.getText().toString().trim());
                    params.put("prov", "999");
                    params.put("city", "999");
                    params.put("company_name", etCompanyName.getText().toString().trim());
                    params.put("user_name", etUserName.getText().toString().trim());
                    params.put("code", etVerifiCode.getText().toString().trim());

                    String invite_code = etInviteCode.getText().toString().trim();
                    if (Util.isValid(invite_code)) {
                        if (invite_code.length() != 4) {
                            UIUtil.toastShort(RegisterActivity.this, "请输入4位邀请码");
                            loadingDialog4.dismiss();
                            return;
                        }
                        params.put("invite_code", invite_code);
                    }

                    submitRegister(params);
                }
            });
            // The request is sent from the location callbacks, not here, so it waits until a
            // location result or failure arrives.
            locationUtil.start(this);
        } else {
            // The saved city is loaded a second time here rather than reusing the value from the
            // null check.
            City city = CityHelp.INSTANCE.loadSelectedCity(context);

            Map<String, String> params = new HashMap<>();
            params.put("tel", etPhoneNum.getText().toString().trim());
            params.put("prov", city.getProv_id() + "");
            params.put("city", city.getCity_id() + "");
            params.put("company_name", etCompanyName.getText().toString().trim());
            params.put("user_name", etUserName.getText().toString().trim());
            params.put("code", etVerifiCode.getText().toString().trim());

            String invite_code = etInviteCode.getText().toString().trim();
            if (Util.isValid(invite_code)) {
                if (invite_code.length() != 4) {
                    UIUtil.toastShort(RegisterActivity.this, "请输入4位邀请码");
                    loadingDialog4.dismiss();
                    return;
                }
                params.put("invite_code", invite_code);
            }

            submitRegister(params);
        }
    }

    /**
     * Builds the sign from a fixed sequence of field names and values, always starting with tel,
     * device_id, code, user_name and company_name; changing the order, names or values changes the
     * sign.
     */
    private void submitRegister(Map<String, String> params) {
        String device_id = Util.collectDeviceInfo(2, context);
        String sign;
        // When the invite field holds any text, the raw field text, untrimmed, replaces the
        // trimmed invite value put earlier, and the stored open time, or an empty string if none,
        // is added and covered by the sign.
        if (!etInviteCode.getText().toString().isEmpty()) {
            params.put("invite_code",
                    etInviteCode.getText() != null ? etInviteCode.getText().toString() : "");
            params.put("open_time",
                    SharedUtil.getString(context, "open_time") != null ? SharedUtil.getString(
                            context, "open_time") : "");
            sign =
                    Crypt.b(context, "tel" + params.get("tel") + "device_id" + device_id + "code"
                            + params.get("code") + "user_name" + params.get("user_name")
                            + "company_name" + params.get("company_name") + "invite_code"
                            + params.get("invite_code") + "open_time" + params.get("open_time"));
        } else {
            sign = Crypt.b(context,
                    "tel" + params.get("tel") + "device_id" + device_id + "code" + params.get(
                            "code") + "user_name" + params.get("user_name") + "company_name"
                            + params.get("company_name"));
        }
        params.put("sign", sign);

        // The reply is handled on the scheduler from applySchedulers; success and failure both
        // lead to methods that dismiss the loading dialog.
        new HttpUtil.Builder("/pro/v1/home/register").Params(params)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(BaseModel::new)
                .subscribe(model -> onRegisterResponse(params, model), this::onRegisterError);
    }

    /**
     * On success, stores the phone as the username along with the returned user id and uuid, logs
     * a tracking event, then calls initTitleBar, which ends the screen; otherwise shows the server
     * message.
     */
    private void onRegisterResponse(Map<String, String> params, BaseModel model) {
        loadingDialog4.dismiss();
        if (model.trueStatus(context)) {
            String username = etPhoneNum.getText().toString().trim();
            SharedUtil.putString(context, "username", username);
            SharedUtil.putString(this, "userid",
                    JsonUtil.getString(model.data, "user_id"));
            SharedUtil.putString(this, "uuid_key",
                    JsonUtil.getString(model.data, "uuid"));

            new EventTracker(this).put("来源", "注册页注册成功").track("注册成功");
            initTitleBar();

            // A second event is logged only when an invite code was included in the request.
            if (params.get("invite_code") != null) {
                new EventTracker(context).put("来源", "注册页面").track("注册填写邀请码");
            }
        } else {
            showToast(model.msg);
        }
    }

    /**
     * The error is only printed, with no message to the user, and the form stays open so it can be
     * resubmitted.
     */
    private void onRegisterError(Throwable e) {
        loadingDialog4.dismiss();
        e.printStackTrace();
    }

    /**
     * The tv_use_protocol link opens the user-agreement path and tv_user_protocol opens the
     * privacy-policy path, each on the base server in a web view.
     */
    @Override
    @OnClick({ R.id.tv_user_protocol, R.id.tv_use_protocol }) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_protocol:
                startActivity(new Intent(this, SimpleWebViewActivity.class).putExtra("url",
                        DataLoader.BASE_SERVER + PrivacyConstants.Companion.getUserProtocolPath()));
                break;
            case R.id.tv_user_protocol:
                startActivity(new Intent(this, SimpleWebViewActivity.class).putExtra("url",
                        DataLoader.BASE_SERVER
                                + PrivacyConstants.Companion.getPrivacyPolicyPath()));
                break;
        }
    }

    /**
     * Empties the given field on tap; the field's ClearButtonWatcher then hides the button.
     */
    private class ClearTextListener implements View.OnClickListener {
        EditText editText;

        ClearTextListener(EditText editText) {
            this.editText = editText;
        }

        @Override public void onClick(View v) {
            editText.setText("");
        }
    }

    /**
     * Returns false and shakes the phone field when the trimmed phone is empty or shorter than 11
     * characters; longer input is accepted.
     */
    private boolean validatePhone() {
        final String phone = etPhoneNum.getText().toString().trim();
        if (phone.isEmpty()) {
            UIUtil.toastShort(context, "请输入手机号");
            UIUtil.shake(etPhoneNum);
            return false;
        }
        int remain = 11 - phone.length();
        if (remain > 0) {
            int length = phone.length();
            UIUtil.toastShort(context, "请输入正确的手机号");
            UIUtil.shake(etPhoneNum);
            return false;
        }
        return true;
    }

    /**
     * Holds the activity through a WeakReference and returns early once it has been collected, so
     * queued messages cannot keep a closed screen alive.
     */
    public static class RegisterHandler extends Handler {

        private WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            if (activity == null) return;

            // Every message dismisses the loading dialog first.
            activity.loadingDialog4.dismiss();
            // Only MSG_CODE_SENT and the two failure codes are posted in this class; the failure
            // messages carry the server text in msg.obj.
            switch (msg.what) {
                case MSG_REGISTER_SUCCESS:
                    new EventTracker(activity).put("来源", "注册页注册成功").track("注册成功");
                    activity.initTitleBar();
                    break;
                case MSG_CODE_FAILED:
                case MSG_VOICE_FAILED:
                    UIUtil.toastShort(activity, (String) msg.obj);
                    break;
                case MSG_CODE_SENT:
                    // Starts the 120-second lock and stops further taps on the code button until
                    // onFinish makes it clickable again.
                    activity.countDownTimer.start();
                    activity.tvGetValidcode.setClickable(false);
                    break;
                case MSG_USERNAME_FILL:
                    String userName = (String) msg.obj;
                    activity.etUserName.setText(userName);
                    // Puts the cursor after the filled name.
                    activity.etUserName.setSelection(userName.length());
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * 验证码倒计时
     */
    private static class CodeCountDownTimer extends CountDownTimer {

        /**
         * The button itself is held directly, while the activity is reached through the reference
         * only when the voice layout is shown.
         */
        private WeakReference<RegisterActivity> activityRef;

        private TextView codeButton;

        public CodeCountDownTimer(RegisterActivity activity, long millisInFuture,
                long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<RegisterActivity>(activity);
            codeButton = activityRef.get().tvGetValidcode;
        }

        /**
         * Also called by hand from onVoiceClicked; cancel() stops any pending ticks, so a running
         * countdown cannot overwrite the reset text.
         */
        @Override public void onFinish() {
            cancel();
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        /**
         * Shows whole seconds left, so 119500 ms displays as 119. At 105 seconds, about 15 seconds
         * after the start, the voice-code layout is revealed; it is never hidden again here.
         */
        @Override public void onTick(long millisUntilFinished) {
            long second = millisUntilFinished / 1000;
            codeButton.setText(second + "秒后再试");
            if (second == 105) {
                activityRef.get().llVoice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The trimmed text is built and then discarded.
     */
    private void readPhoneText() {
        etPhoneNum.getEditableText().toString().trim();
    }

    /**
     * True only when the phone has exactly 11 characters, the code exactly 6, and both company and
     * name are non-blank after trimming.
     */
    private boolean checkFormComplete() {
        final String phone = etPhoneNum.getText().toString().trim();
        final String regCode = etVerifiCode.getText().toString().trim();
        final String company_name = etCompanyName.getText().toString().trim();
        final String userName = etUserName.getText().toString().trim();

        return phone.length() == 11
                && regCode.length() == 6
                && !company_name.isEmpty()
                && !userName.isEmpty();
    }

    /**
     * Keeps each clear button visible only while its field holds text; INVISIBLE rather than GONE
     * keeps the button's space in the layout.
     */
    private class ClearButtonWatcher implements TextWatcher {

        EditText editText;

        ImageButton clearButton;

        public ClearButtonWatcher(EditText editText, ImageButton clearButton) {
            this.editText = editText;
            this.clearButton = clearButton;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The null check lets a watcher run without a clear button.
            if (clearButton != null) {
                if (editText.getEditableText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Runs after every edit of any watched field; the results of both calls are discarded.
         */
        @Override public void afterTextChanged(Editable s) {
            readPhoneText();
            checkFormComplete();
        }
    }

    /**
     * Only a RESULT_OK reply to the scan request is read; the scanner's "result" extra is placed
     * into the invite-code field.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            Bundle budle = data.getExtras();
            String inviteCode = budle.getString("result");
            etInviteCode.setText(inviteCode);
        }
    }
}
