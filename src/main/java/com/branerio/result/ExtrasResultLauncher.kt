package com.branerio.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.branerio.qqresult.i
import rx.Observable

/** Collects extras with a(key, value), then a(intent) starts the intent with them for its result. */
class f(private val context: Context) {
    private val extras = Bundle()

    companion object {
        @JvmStatic fun a(context: Context) = f(context)
    }

    fun a(key: String, value: Any?) = apply { i.a(extras, key, value) }

    fun a(intent: Intent): Observable<Intent> = ActivityResultLauncher.observe(context, intent.putExtras(extras))
}
