/*
 * Extension functions that subscribe Observables on the io scheduler, dispose them on io and
 * deliver on the Android main thread, optionally bound to a lifecycle. They can show a loading
 * dialog or view indicator on subscribe and hide it at the first item, an error or completion.
 * normalSubscribe ends a chain by passing items to a callback and printing errors.
 */
package com.ralrevel.commonboot.extend

import com.ralrevel.commonboot.base.IBaseView
import com.ralrevel.commonboot.base.LoadingDialog
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.applySchedulers(lifecycle: LifecycleTransformer<T>): Observable<T> {
    // The lifecycle transformer is composed after observeOn, so it wraps the main-thread stream.
    return applySchedulers().compose(lifecycle)
}


fun <T> Observable<T>.withLoading(ld: LoadingDialog?): Observable<T> {
    // Hiding in doOnNext closes the dialog at the first item, and later items and completion call
    // dismiss again.
    return this.doOnSubscribe {
        ld?.show()
    }.doOnError {
        ld?.dismiss()
    }.doOnNext {
        ld?.dismiss()
    }.doOnComplete {
        ld?.dismiss()
    }
}

fun <T> Observable<T>.applySchedulersWithLoading(dialog: LoadingDialog?): Observable<T> {
    return applySchedulers().withLoading(dialog)
}

fun <T> Observable<T>.normalSubscribe(onNext: (T) -> Unit): Disposable {
    return subscribe({
        onNext(it)
    }, {
        it.printStackTrace()
    })
}

fun <T> Observable<T>.applySchedulersLifeLoading(view: IBaseView?): Observable<T> {
    // With a null view, no lifecycle binding is added and the chain runs unbound. Otherwise the
    // binding is composed before the schedulers are applied.
    return (view?.let { compose(it.bindToLife<T>()) } ?: this).applySchedulers().doOnSubscribe {
        view?.showLoading()
    }.doOnComplete {
        view?.hideLoading()
    }.doOnError {
        view?.hideLoading()
    }.doOnNext {
        view?.hideLoading()
    }
}
