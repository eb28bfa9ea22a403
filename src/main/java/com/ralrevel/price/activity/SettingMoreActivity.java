/*
 * Runs a settings screen: a message-receiving switch, cache size and cache cleaning, logout, the
 * bound phone number, and links to permission, account cancellation and privacy pages, plus a
 * server switch on test channels. Slow work (measuring and cleaning the cache, logging out) runs
 * on ThreadUtil; the size and logout tasks post a code to handler, which updates the views on the
 * main thread. The logout button, phone row and deregister row appear only while LoginUtils
 * reports a login, and onStart checks the logout button again. The @BindView fields are assigned
 * by SettingMoreActivity_ViewBinding.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.ralrevel.kotlin.help.UserPhoneHelper;
import com.ralrevel.kotlin.modules.job_log.JobLogApi;
import com.ralrevel.kotlin.modules.login.FlashLoginActivity;
import com.ralrevel.kotlin.modules.login.LoginHelper;
import com.ralrevel.kotlin.modules.setting.PermissionActivity;
import com.ralrevel.kotlin.modules.user.AlterPhoneActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.util.ApplicationUtil;
import com.ralrevel.price.util.FileUtil;
import com.ralrevel.price.util.ThreadUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.branerio.qqresult.ResultListener;
import com.branerio.qqresult.ResultStarter;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.utillibrary.SharedUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

public class SettingMoreActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message.what codes that handleMessage dispatches on; LoadCacheSizeTask and LogoutTask send
     * them.
     */
    private static final int MSG_CACHE_SIZE = 1;    //缓存文件夹大小
    private static final int MSG_LOGOUT_DONE = 2;   //登出操作完成
    private ToggleButton messageSwitch;
    private TextView cacheSizeText;
    private TextView logoutButton;
    private DataLoader dataLoader;
    /**
     * These fields are package-private so the binding class in the same package can assign them
     * and set them back to null.
     */
    @BindView(R.id.service)
    TextView service;
    @BindView(R.id.tv_alter_phone)
    TextView tv_alter_phone;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.change_service)
    LinearLayout changeService;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_permission)
    LinearLayout ll_permission;
    @BindView(R.id.ll_privacy_setting)
    LinearLayout llPrivacySetting;
    @BindView(R.id.ll_deregister)
    LinearLayout ll_deregister;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops cache-size and logout results that arrive after the screen has started
            // finishing.
            if (isFinishing()) return;
            switch (msg.what) {
                case MSG_CACHE_SIZE:
                    String cacheSize = (String) msg.obj;
                    // The task's size string gets an "M" suffix; for example "1.25" shows as
                    // "1.25M".
                    cacheSizeText.setText(cacheSize + "M");
                    break;
                case MSG_LOGOUT_DONE:
                    loadingDialog.dismiss();
                    UIUtil.toastShort(SettingMoreActivity.this, "退出成功");
                    // Runs after dataLoader.logout has finished on the worker thread, then the
                    // screen closes.
                    LoginHelper.INSTANCE.logout(SettingMoreActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void initViews(Bundle savedInstanceState) {
        dataLoader = DataLoader.getInstance(this);
        titleBar.setTitle("系统设置");
        messageSwitch = (ToggleButton) findViewById(R.id.tb_message);
        // The switch is set twice, and the second setting, from the stored "isReceiveMessage"
        // value, is the one that stays. That value defaults to "true", and Boolean.valueOf turns
        // any stored string other than "true" (ignoring case) into off.
        if (ApplicationUtil.isReceiveMessage()) {
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }
        logoutButton = (TextView) findViewById(R.id.btn_logout);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_szie);
        cacheSizeText.setOnClickListener(this);
        String result = dataLoader.load(this, "isReceiveMessage", "true");
        boolean isMessageReceive = Boolean.valueOf(result);
        if (isMessageReceive) {
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }

        findViewById(R.id.ll_clean_cache).setOnClickListener(this);

        if (LoginUtils.isLoggedIn(context)) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        logoutButton.setOnClickListener(this);
        //载入缓存文件大小
        ThreadUtil.execute(new LoadCacheSizeTask());
        if (LoginUtils.isLoggedIn(context)) {
            ll_phone.setVisibility(View.VISIBLE);
            // After AlterPhoneActivity returns through ResultStarter, the label is read again from
            // UserPhoneHelper.
            tv_phone.setText("绑定手机 " + UserPhoneHelper.INSTANCE.getUserPhone(context));
            tv_alter_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultStarter.startForResult(context, AlterPhoneActivity.class).launch(new ResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            tv_phone.setText("绑定手机：" + UserPhoneHelper.INSTANCE.getUserPhone(context));
                        }
                    });
                }
            });
        }
        ll_permission.setOnClickListener(this::openPermission);
        ll_deregister.setOnClickListener(this::openCancelAccount);
        if (LoginUtils.isLoggedIn(context)) {
            ll_deregister.setVisibility(View.VISIBLE);
        } else {
            ll_deregister.setVisibility(View.GONE);
        }
    }

    private void openPermission(View view) {
        startActivity(new Intent(context, PermissionActivity.class));
    }

    private void openCancelAccount(View view) {
        // Builds a string from "tel", the username, "device_id" and the device info for code 2.
        // Crypt.b turns it into the sn value appended to the cancellation page URL.
        String sn = Crypt.b(context, "tel"+ LoginUtils.username+
                "device_id"+ Util.collectDeviceInfo(2,this));
        startActivity(new Intent(this, SimpleWebViewActivity.class)
                .putExtra("url",DataLoader.BASE_SERVER+"/h5pages/H5pages/cancelAccountPro?sn="+sn));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void initData() {
        if (LoginUtils.isLoggedIn(context)) {
            llPrivacySetting.setOnClickListener(this::openPrivacySetting);
        }
        // The server switch row appears only for the two test channel ids. If the "is_test" flag
        // is missing, it is written as false; an existing value is written back unchanged. The
        // label shows the current choice.
        String channel = Util.getChannelId(context);
        if ("fortest".equals(channel) || "taoche_fortest".equals(channel)) {
            changeService.setVisibility(View.VISIBLE);
            changeService.setOnClickListener(this::toggleTestServer);
            if (!SharedUtil2.getBoolean(context, "is_test", false)) {
                SharedUtil2.putBoolean(context, "is_test", false);
                service.setText("正式服务器");
            } else {
                SharedUtil2.putBoolean(context, "is_test", true);
                service.setText("测试服务器");
            }
        }
    }

    private void openPrivacySetting(View view) {
        new EventTracker(context)
                .putParam("来源", "个人中心系统设置")
                .track("进入个人中心隐私设置");
        startActivity(
                new Intent(this, SimpleWebViewActivity.class)
                        .putExtra("url", DataLoader.BASE_SERVER + "/h5pages/H5pages/secretSetting")
        );
    }

    private void toggleTestServer(View v) {
        // The local "ua.db" database is deleted before the flag is flipped, every time the server
        // is switched.
        deleteDatabase("ua.db");
        if (SharedUtil2.getBoolean(context, "is_test", false)) {
            SharedUtil2.putBoolean(context, "is_test", false);
            service.setText("正式服务器");
        } else {
            SharedUtil2.putBoolean(context, "is_test", true);
            service.setText("测试服务器");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so coming back after a login or logout
        // elsewhere updates the button.
        if (!LoginUtils.isLoggedIn(context)) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_logout:
                // The dialog stays open until handleMessage receives MSG_LOGOUT_DONE.
                loadingDialog.show();
                ThreadUtil.execute(new LogoutTask());
                break;
            case R.id.ll_clean_cache:
                ThreadUtil.execute(new ClearCacheTask());
                // The label shows zero at once, without waiting for ClearCacheTask to finish.
                cacheSizeText.setText("0.00M");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void openLogin() {
        startActivityForResult(new Intent(this, FlashLoginActivity.class), 1000);
    }

    class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            FileUtil.cleanCacheDir(SettingMoreActivity.this);
        }
    }

    class LoadCacheSizeTask implements Runnable {

        @Override
        public void run() {
            String cacheSize = FileUtil.getCacheDirSize();
            handler.obtainMessage(MSG_CACHE_SIZE, cacheSize).sendToTarget();
        }
    }


    class LogoutTask implements Runnable {

        @Override
        public void run() {
            dataLoader.logout();
            handler.sendEmptyMessage(MSG_LOGOUT_DONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settingmore;
    }

    /**
     * 切换防骚扰
     */
    public void toggleAntiFraud(final String flag) {
        // flag is passed to the API as given. onAntiFraudToggled treats "0" as switching off and
        // any other value as switching on; failures go to handleError.
        JobLogApi.INSTANCE.updateAntiHarassment(flag).subscribe(i -> onAntiFraudToggled(flag, i), this::handleError);
    }

    private void onAntiFraudToggled(String status, BaseModel response) {
        // A reply with status false shows the message from the reply.
        if (!response.status) {
            showToast(response.msg);
        } else {
            String action = status.equals("0") ? "关闭防骚扰" : "开启防骚扰";
            new EventTracker(this).putParam("状态", action).track("防骚扰");
            showToast("操作成功");
        }
    }

    /**
     * Prints the trace and lets HttpUtil show its generic error.
     */
    private void handleError(Throwable e) {
        e.printStackTrace();

        HttpUtil.showError(context);
    }
}
