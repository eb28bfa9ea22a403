/*
 * Adapts QQResult.Builder's callback-based start into RxJava 1 Observables of Intent results. Each
 * subscription calls start with a new ResultCallback, so every subscriber starts its own request.
 * The callback forwards each result as onNext and completion as onCompleted.
 */
package com.branerio.rxresultadapter

import android.content.Intent
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.ResultCallback
import rx.Observable
import rx.Subscriber

fun QQResult.Builder.intentResults(): Observable<Intent> {
    return (Observable.create<Intent>
    { emitter: Subscriber<in Intent>
        ->

        start(object : ResultCallback {
            override fun onResult(data: Intent?) {
                // Null data is passed through unchanged, so subscribers of this variant may
                // receive a null Intent.
                emitter.onNext(data)
            }
            override fun onCompleted() {
                emitter.onCompleted()
            }
        })

    })
}

// Reports an error to the subscriber instead of emitting a null result
fun QQResult.Builder.safeIntentResults(): Observable<Intent> {
    return (Observable.create<Intent> { emitter: Subscriber<in Intent>
        ->

        start(object : ResultCallback {
            override fun onResult(data: Intent?) {
                try {
                    emitter.onNext(data!!)
                } catch (e: Exception) {
                    emitter.onError(Exception("result data can not be null"))
                }
            }
            override fun onCompleted() {
                emitter.onCompleted()
            }
        })

    })
}
