package com.ralrevel.commonboot.extend

import com.blankj.utilcode.util.ToastUtils

object ToastUtil {
    /**
     * A null message shows nothing.
     */
    fun toast(msg:CharSequence?) {
        msg?.let {
            ToastUtils.a(it)
        }
    }
    /**
     * Fixed message for a lost internet connection.
     */
    fun toastError(){
        ToastUtils.a("似乎已断开与互联网连接")
    }
}
