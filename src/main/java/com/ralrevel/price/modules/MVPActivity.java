/*
 * An abstract base activity that is its own MVP view: it drives the inherited loading dialog,
 * shows toasts, supplies Rx lifecycle transformers and builds an AppComponent around itself.
 * Subclasses get a hook that runs before the base class builds the content view. The activity's
 * coroutine scope is cancelled on destroy.
 */
package com.ralrevel.price.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.ralrevel.kotlin.util.CoroutineScopesKt;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.mvp.BaseView;
import com.peldevia.viewlibrary.mvp.RxBaseActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.subjects.BehaviorSubject;

public abstract class MVPActivity extends RxBaseActivity implements BaseView {
    protected Context mContext = this;

    @Override
    public Activity getHostActivity(){
        return this;
    }

    @CallSuper
    @Override
    public View createContentView() {
        // The subclass hook runs first, before super.createContentView builds the view, and
        // overrides must call super to keep that order.
        initViews2();
        return super.createContentView();
    }

    protected void initViews2() {

    }

    public final AppComponent getAppComponent(){
        // Returns a new module on each call through the one-argument constructor, whose BaseView
        // cast succeeds because this class implements BaseView.
        return new AppComponent(this);
    }

    @Override
    public final void showLoading() {
        // Reuses showError with the default loading text, so nothing changes if the dialog is
        // already showing.
        showError("加载中");
    }

    @Override
    public final void showError(String msg) {
        // The dialog is shown only when it is not already visible, so a second call made while it
        // is open keeps the old text.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    @Override
    public final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public final void dismissDialog() {
        dismissLoading();
    }

    @Override
    public final void showMessage(String message) {
        ToastUtil2.show(context, message);
    }

    @Override
    @CallSuper
    public final <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public <T> LifecycleTransformer<T> bindActivityEvent(@NonNull ActivityEvent event) {
        return bindUntilEvent(event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindFragmentEvent(@NonNull FragmentEvent event) {
        // Fragment events are bound through a new subject, not through this activity's own lifecycle.
        return RxLifecycle.bindUntilEvent(BehaviorSubject.<FragmentEvent>create(), event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the activity's coroutine scope before the base teardown runs.
        CoroutineScopesKt.cancelActivityScope(this);
        super.onDestroy();
    }
}
