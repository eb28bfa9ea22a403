package com.branerio.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.branerio.qqresult.BundleValues
import rx.Observable

/** Collects extras with put(key, value), then startForResult(intent) starts the intent with them for its result. */
class ExtrasResultLauncher(private val context: Context) {
    private val extras = Bundle()

    companion object {
        @JvmStatic fun with(context: Context) = ExtrasResultLauncher(context)
    }

    fun put(key: String, value: Any?) = apply { BundleValues.put(extras, key, value) }

    fun startForResult(intent: Intent): Observable<Intent> = ActivityResultLauncher.observe(context, intent.putExtras(extras))
}
