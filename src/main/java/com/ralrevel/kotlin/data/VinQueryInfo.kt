/*
 * Holds a query result: a description, a highlight string and an optional list of buttons, each
 * carrying nested key/name/value data.
 */
package com.ralrevel.kotlin.data

/**
 * Every field has a default, so an instance can be built with no arguments; only highlight is
 * non-null.
 */
data class VinQueryInfo(
    val btn: List<Btn>? = emptyList(),
    val desc: String? = "",
    val highlight: String =""
) {
    /**
     * Each button field is nullable, and its nested Zhugeio defaults to an empty instance.
     */
    data class Btn(
        val enabled: Boolean? = false,
        val id: String? ="",
        val key: String ? ="",
        val label: String?="",
        val need_login: Boolean? = false,
        val pic_url: String?="",
        val enabled_msg: String? ="",
        val show_dot: Boolean? = false,
        val text: String? = "",
        val url:String? ="",
        val zhugeio:Zhugeio? =  Zhugeio()
    ) {
       data class Zhugeio(
           val key:String? ="",
           val name:String? ="",
           val value:String? =""
       )
    }
}
