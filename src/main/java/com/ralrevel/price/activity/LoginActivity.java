/*
 * Drives an SMS-code phone login screen: the user enters a phone number, requests a code by text
 * or by voice call, ticks the agreement box and submits number and code to the login endpoint.
 * initViews wires the views through bindViews. The get-code button then posts a signed send-code
 * request and, on success, starts a two-minute CodeCountDownTimer that relabels and locks the
 * button and reveals the voice-code row 15 seconds in. The voice request runs on a worker thread
 * and reports back through MessageHandler. A successful login hands the returned data to
 * LoginHelper, runs any pending action in LoginUtils and closes the screen, while finish() cancels
 * that pending action if the user leaves without being logged in. The timer and the handler reach
 * the activity only through weak references and skip their work once it is gone or finishing.
 */
package com.ralrevel.price.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.kotlin.help.ReportUrls;
import com.ralrevel.kotlin.help.SpanBuilder;
import com.ralrevel.kotlin.help.UrlClickSpan;
import com.ralrevel.kotlin.modules.login.FlashLoginActivity;
import com.ralrevel.kotlin.modules.login.LoginHelper;
import com.ralrevel.kotlin.modules.user.PrivacyConstants;
import com.ralrevel.price.R;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.SoftInputUtil;
import com.ralrevel.price.util.ThreadUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.utillibrary.NetworkUtil;

import java.lang.ref.WeakReference;

public class LoginActivity extends MVPActivity{


    private EditText etPhone;//手机号输入框
    private EditText etCode;//验证码输入框
    private Button btLogin;//登录按钮
    /**
     * Created in initViews on the thread that builds the views; receives the outcome of the
     * voice-code request posted from the worker thread.
     */
    MessageHandler handler;

    /**
     * Constructed with the instance, but bindViews must call bindActivity before it is started or
     * finished, because both callbacks read activityRef without checking it.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(1000 * 60 * 2, 1000);//两分钟倒计时
    private ImageButton clearPhoneNumber;
    private ImageButton clearValidCode;
    /**
     * Combined as FLAG_FOUR + FLAG_ONE = 5 for the send-code "type" parameter and its signature;
     * FLAG_TWO is passed to Util.collectDeviceInfo when building that signature.
     */
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;
    private static final int FLAG_FOUR = 4;
    private CheckBox cbAgree;

    /**
     * Must equal the timer's total length, because onTick derives the voice-row moment from it:
     * 120000 / 1000 - 15 = 105 seconds remaining.
     */
    private static final int COUNTDOWN_MILLIS = 2 * 60 * 1000; // 两分钟的倒计时

    /**
     * Values of Message.what sent to MessageHandler; MSG_ERROR carries the server message string
     * in obj.
     */
    private static final int MSG_ERROR = 3;
    private static final int MSG_SUCCESS = 6;

    /**
     * Voice-code row, made visible by the countdown and never hidden again in this class.
     */
    private View llVoice;


