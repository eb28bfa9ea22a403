/*
 * Base screen that builds its whole view tree in code. A vertical root holds a status-bar spacer
 * (on KitKat and later), a 48dp title bar, and a RelativeLayout. That RelativeLayout holds the
 * subclass's content view and, when needed, a bad-network overlay. onCreate runs a fixed order: it
 * sets window flags, gets the content view from createContentView, attaches everything, creates
 * the keyboard adjuster and loading dialog, binds ButterKnife, then calls initViews followed by
 * initData. It also fixes the font scale, hides the keyboard on pause and back, and manages a
 * single loading dialog.
 */
package com.peldevia.viewlibrary.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.KeyboardUtil;
import com.peldevia.utillibrary.NetworkUtil;
import com.peldevia.utillibrary.ScreenUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.LoadDialog;
import com.peldevia.viewlibrary.R;
import com.peldevia.viewlibrary.TitleBarView;

import java.util.List;

/**
 * 带有标题栏和加载对话框的 Activity 类
 */
public abstract class TitleBarActivity extends AppCompatActivity {


    /**
     * 标题
     */
    public TitleBarView titleBar;
    /* 加载对话框 */
    public LoadDialog loadingDialog;
    /* 内容View */
    //@ページ内容区域
    public View contentView = null;
    /* 无网络开始 */
    public View badNetworkView;
    /**
     * 状态栏
     */
    public View statusBarView;
    /* 判断软键盘是否隐藏和显示 */
    private SoftInputAdjuster softInputAdjuster;
    //@全局的Xml控件加载器
    public LayoutInflater layoutInflater;
    /* 内容区域 */
    public LinearLayout.LayoutParams contentLayoutParams;
    /* 内容区域 */
    public RelativeLayout contentLayout = null;
    /*根布局*/
    public LinearLayout rootLayout = null;

    /**
     * Set to this as the first step of onCreate, so createContentView and initTitleBar can use it.
     */
    public Context context;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        layoutInflater = LayoutInflater.from(this);
        //设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout draws under a transparent status bar, which is why initTitleBar adds a
            // spacer as tall as the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // ADJUST_RESIZE lets the window shrink for the keyboard so SoftInputAdjuster sees the
        // change. The keyboard also starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootLayout = new LinearLayout(this);
        contentLayout = new RelativeLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentView = createContentView();
        if (contentView == null) {
            contentView = new RelativeLayout(this);
        }
        // The title bar and spacer must be added to rootLayout before contentLayout so they sit
        // above it in the vertical order.
        initTitleBar();

