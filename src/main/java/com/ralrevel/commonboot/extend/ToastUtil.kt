/*
 * Shows short toasts through ToastUtils. A null message shows nothing.
 */
package com.ralrevel.commonboot.extend

import com.blankj.utilcode.util.ToastUtils

object ToastUtil {
    fun toast(msg:CharSequence?) {
        msg?.let {
            ToastUtils.showShort(it)
        }
    }
    fun toastError(){
        ToastUtils.showShort("似乎已断开与互联网连接")
    }
}
