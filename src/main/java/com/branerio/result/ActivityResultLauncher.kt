package com.branerio.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.branerio.qqresult.ResultFragment
import com.branerio.qqresult.BundleValues
import rx.Observable

/**
 * Starts an activity for its result as an Observable: on RESULT_OK it emits the returned data
 * (null when the activity set none) and completes; otherwise it only completes.
 */
open class ActivityResultLauncher(private val context: Context) {

    companion object {
        @JvmStatic fun with(context: Context) = ActivityResultLauncher(context)
        @JvmStatic fun of(context: Context) = ActivityResultLauncher(context)
        @JvmStatic fun get(context: Context) = ActivityResultLauncher(context)

        @JvmStatic
        fun observe(context: Context, intent: Intent): Observable<Intent> = Observable.create(Observable.OnSubscribe<Intent> { s ->
            ResultFragment.start(context, intent) { code, data ->
                if (!s.isUnsubscribed) {
                    if (code == Activity.RESULT_OK) s.onNext(data)
                    s.onCompleted()
                }
            }
        })
    }

    fun startForResult(intent: Intent, vararg params: Pair<String, Any?>): Observable<Intent> {
        if (params.isNotEmpty()) {
            val extras = Bundle()
            params.forEach { BundleValues.put(extras, it.first, it.second) }
            intent.putExtras(extras)
        }
        return observe(context, intent)
    }

    fun launch(intent: Intent, vararg params: Pair<String, Any?>) = startForResult(intent, *params)
    fun start(intent: Intent, vararg params: Pair<String, Any?>) = startForResult(intent, *params)
    fun request(intent: Intent, vararg params: Pair<String, Any?>) = startForResult(intent, *params)
}

typealias ActivityResult = ActivityResultLauncher
typealias ActivityResults = ActivityResultLauncher
typealias ResultHelper = ActivityResultLauncher
typealias ResultLauncher = ActivityResultLauncher
typealias RxActivityResult = ActivityResultLauncher
typealias RxResult = ActivityResultLauncher
