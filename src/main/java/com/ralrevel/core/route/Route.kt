/*
 * Builds a navigation request to one URL step by step and sends it through the route bridge.
 * with() writes extras into a Bundle created on first use, requestCode() and requestResult() set
 * how a result comes back, and each go() overload wraps these in a RouteRequest and passes it with
 * the URL to the matching jump() of the bridge taken from Che300Component. Every RouteRequest
 * built by one Route shares the same Bundle object.
 */
package com.ralrevel.core.route

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.ralrevel.core.Che300Component
import com.ralrevel.core.interfaces.IRouteBridge
import java.io.Serializable

/**
 * The constructor is private, so instances come from build(url).
 */
class Route private constructor(private val url: String) {

    companion object {
        fun build(url: String) = Route(url)
    }

    /**
     * Read once on first use and cached, including a null value; a bridge set on Che300Component
     * after that is not seen by this Route, and go() then does nothing.
     */
    private val routeBridge: IRouteBridge? by lazy {
        Che300Component.routeBridge
    }

    private val params: Bundle by lazy { Bundle() }

    /**
     * Stays -1 unless requestCode() is called.
     */
    private var requestCode: Int = -1
    private var requestResult: IRouteResult? = null

    fun requestCode(requestCode: Int): Route {
        this.requestCode = requestCode
        return this
    }

    fun requestResult(result: IRouteResult): Route {
        this.requestResult = result
        return this
    }

    /**
     * Pairs are written in order, so a repeated key keeps its last value; an unsupported value
     * type throws IllegalArgumentException with earlier pairs already stored.
     */
    fun with(vararg pair: Pair<String, Any?>): Route {
        fillBundleArguments(params, pair)
        return this
    }

    /**
     * Each call builds a fresh RouteRequest from the current state, so one Route may be sent more
     * than once.
     */
    fun go(context: Context) {
        val request = RouteRequest(requestCode, params, requestResult)
        routeBridge?.jump(context, url, request)
    }

    fun go(fragment: Fragment) {
        val request = RouteRequest(requestCode, params, requestResult)
        routeBridge?.jump(fragment, url, request)
    }

    fun go(activity: Activity) {
        val request = RouteRequest(requestCode, params, requestResult)
        routeBridge?.jump(activity, url, request)
    }

    private fun fillBundleArguments(bundle: Bundle, pairs: Array<out Pair<String, Any?>>) {
        for ((key, value) in pairs) {
            value.apply {
                when (this) {
                    // A null value still records the key: with("id" to null) leaves "id" present
                    // in the Bundle and mapped to null.
                    null -> {
                        bundle.putSerializable(key, this)
                    }
                    is Int -> {
                        bundle.putInt(key, this)
                    }
                    is Long -> {
                        bundle.putLong(key, this)
                    }
                    is CharSequence -> {
                        bundle.putCharSequence(key, this)
                    }
                    is String -> {
                        bundle.putString(key, this)
                    }
                    is Float -> {
                        bundle.putFloat(key, this)
                    }
                    is Double -> {
                        bundle.putDouble(key, this)
                    }
                    is Char -> {
                        bundle.putChar(key, this)
                    }
                    is Short -> {
                        bundle.putShort(key, this)
                    }
                    is Boolean -> {
                        bundle.putBoolean(key, this)
                    }
                    is Serializable -> {
                        bundle.putSerializable(key, this)
                    }
                    is Bundle -> {
                        bundle.putBundle(key, this)
                    }
                    is Parcelable -> {
                        bundle.putParcelable(key, this)
                    }
                    is Array<*> -> {
                        when {
                            this.isArrayOf<CharSequence>() -> {
                                bundle.putCharSequenceArray(key, this as Array<CharSequence>)
                            }
                            this.isArrayOf<String>() -> {
                                bundle.putStringArray(key, this as Array<String>)
                            }
                            this.isArrayOf<Parcelable>() -> {
                                bundle.putParcelableArray(key, this as Array<Parcelable>)
                            }
                            else -> {
                                throw IllegalArgumentException("Bundle extra $key has wrong type ${this.javaClass.name}")
                            }
                        }
                    }
                    is IntArray -> {
                        bundle.putIntArray(key, this)
                    }
                    is LongArray -> {
                        bundle.putLongArray(key, this)
                    }
                    is FloatArray -> {
                        bundle.putFloatArray(key, this)
                    }
                    is DoubleArray -> {
                        bundle.putDoubleArray(key, this)
                    }
                    is CharArray -> {
                        bundle.putCharArray(key, this)
                    }
                    is ShortArray -> {
                        bundle.putShortArray(key, this)
                    }
                    is BooleanArray -> {
                        bundle.putBooleanArray(key, this)
                    }
                    else -> {
                        throw IllegalArgumentException("Bundle extra $key has wrong type ${this.javaClass.name}")
                    }
                }
            }
        }
    }
}
