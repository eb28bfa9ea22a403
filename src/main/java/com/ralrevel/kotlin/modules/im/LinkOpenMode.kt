/*
 * Ways a link can be opened, each with a fixed integer value.
 */
package com.ralrevel.kotlin.modules.im

enum class LinkOpenMode(val value: Int) {
    /**
     * 浏览器打开
     */
    OPEN_IN_BROWSER(1),
    /**
     * 应用内webview打开
     */
    OPEN_IN_WEBVIEW(2),
    /**
     * 使用本土功能页面打开
     */
    OPEN_IN_NATIVE(3)
}
