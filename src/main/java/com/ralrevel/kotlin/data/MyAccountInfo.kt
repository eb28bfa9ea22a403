/*
 * Plain holder for one account entry's title, content and url.
 */
package com.ralrevel.kotlin.data

data class MyAccountInfo(
    /**
     * 标题
     */
    var title: String,
    /**
     * 内容
     */
    var content: String,
    var url: String
)
