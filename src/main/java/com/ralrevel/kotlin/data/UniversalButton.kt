/*
 * Describes one button by its label, color code, target URL, close flag, an optional click
 * callback and optional tracking data; every field can be changed after creation.
 */
package com.ralrevel.kotlin.data

class UniversalButton {
    /**
     * The allowed color_type values; a new button starts as black.
     */
    companion object {
        const val COLOR_TYPE_BLACK = 1
        const val COLOR_TYPE_RED = 2
        const val COLOR_TYPE_BLUE = 3
    }

    /**
     * 按钮文字
     */
    var name = ""

    /**
     * 按钮颜色 见COLOR_TYPE
     */
    var color_type = COLOR_TYPE_BLACK

    var type = 0

    /**
     * 是否关闭当前页面
     */
    var close = false

    /**
     * 跳转地址
     */
    var url = ""

    /**
     * 点击事件回调
     */
    var buttonHandler: ((Int) -> Unit)? = null

    /**
     * 点击按钮打点数据
     */
    var zhugeio: Zhuge? = null

    /**
     * A name, key and value triple, each empty by default.
     */
    class Zhuge {
        var name = ""
        var key = ""
        var value = ""
    }
}