    // ========================倒计时业务逻辑相关变量========================
    private static String lastRequestedPhone;  // 记录最后请求的手机号
    /**
     * Holds the activity weakly so a running countdown does not keep a closed screen alive; each
     * callback returns early when the activity is gone or finishing.
     */
    private static class CodeCountDownTimer extends CountDownTimer {
        private WeakReference<LoginActivity> activityRef;
        
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public void bindActivity(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onFinish() {
            // The voice-code click also calls onFinish directly to end a running countdown early.
            // Without this cancel, later ticks would keep overwriting the "重新获取" label and the
            // saved remaining time.
            cancel();
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Zero marks "no countdown running", which bindViews uses to leave the get-code button
            // clickable.
            activity.resetCountdown(); // 重置剩余时间
            activity.getCodeTextView().setText("重新获取");
            activity.getCodeTextView().setClickable(true);
            // Restores the colours saved in bindViews, undoing the gray applied when the code was
            // requested.
            activity.getCodeTextView().setTextColor(activity.getCodeColors);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Kept on the activity so bindViews can tell whether a countdown is still in progress.
            activity.setRemainingMillis(millisUntilFinished); // 保存剩余时间

            // Integer division drops the fraction; for example, 104999 ms left shows "104秒后再试".
            long seconds = millisUntilFinished / 1000;
            activity.getCodeTextView().setText(seconds + "秒后再试");
            // An equality test, so the row is revealed on the tick whose whole-second count is
            // exactly 105, and it stays visible from then on.
            if(seconds == (COUNTDOWN_MILLIS / 1000 - 15)) { // 2分钟 - 15秒的时候显示语音
                activity.llVoice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Written on every tick and cleared in onFinish; it starts at 0, so a new instance begins with
     * a clickable get-code button.
     */
    private long remainingMillis = 0; // 用于保存剩余时间的变量

    @Override
    public void initData() {

    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        // The base activity's title bar is removed and the status bar recoloured because this
        // screen draws its own header.
        rootLayout.removeView(titleBar);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.back));
        handler = new MessageHandler(this);
        TextView tv_protocol = findViewById(R.id.tv_user_protocol);
        String protocolText = "已阅读并同意以下协议 《隐私政策》《用户协议》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder()
                .append(protocolText);

        // Each agreement title becomes a link built from DataLoader.BASE_SERVER plus a path from
        // PrivacyConstants, shown in #2a8cff; only this builder's result is applied to
        // tv_protocol.
        SpanBuilder spanBuilder = new SpanBuilder()
                .appendText("已阅读并同意以下协议");
        spanBuilder.appendSpans("《隐私政策》", new UrlClickSpan(this,
                DataLoader.BASE_SERVER+ PrivacyConstants.Companion.getPrivacyPolicyPath(),"#2a8cff"));
        spanBuilder.appendSpans("《用户协议》", new UrlClickSpan(this,
                DataLoader.BASE_SERVER+PrivacyConstants.Companion.getUserProtocolPath(),"#2a8cff"));

        spanBuilder.applyTo(tv_protocol);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2a8cff")),
                "已阅读并同意以下协议 ".length(), "已阅读并同意以下协议 ".length() + ("《隐私政策》《用户协议》").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindViews();
        // A caller may prefill the phone field through the "name" extra; an empty or missing extra
        // leaves the field blank.
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            etPhone.setText(name);
        }
        isInputValid();
        findViewById(R.id.close).setOnClickListener(this::onCloseClicked);

        findViewById(R.id.tv_auto).setOnClickListener(this::onAutoLoginClicked);

        findViewById(R.id.ll_agree).setOnClickListener(this::onAgreementToggled);
        TextView tel = findViewById(R.id.tel);
        // Shows the service number taken from ReportUrls beside a fixed prompt.
        tel.setText("拨打咨询电话" + ReportUrls.Companion.getInstance().getTels().getService());
        new EventTracker(context).track("统计", "所有登录入口进入登录页")
                .track("进入登录页");
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * When offline, shows the network error and stays on the screen. Otherwise it opens the
     * one-tap login screen only if the remote switch allows it, and closes this screen in both
     * cases.
     */
    private void onAutoLoginClicked(View view) {
        if (!NetworkUtil.isConnected(this)) {
            HttpUtil.showError(this);
            return;
        }
        if (ReportUrls.Companion.getInstance().getOnOff().isAutologin())
            startActivity(new Intent(LoginActivity.this, FlashLoginActivity.class));
        finish();
    }

    /**
     * Tapping anywhere on the agreement row flips the checkbox, so the row acts as one larger
     * touch target.
     */
    private void onAgreementToggled(View view) {
        boolean checked = cbAgree.isChecked();
        cbAgree.setChecked(!checked);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_content;
    }

    public void bindViews(){
        // bindViews assigns dataLoader before any listener can use it, so the voice request never
        // sees it unset.
        dataLoader = DataLoader.getInstance(this);
        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(new LoginClickListener());
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.addTextChangedListener(new PhoneTextWatcher());
        etCode = (EditText) findViewById(R.id.et_verifi_code);
        etCode.addTextChangedListener(new CodeTextWatcher());
        clearPhoneNumber = (ImageButton) findViewById(R.id.ib_clear);
        cbAgree = findViewById(R.id.cb_agree);
        clearValidCode = (ImageButton) findViewById(R.id.ib_code_clear);

        clearValidCode.setOnClickListener(this::onClearCodeClicked);
        clearPhoneNumber.setOnClickListener(new ClearPhoneListener());

        llVoice = findViewById(R.id.ll_voice);
        // The auto-login link appears only when the caller allows it (default true) and the remote
        // auto-login switch is on.
        boolean hasRight = getIntent().getBooleanExtra("hasRight", true);
        boolean isShowAutoLogin = hasRight && ReportUrls.Companion.getInstance().getOnOff().isAutologin();
        ((TextView) findViewById(R.id.tv_auto)).setVisibility(isShowAutoLogin ? View.VISIBLE : View.GONE);

        // 语音验证码
        findViewById(R.id.tv_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString().trim();
                if(phone.isEmpty()){
                    UIUtil.toastShort(context, "请输入手机号");
                    UIUtil.shake(etPhone);
                    return;
                }
                // 11 - length <= 0 means at least 11 characters with a leading "1": a 10-character
                // number gives 1 and fails, and only the lower bound is checked.
                boolean phoneNumValid = 11 - phone.length() <= 0 && phone.startsWith("1");
                if (!phoneNumValid) {
                    UIUtil.toastShort(context, "请输入正确的手机号");
                    UIUtil.shake(etPhone);
                    return;
                }
                // Ends any text-code countdown at once: onFinish cancels it, clears
                // remainingMillis and re-enables the get-code button.
                countDownTimer.onFinish();
                // getLoginCodeByVoice is called synchronously here, so it runs on a worker thread;
                // the result reaches the UI only through handler messages.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        RestResult restResult = dataLoader.getLoginCodeByVoice(phone);
                        if (!restResult.isSuccess()) {
                            handler.obtainMessage(MSG_ERROR, restResult.getMessage()).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(MSG_SUCCESS);
                        }
                    }
                });
            }
        });
        getCodeView = ((TextView)findViewById(R.id.tv_get_validcode));
        // Saved before GetCodeClickListener grays the button, so the original colours can be
        // restored on a failed request or when the countdown ends.
        getCodeColors = getCodeView.getTextColors();
        getCodeView.setOnClickListener(new GetCodeClickListener());

        // 绑定Activity到Timer
        countDownTimer.bindActivity(this);

        // 根据剩余时间决定获取验证码按钮是否可点击
        if (remainingMillis == 0) {
            getCodeView.setClickable(true);
        } else {
            getCodeView.setClickable(false);
        }

        // Not cancelable, so the user cannot dismiss it while a login is in flight; both login
        // callbacks dismiss it.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(false);
    }

    private void onClearCodeClicked(View view) {
        etCode.setText("");
    }

    /**
     * 判断输入结果是否符合预设
     */
    private boolean isInputValid() {
        // Checks only minimum lengths (11 for the phone, 6 for the code) and, unlike the click
        // handlers, does not test for a leading "1".
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        boolean isPhoneValid = phone.length() >= 11;
        boolean isCodeValid = code.length() >= 6;
        return isPhoneValid && isCodeValid;
    }

    /**
     * 登录
     */
    private void doLogin() {

        // Hides the keyboard before the loading dialog appears over the form.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);

        final String phone = etPhone.getText().toString().trim();
        final String code = etCode.getText().toString().trim();


        loadingDialog.setMessage("登录中");
        loadingDialog.show();
        requestLogin(phone, code);
    }

    private LoadingDialog2 loadingDialog;

    /**
     * Posts the phone as "tel", the code as "params" and the fixed type "2", plus the selected
     * city id.
     */
    private void requestLogin(String phone, String params) {
        String s = "";
        // Stays an empty string when no city has been selected, so the request still carries
        // city_id.
        if(CityHelp.INSTANCE.loadSelectedCity(context) != null) s+= CityHelp.INSTANCE.loadSelectedCity(context).getCity_id();
        new HttpUtil.Builder("pro/v2/home/login")
                .Params("tel", phone)
                .Params("type", "2")
                .Params("params", params)
                .Params("city_id", s)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(this))
                .map(BaseModel::new)
                .subscribe(this::onLoginResponse, this::onLoginError);
    }

    /**
     * The dialog is dismissed first on every outcome; on a false status the server's msg is shown
     * and the screen stays open for another try.
     */
    private void onLoginResponse(BaseModel model) {
        loadingDialog.dismiss();
        if (!model.status) {
            showMessage(model.msg);
            return;
        }
        // Logging in before finish() means the override sees a logged-in user and runs, rather
        // than cancels, the pending action.
        LoginHelper.INSTANCE.login(this, model.data);
        showToast("登录成功");
        new EventTracker(this).track("来源", "验证码登录")
                .track("登录成功");
        if (LoginUtils.pendingAction != null) {
            LoginUtils.pendingAction.execute();
        }
        finish();
    }

    /**
     * Transport or parse failures dismiss the dialog and show the generic network error.
     */
    private void onLoginError(Throwable e) {
        loadingDialog.dismiss();
        HttpUtil.showError(this);
        e.printStackTrace();
    }

    @Override
    public void finish() {
        // Leaving without logging in cancels whatever action was waiting on the login, so it is
        // not left pending.
        if (LoginUtils.pendingAction != null && !LoginUtils.isLoggedIn(this)) {
            LoginUtils.pendingAction.cancel();
        }
        super.finish();
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            SoftInputUtil.closeKeybord(etPhone, LoginActivity.this);
            new EventTracker(context).track("统计", "登录页点击登录")
                    .track("登录页点击登录");

            final String phone = etPhone.getText().toString().trim();
            final String code = etCode.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                UIUtil.toastShort(context, "请输入手机号");
                UIUtil.shake(etPhone);
                return;
            }

            boolean phoneNumValid = 11 - phone.length() <= 0 && phone.startsWith("1");
            if (!phoneNumValid) {
                UIUtil.toastShort(context, "请输入正确的手机号");
                UIUtil.shake(etPhone);
                return;
            }

            // Checks run in order (phone present, phone format, code present, code length,
            // agreement) and stop at the first failure; a 5-character code gets "请输入正确的验证码".
            if (code.length() < 1) {
                UIUtil.toastShort(context, "请输入验证码");
                UIUtil.shake(etCode);
                return;
            } else if (code.length() < 6){
                UIUtil.toastShort(context, "请输入正确的验证码");
                UIUtil.shake(etCode);
                return;
            }

            if (!cbAgree.isChecked()) {
                UIUtil.toastShort(context, "请阅读并勾选协议");
                UIUtil.shake(cbAgree);
                return;
            }

            doLogin();
            new EventTracker(context).track("来源", "点击登录")
                    .track("登录页面");
        }
    }


    /**
     * Validates the phone the same way as the login button, grays the button as feedback and sends
     * the request; the button stays clickable until a successful response locks it.
     */
    private class GetCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            final String phone = etPhone.getText().toString().trim();

            if (phone.isEmpty()) {
                UIUtil.toastShort(context, "请输入手机号");
                UIUtil.shake(etPhone);
                return;
            }

            boolean phoneNumValid = 11 - phone.length() <= 0 && phone.startsWith("1");
            if (!phoneNumValid) {
                UIUtil.toastShort(context, "请输入正确的手机号");
                UIUtil.shake(etPhone);
                return;
            }
            // The gray is undone by a failed response or when the countdown ends; a network error
            // leaves it gray.
            getCodeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_999999));
            requestVerifyCode();
        }
    }

    /**
     * 手机号清除按钮
     */
    private class ClearPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            etPhone.setText("");
        }
    }

    /**
     * 手机号输入框监听器
     */
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's length rather than s, and hides the clear button with INVISIBLE so
            // the layout does not shift.
            if (etPhone.getEditableText().length() > 0)
                clearPhoneNumber.setVisibility(View.VISIBLE);
            else
                clearPhoneNumber.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            isInputValid(); // 调用isInputValid()方法
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    /**
     * 验证码输入框监听器
     */
    private class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the phone field: the clear button shows only while the code field has
            // text.
            if (etCode.getEditableText().length() > 0)
                clearValidCode.setVisibility(View.VISIBLE);
            else
                clearValidCode.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            isInputValid(); // 调用isInputValid()方法
        }
    }

    private DataLoader dataLoader;
    private TextView getCodeView;
    private ColorStateList getCodeColors;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * These three accessors are the timer's only route into the activity's state.
     */
    private TextView getCodeTextView() {
        return getCodeView;
    }
    private void resetCountdown() {
        remainingMillis = 0;
    }
    private void setRemainingMillis(long millis) {
        remainingMillis = millis;
    }



    /**
     * Dismisses the loading dialog on every message, then shows either the server's error text or
     * a confirmation that a call with the code is coming.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public MessageHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            
            activity.loadingDialog.dismiss();
            
            switch (msg.what) {
                case MSG_ERROR:
                    String restResult = (String) msg.obj;
                    UIUtil.toastShort(activity, restResult);
                    break;
                case MSG_SUCCESS:
                    UIUtil.toastShort(activity, "发送成功，您将会收到验证码来电....");
                    break;
            }
        }
    }

    /**
     * Reads the phone again at send time, after the click handler has validated it.
     */
    private void requestVerifyCode() {
        final String phone = etPhone.getText().toString().trim();
        // 获取验证码接口的签名
        String sign = Crypt.b(context, "device_id" + Util.collectDeviceInfo(FLAG_TWO, context) + "receive_tel" + phone + "type" + (FLAG_FOUR + FLAG_ONE));

        // The sign is Crypt.b applied to a concatenation of "device_id", the device info,
        // "receive_tel", the phone, "type" and 5. The same phone and type must be sent as
        // parameters, so changing one means changing both.
        new HttpUtil.Builder("pro/v1/home/send-code")
                .Params("receive_tel",phone)
                .Params("type", FLAG_FOUR + FLAG_ONE + "")
                .Params("sign", sign)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLifeLoading(this))
                .map(BaseModel::new)
                .subscribe(model -> onVerifyCodeResponse(phone, model), this::onVerifyCodeError);
    }

    /**
     * On a false status, the server message is shown and the button colour restored, so the user
     * can retry at once.
     */
    private void onVerifyCodeResponse(String phone, BaseModel model) {
        if (!model.status) {
            // 如果有具体返回就显示
            showToast(model.msg);
            getCodeView.setTextColor(getCodeColors);
            // Stored in a static field, so it is shared by every instance of this screen.
            lastRequestedPhone = phone;
            return;
        }
        // The button is locked before the timer starts; onFinish is the only place that unlocks
        // it.
        getCodeView.setClickable(false);
        countDownTimer.start();
    }

    /**
     * Shows the generic network error; unlike a failed status, it does not restore the button
     * colour.
     */
    private void onVerifyCodeError(Throwable e) {
        HttpUtil.showError(this);
        e.printStackTrace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
    }

}
