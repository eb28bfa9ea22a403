/*
 * Receives start and success events and reports cancellation when polled.
 */
package com.ralrevel.kotlin.component.image

interface LoadCallback {
    /**
     * 图片加载成功时调用
     */
    fun onLoadSuccess()

    /**
     * 图片加载开始时调用
     */
    fun onLoadStart(): Boolean

    fun isCancelled():Boolean
}
