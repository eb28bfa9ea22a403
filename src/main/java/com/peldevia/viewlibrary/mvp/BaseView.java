/*
 * Contract through which callers reach a view: RxLifecycle transformers that end streams at
 * fragment or activity events, UI operations marked for the main thread, and the host Activity.
 * The two default methods delegate to getHostActivity(), so implementers supply only the abstract
 * methods.
 */
package com.peldevia.viewlibrary.mvp;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

public interface BaseView {
    <T> LifecycleTransformer<T> bindFragmentEvent(@NonNull FragmentEvent event);

    @UiThread
    void showMessage(String message);

    @UiThread
    void showError(String message);

    @UiThread
    void showLoading();

    @UiThread
    void hideLoading();

    @UiThread
    void dismissDialog();

    @UiThread
    Activity getHostActivity();

    /** getHostActivity() under the names callers use. */
    default Activity activity() {
        return getHostActivity();
    }

    default Activity getActivity2() {
        return getHostActivity();
    }

    /**
     * 绑定生命周期
     */
    <T> LifecycleTransformer<T> bindLifecycle();

    <T> LifecycleTransformer<T> bindActivityEvent(@NonNull ActivityEvent event);
}
