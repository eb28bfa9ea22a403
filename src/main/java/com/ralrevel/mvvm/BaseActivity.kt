/*
 * Ties an activity to a view model of type MODEL and turns the model's live data into screen
 * effects. Loading state shows or hides a loading dialog. Event data either finishes the activity,
 * shows a toast, goes to handleEvent, or is dispatched by reflection to a method named by the
 * event type, and a handled event is cleared by setting the value to null. On API 21 and up, a
 * network callback registered in onCreate and unregistered in onDestroy counts available networks
 * and reports to both the subclass hooks and the model.
 */
package com.ralrevel.mvvm

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ralrevel.mvvm.ui.LoadingHelper
import com.ralrevel.mvvm.ui.ToastHelper

/**
 * Base Activity
 */
@SuppressLint("NewApi")
open class BaseActivity<MODEL : BaseModel> : androidx.appcompat.app.AppCompatActivity() {

    /**
     * Resolved on first access from the first type argument of the direct generic superclass. If
     * that cast fails, for example in a subclass that is not itself parameterized, it falls back
     * to getModelClass, which must then be overridden or the !! throws.
     */
    val model: MODEL by lazy {
        try {
            @Suppress("CAST_NEVER_SUCCEEDS")
            val type =
                (javaClass.genericSuperclass as java.lang.reflect.ParameterizedType).actualTypeArguments[0]
            this.run { ViewModelProvider(this).get(type as Class<MODEL>) }
        } catch (e: Exception) {
            ViewModelProvider(this).get(getModelClass()!!)
        }
    }

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    val loading: LoadingHelper by lazy {
        LoadingHelper(this)
    }
    val toast: ToastHelper by lazy { ToastHelper(this) }

    /**
     * Consulted only when the generic type cannot be read by reflection.
     */
    open fun getModelClass(): Class<MODEL>? {
        return null
    }

    fun asAppCompatActivity() = this as androidx.appcompat.app.AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first access to model, so the view model is created here, after
        // super.onCreate.
        model.loadingData.observe(this, Observer { action ->
            action?.let { state ->
                if (state.isVisible) {
                    // An empty message shows the loader with its default text.
                    if (state.message.isEmpty()) {
                        loading.show()
                    } else {

                        loading.show(state.message)
                    }
                } else {
                    loading.dismiss()
                }
            }
        })
        // Every handled branch sets the value back to null, and null is ignored, so an observer
        // that receives the last value again does not replay the event.
        model.eventData.observe(this, Observer {
            it?.let { it ->
                when (it.type) {
                    "finish" -> {
                        asAppCompatActivity().finish()
                        model.eventData.value = null
                        return@Observer
                    }
                    "toast" -> {
                        toast.show(it.message())
                        model.eventData.value = null
                        return@Observer
                    }
                    else -> {
                        if (handleEvent(it)) {
                            model.eventData.value = null
                        } else {
                            // An event without data calls the no-argument overload; otherwise data
                            // is passed as the single argument.
                            if (it.data == "") {
                                callMethodByName(it.type)
                            } else {
                                callMethodByName(it.type, it.data)
                            }
                        }
                    }
                }
            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            this.connectivityManager = connectivityManager
            // count is shared by both callbacks. For example, Wi-Fi and cellular both available
            // gives 2; losing one gives 1 and no lost notification; losing both reaches 0 and
            // triggers onNetworkLost.
            var count = 0
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    onNetworkChanged(++count)
                    model.onResultCode(count)
                    super.onAvailable(network)
                }

                override fun onLost(network: Network) {
                    if (--count <= 0) {
                        onNetworkLost()
                        model.onReady()
                    }
                    super.onLost(network)
                }
            }
            this.networkCallback?.let {
                connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), it)
            }
        }
        // BaseFragment reads this flag to decide whether to attach its own loading dialog and
        // model network calls.
        model.isLoading = true
    }

    open fun onNetworkChanged(netState: Int) {
    }

    open fun onNetworkLost() {
    }

    // 分发事件
    open fun handleEvent(event: Event): Boolean {
        return false
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        }
        super.onDestroy()
    }

    /**
     * Observes with the activity as lifecycle owner and skips null values through
     * LiveDataObserver.
     */
    fun <T> LiveData<T>.bind(onBind: (t: T) -> Unit) {
        observe(this@BaseActivity, LiveDataObserver(onBind))
    }

    internal class LiveDataObserver<T>(private val onBind: (t: T) -> Unit) : Observer<T> {
        override fun onChanged(t: T?) {
            t?.let {
                onBind(t)
            }
        }
    }

    /**
     * Searches only methods declared on the runtime class, not inherited ones, and tries every
     * overload with that name. Failed calls are logged, and the event is cleared only after a
     * call succeeds.
     */
    fun callMethodByName(name: String, vararg params: Any?) {
        javaClass.declaredMethods.forEach { method ->
            if (method.name == name) try {
                method.isAccessible = true
                // A wrong argument count or type makes invoke throw, which lands in the catch and
                // leaves the event value set.
                method.invoke(this, *params)
                model.eventData.value = null
            } catch (e: Exception) {
                Log.w("BaseActivity", "Calling method $name failed", e)
            }
        }
    }

    /**
     * These helpers only forward to the model rather than touching the dialog or toast directly.
     */
    fun showLoading(msg: CharSequence = "") {
        model.showLoading(msg)
    }

    fun showToast(sequence: CharSequence?) {
        model.toast(sequence)
    }

    fun dismissLoading() {
        model.hideLoading()
    }

    private var viewCache: HashMap<Int, View>? = null
    // 对findViewById的缓存，提高查找view的速度(但会消耗一部分内存)
    open fun findViewCached(i: Int): View? {
        return (viewCache ?: HashMap<Int, View>().apply {
            viewCache = this
        }).let {
            var v = it[i]
            if (v == null) {
                v = findViewById(i)
                it[i] = v
            }
            v
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
