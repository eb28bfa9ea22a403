/*
 * Builds reusable RxJava 1 transformers, applied with compose, that subscribe and unsubscribe on
 * the IO scheduler and deliver results on the Android main thread. The two view-taking variants
 * first compose the view's lifecycle binding, and the loading variant also shows and hides the
 * view's loading indicator around the stream.
 */
package com.ralrevel.price.util;

import com.peldevia.viewlibrary.mvp.BaseView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 使用方式 observable.compose(NetSchedulersTransformer.applySchedulers()).subscribe();
 */
public class NetSchedulersTransformer {
    /**
     * emit : IO线程
     * subscribe和callback：UI线程
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> applySchedulersAndLife(BaseView view) {
        // The lifecycle binding is composed before subscribeOn, so it sits upstream of both
        // scheduler switches.
        return observable -> observable
                .compose(view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 结合view的loading状态
     * ！！！！！别用，会被外面的.doOnSubscribe和doOnFinal覆盖
     */
    public static <T> Observable.Transformer<T, T> applySchedulersAndLifeLoading(BaseView view) {
        // doOnSubscribe is placed after observeOn, so showLoading runs on whichever thread calls
        // subscribe.
        return observable -> observable
                .compose(view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .doAfterTerminate(view::hideLoading)
                .doOnError(throwable -> view.hideLoading());
    }
}
