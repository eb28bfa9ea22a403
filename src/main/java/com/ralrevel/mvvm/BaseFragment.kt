/*
 * Fragment counterpart of the activity base. onCreateView inflates getLayoutId. onViewCreated then
 * wires the network callback, toast, event and loading observers before calling onPrepare and then
 * initView. The model's isLoading flag acts as a claim: only a view created while the flag is
 * false attaches the loading dialog and forwards network results to the model, and it then sets
 * the flag. Observers are bound to viewLifecycleOwner, so they are removed with the view, while
 * the network callback is replaced on each view creation and unregistered in onDestroy.
 */
package com.ralrevel.mvvm

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ralrevel.mvvm.ui.LoadingHelper
import com.ralrevel.mvvm.ui.ToastHelper

/**
 * Expand Fragment
 */
@SuppressLint("NewApi")
abstract class BaseFragment<MODEL : BaseModel> : Fragment() {

    /**
     * Resolved as in BaseActivity. ViewModelProvider(this) scopes the model to this fragment, not
     * to its activity.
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
    private var loadingDialog: LoadingHelper? = null
    private var toastView: ToastHelper? = null
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Stays null until onViewCreated runs with an attached activity. It also stays null when the
     * model's isLoading flag was already set.
     */
    fun getLoading() = loadingDialog

    /**
     * Set in onViewCreated whenever an activity is attached; null before that.
     */
    fun getToast() = toastView

    protected var rootView: View? = null
        set(g) {
            field = g
        }

    protected var viewInflater: LayoutInflater? = null
        set(h) {
            field = h
        }


    /**
     * set layout id of fragment
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * initialize view and event
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * get ViewModel Class
     */
    open fun getModelClass(): Class<MODEL>? {
        return null
    }

    // 分发事件
    open fun handleEvent(event: Event): Boolean {
        return false
    }

    /**
     * prepare data before initView is called
     */
    open fun onPrepare() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewInflater = inflater
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity none of the wiring runs, but onPrepare and initView are still
        // called.
        if (activity != null) {
            // model 不处于加载状态时才处理网络结果和加载框
            val uniqueView = !model.isLoading
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                this.connectivityManager = connectivityManager
                // Each new callback restarts its own count at zero.
                var count = 0
                // Unregistering the previous callback first leaves only one registered per
                // fragment when the view is recreated.
                networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        onNetworkChanged(++count)
                        if (uniqueView)
                            model.onResultCode(count)
                        super.onAvailable(network)
                    }

                    override fun onLost(network: Network) {
                        if (--count <= 0) {
                            onNetworkLost()
                            if (uniqueView)
                                model.onReady()
                        }
                        super.onLost(network)
                    }
                }
                this.networkCallback?.let {
                    connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), it)
                }
            }
            toastView = ToastHelper(activity!!)
            model.eventData.observe(
                viewLifecycleOwner,
                Observer {
                    it?.let { it ->
                        when (it.type) {
                            "finish" -> {
                                activity?.finish()
                                model.eventData.value = null
                                return@Observer
                            }
                            "toast" -> {
                                // toastView is assigned just above, before this observer can fire,
                                // so it is non-null here.
                                getToast()?.show(it.message())
                                model.eventData.value = null
                                return@Observer
                            }
                            else -> {
                                if (handleEvent(it)) {
                                    model.eventData.value = null
                                } else {
                                    // An event without data calls the no-argument overload;
                                    // otherwise data is passed as the single argument.
                                    if (it.data == "") {
                                        callMethodByName(it.type)
                                    } else {
                                        callMethodByName(it.type, it.data)
                                    }
                                }
                            }
                        }
                    }
                }
            )

            if (uniqueView) {
                loadingDialog = LoadingHelper(activity!!)
                model.loadingData.observe(viewLifecycleOwner, Observer { action ->
                    action?.let { state ->
                        if (state.isVisible) {
                            if (state.message.isEmpty()) {
                                loadingDialog?.show()
                            } else {

                                loadingDialog?.show(state.message)
                            }
                        } else {
                            loadingDialog?.dismiss()
                        }
                    }
                })
                // Set only after the loading observer is attached, so later views of this model
                // skip it.
                model.isLoading = true
            }
        }
        onPrepare()
        initView(savedInstanceState)
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        }
        super.onDestroy()
    }

    /**
     * viewLifecycleOwner is only available between onCreateView and onDestroyView, so bind must be
     * called from initView or later.
     */
    fun <T> LiveData<T>.bind(onBind: (t: T) -> Unit) {
        observe(viewLifecycleOwner, LiveDataObserver(onBind))
    }

    internal class LiveDataObserver<T>(private val onBind: (t: T) -> Unit) : Observer<T> {
        override fun onChanged(t: T?) {
            t?.let {
                onBind(t)
            }
        }
    }

    fun callMethodByName(name: String, vararg params: Any?) {
        javaClass.declaredMethods.forEach { method ->
            if (method.name == name) try {
                method.isAccessible = true
                method.invoke(this, *params)
                model.eventData.value = null
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * These helpers forward to the model; the loading dialog reacts only if this fragment's view
     * attached the loading observer.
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

    fun clearModelState() {
        model.finish()
    }

    private var viewCache: HashMap<Int, View>? = null
    // 对findViewById的缓存，提高查找view的速度(但会消耗一部分内存)
    open fun findViewCached(i: Int): View? {
        return (viewCache ?: HashMap<Int, View>().apply {
            viewCache = this
        }).let {
            var v = it[i]
            if (v == null) {
                // With no view, before onCreateView or after onDestroyView, it returns null
                // without caching anything.
                v = (view ?: return null).findViewById(i)
                it[i] = v
            }
            v
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view is
        // created.
        clearViewCache()
    }

    /**
     * Receives the running count of available networks, starting at 1 for the first.
     */
    open fun onNetworkChanged(netState: Int) {
    }

    open fun onNetworkLost() {
    }
}
