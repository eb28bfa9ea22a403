/*
 * Extensions on RxJava 1 Observables that run work on the io scheduler, deliver results on the
 * Android main thread, and can tie the stream to a BaseView's lifecycle and loading indicator. The
 * success variants build on these steps: they parse each emitted string into a BaseModel or
 * OpenModel, show the message and drop the item when status is false, and pass on only the data.
 * subscribeError subscribes with a shared error message. awaitData suspends a coroutine until the
 * first item, an error or completion.
 */
@file:JvmName("RxExtKt")

package com.ralrevel.kotlin.util

import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.OpenModel
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// 绑定 view 生命周期，切换线程，结果回到主线程
fun <T> Observable<T>.applySchedulersWithLife(view: BaseView): Observable<T> {
    return this.compose(view.bindLifecycle<T>()).subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

// 切换线程，结果回到主线程
fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

// 在上面的基础上显示、隐藏加载框
fun <T> Observable<T>.applySchedulersLifeLoading(view: BaseView): Observable<T> {
    // doOnSubscribe sits below subscribeOn, so showLoading runs on the thread that subscribes; the
    // indicator is hidden on either completion or error.
    return this.compose(view.bindLifecycle<T>())
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(Action0 { view.showLoading() })
        .doOnCompleted(Action0 { view.hideLoading() })
        .doOnError(Action1<Throwable> {
            view.hideLoading()
        })
}

fun Observable<String>.applySchedulersLifeLoadingSuccess(view: BaseView): Observable<String> {
    return this.compose(view.bindLifecycle<String>())
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(Action0 { view.showLoading() })
        .doOnCompleted(Action0 { view.hideLoading() })
        .doOnError(Action1<Throwable> {
            view.hideLoading()
        }).map(Func1<String, BaseModel> {
            // 解析
            BaseModel(it)
        }).filter(Func1<BaseModel, Boolean> {
            if (it.status) {
                true
            } else {
                // The rejected item is dropped, so onNext never sees it and the stream still
                // completes.
                view.showMessage(it.msg)
                false
            }
        }).map(Func1<BaseModel, String> {
            it.data
        })
}

fun Observable<String>.applyViewLifeSchedulersOpenSuccess(view: BaseView): Observable<String> {

    return applySchedulersLifeLoading(view)
        .map(Func1<String, OpenModel> {
            OpenModel(it)
        }).filter(Func1<OpenModel, Boolean> {
            if (it.status) {
                true
            } else {
                view.showMessage(it.msg)
                false
            }
        }).map(Func1<OpenModel, String> {
            it.data
        })
}


fun <T> Observable<T>.subscribeError(onNext: ((T) -> Unit), view: BaseView): Subscription {
    return subscribe(Action1<T>(onNext), Action1<Throwable> {
        it.printStackTrace()
        // 统一处理异常
        view.showMessage("网络开小差，请检查网络！")
    })
}

// 出错时返回 null
suspend inline fun <T> Observable<T>.awaitData() = suspendCancellableCoroutine<T?> { cont ->
    val subscription = subscribe(Action1<T> { data ->
        if (cont.isActive) cont.resume(data)
    }, Action1<Throwable> {
        // Errors resume with null, so a failure looks the same as an empty stream.
        if (cont.isActive) cont.resume(null)
        it.printStackTrace()
    }, Action0 {
        // After the first item the continuation is no longer active, so later items and this
        // completion change nothing.
        if (cont.isActive) cont.resume(null)
    })
    // Cancelling the waiting coroutine unsubscribes from the source.
    cont.invokeOnCancellation { subscription.unsubscribe() }
}

fun <T> Observable<T>.lifeLoading(view: BaseView): Observable<T> = applySchedulersLifeLoading(view)
