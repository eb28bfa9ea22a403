/*
 * Builds each screen for an Rx-aware activity. onCreate asks the subclass for a layout id and a
 * title bar, stacks the two into the content view, then calls initView and loadData in that order.
 * Through IBaseView, callers can use one lazily built LoadingDialog, show toasts, or bind Rx
 * streams to this activity's lifecycle. Every lifecycle callback is logged under the subclass's
 * simple name.
 */
package com.ralrevel.commonboot.base

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.ralrevel.commonboot.R
import com.ralrevel.commonboot.base.rx.RxActivity
import com.ralrevel.commonboot.extend.ToastUtil
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import kotlin.LazyThreadSafetyMode

/**
 *RxActivity基础类
 *
 */
abstract class BaseActivity : RxActivity(), IBaseView {

    /**
     * Set once from createTitle in onCreate, and null when a subclass returns no title bar, so
     * callers must null-check it.
     */
    var titleBar: ITitleBar? = null
        private set

    /**
     * Built on first access without locking, so it must first be touched on the main thread.
     * showLoading and hideLoading then reuse this one dialog.
     */
    open val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this)
    }

    /**
     * 获取布局
     *
     * @return layout资源ID
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutID = getLayoutId()
        titleBar = createTitle()
        val titleView = titleBar?.view
        // Without a title view the layout becomes the content directly. A layout id of 0 or less
        // leaves the activity with no content set at all.
        if (titleView == null) {
            if (layoutID > 0) {
                setContentView(layoutID)
            }
        } else {
            val layout = LinearLayout(this)
            layout.orientation = LinearLayout.VERTICAL
            // DefaultTitleBar inflates with a null parent, so its view has no layout params and
            // this fallback applies: full width, with the height taken from
            // boot_header_bar_height.
            val params = titleView.layoutParams
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.boot_header_bar_height)
                )
            layout.addView(titleView, params)
            if (layoutID > 0) {
                // attachToRoot is true, so the inflated root becomes the second child, below the
                // title.
                LayoutInflater.from(this).inflate(layoutID, layout, true)
            }
            setContentView(layout)
        }

        // Runs after setContentView so initView can look up views, and loadData follows so it can
        // fill them.
        initView(savedInstanceState)
        loadData()

        Log.d(javaClass.simpleName, "onCreate")
    }

    /**
     * The default bar wires its left button to onBackPressed. Override and return null to show no
     * title.
     */
    open fun createTitle(): ITitleBar? {
        val bar = DefaultTitleBar(this)
        bar.view.findViewById<View>(R.id.ib_left).setOnClickListener { onBackPressed() }
        return bar
    }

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

    override fun onStart() {
        super.onStart()
        Log.d(javaClass.simpleName, "onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d(javaClass.simpleName, "onStop")
    }

    override fun onResume() {
        super.onResume()
        Log.d(javaClass.simpleName, "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.d(javaClass.simpleName, "onPause")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(javaClass.simpleName, "onSaveInstanceState")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(javaClass.simpleName, "onDestroy")
    }

    override fun activity(): Activity? = this

    override fun showLoading(msg: CharSequence?) {
        loadingDialog.setMessage(msg)
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun toast(msg: CharSequence?) {
        ToastUtil.toast(msg)
    }

    override fun <T> bindUntilEvent(event: com.trello.rxlifecycle2.android.ActivityEvent): LifecycleTransformer<T> {
        // Logs a warning on every call, then ends the stream when the activity reaches the given
        // event.
        Log.w(javaClass.simpleName, "error bindUntilEvent: $event")
        return RxLifecycle.bindUntilEvent(lifecycle(), event)
    }

    override fun <T> bindToLife(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }
}
