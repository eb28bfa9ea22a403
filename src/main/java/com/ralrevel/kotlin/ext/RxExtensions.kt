package com.ralrevel.kotlin.ext

import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Work on the io thread, results on the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** As applySchedulers, and unsubscribed when the view's lifecycle ends. */
fun <T> Observable<T>.applySchedulers(view: BaseView): Observable<T> =
    compose(view.bindLifecycle<T>()).applySchedulers()

fun <T> Observable<T>.bindToView(view: BaseView): Observable<T> = applySchedulers(view)
