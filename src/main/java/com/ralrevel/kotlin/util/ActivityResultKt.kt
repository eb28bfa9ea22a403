/*
 * Bridges ResultStarter's two callbacks into one suspending call: the first callback resumes with
 * the intent it receives, the other resumes with null.
 */
package com.ralrevel.kotlin.util

import android.content.Context
import android.content.Intent
import com.branerio.qqresult.ResultStarter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 简化activity result,可以配合QQResult lib使用
 */
suspend fun Context.awaitActivityResult(intent: Intent) = suspendCoroutine<Intent?> { cont ->
    ResultStarter.startForResult(this, intent).launch({ intentIn ->
        cont.resume(intentIn)
    }) {
        cont.resume(null)
    }
}