        contentView.setBackgroundColor(getResources().getColor(R.color.back));
        // A single MATCH_PARENT params object is shared by contentLayout, contentView and the
        // bad-network overlay.
        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentLayout, contentLayoutParams);
        contentLayout.addView(contentView, contentLayoutParams);
        this.setContentView(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Created after setContentView because the adjuster reads rootLayout as the content
        // frame's first child. Below KitKat it stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            softInputAdjuster = SoftInputAdjuster.create(this);
        }

        // Created before initViews and initData so that they can already show the loading dialog.
        loadingDialog = new LoadDialog(this);
        loadingDialog.setCancelable(true);

        //注入ButterKnife
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        initData();
    }

    //设置软键盘的监听
    public void setSoftInputListener(SoftInputAdjuster.SoftInputListener softInputListener) {
        // Below KitKat there is no adjuster, so the listener is ignored.
        if (softInputAdjuster == null) return;

        softInputAdjuster.setListener(softInputListener);
    }

    protected void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(rootLayout.getWindowToken(), context);
    }

    /**
     * 初始化控件
     */
    @Keep
    public abstract void initViews(Bundle savedInstanceState);

    @Keep
    public abstract void initData();

    public abstract View createContentView();


    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        // titleBar exists only after onCreate, so this and setTitle(int) must not be called
        // earlier.
        titleBar.setTitle(title);
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(int title) {
        titleBar.setTitle(title);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Guarded so it also works before initTitleBar runs. A null title becomes an empty string.
        if (titleBar != null) titleBar.setTitle(title == null ? "" : title.toString());
    }

    private void initTitleBar() {
        titleBar = new TitleBarView(context);
        titleBar.setId(R.id.mTabTitleBarID);
        statusBarView = new View(context);
        statusBarView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlebar_shape));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer is only needed where the status bar is translucent or transparent. It is
            // as tall as the status bar.
            rootLayout.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(context)));
            statusBarView.setFitsSystemWindows(true);
        }
        rootLayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 48.0F)));
        titleBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlebar_shape));

        titleBar.showLeftButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button behaves like the system back key, which also hides the
                // keyboard.
                TitleBarActivity.this.onBackPressed();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showBadNetworkView() {
        dismissLoading();
        // Any older overlay is removed first, so at most one is shown above the content.
        if (badNetworkView != null)
            contentLayout.removeView(badNetworkView);

        badNetworkView = layoutInflater.inflate(R.layout.layout_bad_network, null);
        badNetworkView.setFocusable(true);
        badNetworkView.setFocusableInTouchMode(true);
        // Focusable and clickable so touches on the overlay do not reach the content view under it
        // in the RelativeLayout.
        badNetworkView.setClickable(true);

        contentLayout.addView(badNetworkView, contentLayoutParams);

        View reloadBtn = badNetworkView.findViewById(R.id.reload);
        badNetworkView.setVisibility(View.VISIBLE);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, the overlay stays and a toast is shown. Otherwise the
                // overlay is removed and initData runs again.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    ToastUtil2.show(context, "似乎已断开与互联网连接");
                    return;
                }
                contentLayout.removeView(badNetworkView);
                initData();
            }
        });
    }

    /**
     * Same overlay as showBadNetworkView but without the touch-blocking flags and without a click
     * handler. The reload button is returned for the caller to wire up.
     */
    @SuppressLint("InflateParams")
    public View inflateBadNetworkView() {
        dismissLoading();
        if (badNetworkView != null)
            contentLayout.removeView(badNetworkView);

        badNetworkView = layoutInflater.inflate(R.layout.layout_bad_network, null);
        contentLayout.addView(badNetworkView, contentLayoutParams);


        View reloadBtn = badNetworkView.findViewById(R.id.reload);
        badNetworkView.setVisibility(View.VISIBLE);
        return reloadBtn;
    }

    public void showLoading() {
        // Checked so that a dialog already on screen is not shown a second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 展示提示信息加载中
     *
     * @param msg 提示信息
     */

    public void showLoadingWithMessage(String msg) {

        if (loadingDialog == null)
            return;
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * 取消加载对话框
     */
    public void dismissLoading() {
        // The message goes back to the default text so a later showLoading does not show the last
        // custom message.
        loadingDialog.setMessage("加载中...");
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void onDestroy() {
        if (loadingDialog != null) {
            dismissLoading();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which may already have started finishing the activity.
        // rootLayout still gives a window token at that point.
        KeyboardUtil.hideKeyboard(rootLayout.getWindowToken(), context);
    }

    public final void setContentBackgroundWhite() {
        contentView.setBackgroundColor(Color.WHITE);
    }

    //固定字体缩放比例, 不随系统字体大小变化
    @Override
    public Resources getResources() {
        // Every call forces scaledDensity to density and fontScale to 1, so sp sizes behave like
        // dp. The configuration is only updated when the scale differs from 1.
        Resources resources = super.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics.scaledDensity != metrics.density && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            metrics.scaledDensity = metrics.density;
        }
        Configuration c = resources.getConfiguration();
        if (c.fontScale != 1f) {
            c.fontScale = 1f;
            resources.updateConfiguration(c, metrics);
        }
        return resources;
    }

    public static boolean isTopActivity(Activity activity, String activityName) {
        if (activity == null || TextUtils.isEmpty(activityName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for, and its top activity's fully qualified class name must
        // equal activityName. On recent Android versions, getRunningTasks only reports the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            if (activityName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
