/*
 * An abstract base fragment that mirrors MVPActivity as an MVP view: it drives the inherited
 * loading dialog, shows toasts and hands out Rx lifecycle transformers. Activity events are
 * deferred to the host when the host is an MVPActivity. The context is cached on attach, and view
 * setup goes through the initViews hook. The fragment's coroutine scope is cancelled when its view
 * is destroyed.
 */
package com.ralrevel.price.modules;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.ralrevel.kotlin.util.CoroutineScopesKt;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.fragment.RxBaseFragment;
import com.peldevia.viewlibrary.mvp.BaseView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.subjects.BehaviorSubject;

public abstract class MvpFragment extends RxBaseFragment implements BaseView {
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext stays null until the fragment is attached.
        mContext = context;
    }


    protected void initViews(){}

    public final AppComponent getDelegate(){
      // Passes the fragment itself as the provided view, while Activity and Context still come
      // from the host. getActivity() is null when the fragment is detached, so call this only
      // while attached.
      return new AppComponent(getActivity(),this);
    }

    @Override
    protected void initView() {
        initViews();
    }

    @Override
    public final void showLoading() {
        // Unlike MVPActivity, this keeps whatever message the dialog already has, which after a
        // normal hideLoading is the default text.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public final void showError(String msg) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    @Override
    public final void hideLoading() {
        //恢复默认提示文字
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Resetting the message before dismissing stops a later showLoading from reusing an
            // error text set by showError.
            loadingDialog.setMessage("加载中");
            loadingDialog.dismiss();
        }

    }

    @Override
    public void dismissDialog() {
        // Unlike the activity version, this is not final and goes through hideLoading, so the
        // message is also reset.
        hideLoading();
    }

    @Override
    public final void showMessage(String message) {
        ToastUtil2.show(context, message);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    @CallSuper
    public final <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @CallSuper
    @Override
    public final <T> LifecycleTransformer<T> bindActivityEvent(@NonNull ActivityEvent lifecycleEvent) {
        // When hosted by an MVPActivity, this follows that activity's own binding. Otherwise it
        // falls back to a new subject.
        if (getActivity() instanceof MVPActivity) return ((MVPActivity) getActivity()).bindActivityEvent(lifecycleEvent);
        return RxLifecycle.bindUntilEvent(BehaviorSubject.<ActivityEvent>create(), lifecycleEvent);
    }

    @Override
    public <T> LifecycleTransformer<T> bindFragmentEvent(@NonNull FragmentEvent fragmentEvent) {
        return bindUntilEvent(fragmentEvent);
    }

    @Override
    public void onDestroyView() {
        // Cancels the fragment's coroutine scope when its view is torn down, before the base
        // teardown, not when the fragment itself is destroyed.
        CoroutineScopesKt.cancelFragmentScope(this);
        super.onDestroyView();
    }
}
