package com.ralrevel.price.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster;
import com.peldevia.viewlibrary.TitleBarView;
import com.ralrevel.price.R;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.DataLoader;

/**
 * Base of the older screens: a status-bar strip and a title bar stand above the layout given to
 * setContentView; a loading dialog and the data loader are at hand.
 */
public abstract class BottomActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    public TitleBarView titleBar;
    public View statusBarView;
    public LinearLayout rootLayout;
    public View badNetworkView;
    public View contentView;
    public LoadingDialog2 progressDialog;
    public DataLoader dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        dataLoader = DataLoader.getInstance(this);
        progressDialog = new LoadingDialog2(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        statusBarView = new View(this);
        rootLayout.addView(statusBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        titleBar = new TitleBarView(this);
        titleBar.setBackgroundResource(R.drawable.titlebar_shape);
        titleBar.showLeftButton();
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 48)));
        // The content comes back whenever the bad-network view is taken away, by its reload or by a screen.
        rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child == badNetworkView && contentView != null) contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The layout goes below the title bar; then the screen sets itself up. */
    @Override
    public void setContentView(int layoutResID) {
        View content = contentView = getLayoutInflater().inflate(layoutResID, rootLayout, false);
        rootLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(rootLayout);
        initView();
        initData();
        refreshData();
    }

    /** Lays the bad-network view over the screen and returns its reload button (reload refreshes). */
    public View showBadNetworkForReload() {
        if (badNetworkView != null) rootLayout.removeView(badNetworkView);
        if (contentView != null) contentView.setVisibility(View.GONE);
        badNetworkView = getLayoutInflater().inflate(R.layout.layout_bad_network, rootLayout, false);
        rootLayout.addView(badNetworkView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View reload = badNetworkView.findViewById(R.id.reload);
        reload.setOnClickListener(v -> {
            rootLayout.removeView(badNetworkView);
            refreshData();
        });
        return reload;
    }

    public void showToast(String msg) {
        ToastUtil2.show(this, msg);
    }

    /** The listener hears when the soft keyboard opens (true) or closes (false). */
    public void registerStatusBar(SoftInputAdjuster.SoftInputListener listener) {
        SoftInputAdjuster.create(this).setListener(listener);
    }

    public void initView() {
    }

    public void initData() {
    }

    public void refreshData() {
    }

    @Override
    public void onClick(View v) {
    }
}
