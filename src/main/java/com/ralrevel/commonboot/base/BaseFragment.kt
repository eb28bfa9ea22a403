/*
 * Gives fragments a fixed start-up order. onCreateView inflates getLayoutId, onViewCreated runs
 * initView once per created view, onActivityCreated calls loadData, and onResume or a visible user
 * hint triggers lazyLoad. Two flags hold this state: isInitView is cleared with each destroyed
 * view, but isMulti is never cleared, so lazyLoad runs at most once per fragment instance. Like
 * BaseActivity, it implements IBaseView with its own loading dialog and Rx lifecycle binding.
 */
package com.ralrevel.commonboot.base

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ralrevel.commonboot.base.rx.RxFragment
import com.ralrevel.commonboot.base.rx.RxView
import com.ralrevel.commonboot.extend.ToastUtil
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle

/**
 *RxFragment基础类
 *
 */
abstract class BaseFragment : RxFragment(), IBaseView {

    /**
     * Reset in onDestroyView, so initView runs once for each created view.
     */
    private var isInitView: Boolean = false
    /**
     * Becomes true at the first lazyLoad call and stays true, which blocks every later call from
     * both setUserVisibleHint and onResume.
     */
    private var isMulti: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(javaClass.simpleName, "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = getLayoutId()
        // A layout id of 0 or less hands view creation to the superclass.
        return if (layoutId > 0) {
            inflater.inflate(layoutId, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isInitView) {
            initView(savedInstanceState)
            isInitView = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
        Log.d(javaClass.simpleName, "onActivityCreated")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isVisible needs the fragment added, with a shown view. A hint that arrives before the
        // view exists does nothing here, and onResume triggers the load instead.
        if (isVisibleToUser && isVisible && !isMulti) {
            isMulti = true
            lazyLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        // There is no visibility check here, so a resumed fragment runs lazyLoad even when its
        // user visible hint is false.
        if (!isMulti) {
            isMulti = true
            lazyLoad()
        }
        Log.d(javaClass.simpleName, "onResume")
    }

    override fun onStart() {
        super.onStart()
        Log.d(javaClass.simpleName, "onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d(javaClass.simpleName, "onStop")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(javaClass.simpleName, "onSaveInstanceState")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isInitView = false
        Log.d(javaClass.simpleName, "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(javaClass.simpleName, "onDestroy")
    }

    /**
     * 获取布局
     *
     * @return layout
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 初始化
     * 重写该方法指定初始化动作
     */
    open fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * 页面数据加载
     * 重写该方法指定页面加载的数据
     */
    open fun loadData() {
    }

    /**
     * 懒加载，只会在界面对用户可见时调用（多次调用只会执行一次）
     * 重写该方法指定页面加载的数据
     */
    open fun lazyLoad() {
    }

    /**
     * Uses the default synchronized lazy. context!! throws if the dialog is first accessed while
     * the fragment has no context.
     */
    open val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * Returns null while the fragment is detached from an activity.
     */
    override fun activity(): Activity? = activity

    override fun showLoading(msg: CharSequence?) {
        loadingDialog.setMessage(msg)
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun toast(msg: CharSequence?) {
        context?.let {
            ToastUtil.toast(msg)
        }
    }

    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        // If the host is an RxView, the stream is bound through the activity using the same event.
        // Otherwise it falls back to this fragment's own lifecycle and logs a warning.
        return if (activity is RxView) {
            (activity as RxView).bindUntilEvent(event)
        } else {
            Log.w(javaClass.simpleName, "error bindUntilEvent: $event")
            RxLifecycle.bindUntilEvent(lifecycle(), event)
        }
    }

    override fun <T> bindToLife(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }
}
