/*
 * Base fragment that puts a subclass layout and a bad-network layout into one FrameLayout, builds
 * it once and reuses it each time the view is recreated, and runs two one-time loads. onCreateView
 * inflates getLayoutId(), binds it with ButterKnife, runs initView(), then stacks the bad-network
 * view above it; showContent() and showBadNetwork() switch between the two. initData() runs on the
 * first onViewCreated. lazyLoad() runs once both of these hold: the activity is created and the
 * user-visible hint is true. The loading-dialog and toast helpers use the context captured in
 * onCreate.
 */
package com.peldevia.viewlibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.LoadDialog;
import com.peldevia.viewlibrary.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Created by the first onCreateView and returned by every later call, so a recreated view
     * reuses the same view objects and bindings.
     */
    public FrameLayout rootLayout;//父容器

    private ViewGroup contentView;//容器，供子类替换内容

    private View badNetworkView;//无网络界面


    /**
     * Host activity, read in onCreate; null until then, and the toast and dialog helpers depend on
     * it.
     */
    protected Context context;
    protected abstract void initView();

    protected abstract int getLayoutId();

    protected abstract void initData();
    public LoadDialog loadingDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    /**
     * Both visibility helpers need onCreateView to have run; before that contentView and
     * badNetworkView are null.
     */
    protected void showContent() {
        badNetworkView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    protected void showBadNetwork() {
        badNetworkView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootLayout == null) {
            // Inflated with a null parent, so the layout's own root params are not applied; the
            // MATCH_PARENT params below size it instead.
            contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            // Binding comes before initView so fields bound by ButterKnife are ready there.
            ButterKnife.bind(this, contentView);
            rootLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentView, params);
            // Runs once the root holds the content, so getView() finds the layout's views.
            initView();
            badNetworkView = inflater.inflate(R.layout.layout_bad_network, null);
            //重新加载的监听
            badNetworkView.findViewById(R.id.reload).setOnClickListener(view -> onReloadClick(view));
            // Added after the content, so in the FrameLayout it draws on top of the content while
            // visible.
            rootLayout.addView(badNetworkView, params);
            badNetworkView.setVisibility(View.GONE);

        }
        // A reused rootLayout can still be attached to the container of an earlier view, and
        // Android rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) this.rootLayout.getParent();
        if (parent != null) {
            parent.removeView(rootLayout);
        }
        // Replaced on every call and built from the context set in onCreate; showLoading and
        // hideLoading must not run before this line.
        loadingDialog = new LoadDialog(context);
        return rootLayout;
    }

    //点击重新加载的回调
    private void onReloadClick(View view) {
        showContent();


    }

    @Nullable
    @Override
    public View getView() {

        View view = super.getView();
        // Falls back to rootLayout whenever the framework holds no view, which is the case while
        // onCreateView is still running and after onDestroyView.
        return view == null ? this.rootLayout : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewInitialized limits initData to one call per fragment instance; a later view
        // recreation with the reused root skips it.
        if (!this.viewInitialized) {
            initData();
            this.viewInitialized = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getUserVisibleHint() && this.contentView != null && !this.visibleHandled) {
            this.visibleHandled = true;
        }

        // Set before loadIfVisible so this call can start lazyLoad when the hint is already true.
        this.activityCreated = true;
        this.loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first time this arrives while visible with content, the flag is also set. The
        // hint is always passed to super.
        if (isVisibleToUser && this.isVisible() && this.contentView != null && !this.visibleHandled) {
            this.visibleHandled = true;
            super.setUserVisibleHint(isVisibleToUser);
        } else {
            super.setUserVisibleHint(isVisibleToUser);
        }

        // Example: a page whose hint was false during onActivityCreated loads here when the hint
        // turns true; a true hint arriving before onActivityCreated waits for that call instead.
        this.loadIfVisible();
    }


    protected void addContentView(View view) {
        contentView.addView(view);
    }

    private boolean visibleHandled = false;
    private boolean activityCreated = false;
    /**
     * Public so callers can set it back to false, which lets the next visible event call lazyLoad
     * again.
     */
    public boolean dataLoaded = false;
    boolean viewInitialized = false;

    public void lazyLoad() {

    }

    private void loadIfVisible() {
        if (this.getUserVisibleHint() && this.activityCreated && !this.dataLoaded) {
            this.lazyLoad();
            this.dataLoaded = true;
        }

    }


    public void showLoading() {
        // The isShowing check makes repeated calls harmless; loadingDialog must already exist from
        // onCreateView.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @NonNull
    public void showToast(@NonNull String text) {
        ToastUtil2.show(context, text);
    }

    @NonNull
    public void showToastRes(@StringRes int resId) {
        ToastUtil2.show(context, context.getString(resId));
    }

}
