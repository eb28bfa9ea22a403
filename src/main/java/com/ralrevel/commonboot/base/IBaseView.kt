/*
 * Sets the contract shared by the base activity and fragment, so callers can reach the host
 * activity, show or hide loading, toast, and bind Rx streams.
 */
package com.ralrevel.commonboot.base

import android.app.Activity
import com.ralrevel.commonboot.base.rx.RxView
import com.trello.rxlifecycle2.LifecycleTransformer

interface IBaseView : RxView {

    fun activity(): Activity?

    /**
     * @param msg 弹窗文字内容
     */
    fun showLoading(msg: CharSequence? = null)

    fun hideLoading()

    fun toast(msg: CharSequence?)

    /**
     * 用于绑定生命周期
     */
    fun <T> bindToLife(): LifecycleTransformer<T>
}
