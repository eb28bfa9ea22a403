package com.branerio.qqresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Starts an activity and delivers its result to listeners: the result listener on RESULT_OK,
 * the finish/cancel listener otherwise.
 */
class QQResult private constructor() {

    companion object {
        @JvmStatic fun startForResult(context: Context, intent: Intent) = Builder(context, intent)
        @JvmStatic fun startForResult(context: Context, cls: Class<*>) = Builder(context, Intent(context, cls))
        @JvmStatic fun startActivityForResult(context: Context, intent: Intent) = Builder(context, intent)
        @JvmStatic fun with(context: Context, intent: Intent) = Builder(context, intent)
        @JvmStatic fun start(context: Context, intent: Intent) = Builder(context, intent)
        @JvmStatic fun startActivityWith(context: Context, cls: Class<*>) = Builder(context, Intent(context, cls))
        @JvmStatic fun startActivity(context: Context, cls: Class<*>) = Builder(context, Intent(context, cls))
        @JvmStatic fun startActivityWithResult(context: Context, cls: Class<*>) = Builder(context, Intent(context, cls))
        @JvmStatic fun forActivity(context: Context, cls: Class<*>) = Builder(context, Intent(context, cls))
    }

    class Builder(private val context: Context, private val intent: Intent) {

        fun fill(extras: Bundle) = apply { intent.putExtras(extras) }
        fun putAll(extras: Bundle) = fill(extras)
        fun withParams(extras: Bundle) = fill(extras)
        fun putExtras(extras: Bundle) = fill(extras)

        /** onResult(data) on RESULT_OK, then onCompleted() whatever the outcome. */
        fun start(callback: ResultCallback) {
            ResultFragment.start(context, intent) { code, data ->
                if (code == Activity.RESULT_OK) callback.onResult(data)
                callback.onCompleted()
            }
        }

        fun callback(callback: ResultCallback, cancel: CancelCallback? = null) {
            ResultFragment.start(context, intent) { code, data ->
                if (code == Activity.RESULT_OK) callback.onResult(data) else cancel?.onCancel()
            }
        }

        fun startForResult(listener: OnResultListener, finish: FinishListener? = null) {
            ResultFragment.start(context, intent) { code, data ->
                if (code == Activity.RESULT_OK) listener.onResult(data ?: Intent()) else finish?.onFinish()
            }
        }

        fun forResult(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun start(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun listen(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun result(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun subscribe(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun onResult(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)
        fun then(listener: OnResultListener, finish: FinishListener? = null) = startForResult(listener, finish)

        @JvmOverloads fun launch(listener: ResultListener, cancel: CancelListener? = null) {
            startForResult(OnResultListener { listener.onResult(it) }, FinishListener { cancel?.onCancel() })
        }

        fun launch(listener: ResultOrCancelListener) {
            startForResult(OnResultListener { listener.onResult(it) }, FinishListener { listener.onCancel() })
        }
    }
}
