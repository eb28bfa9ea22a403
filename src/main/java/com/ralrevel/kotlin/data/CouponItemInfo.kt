/*
 * Immutable coupon record with nested description, type and key-name-value classes; every property
 * has a default, so no constructor arguments are needed.
 */
package com.ralrevel.kotlin.data

data class CouponItemInfo(
    val count: Int = 0,
    val desc: Desc = Desc(),
    val dis_type: Int = 0,
    val id: Int = 0,
    val name: String = "",
    val reduce: Double = 0.0,
    val type: Type = Type(),
    val url: String = "",
    val zhugeio: Zhugeio? = Zhugeio()
) {
    data class Desc(
        val content: String = "",
        val style: Int = 0
    )

    data class Type(
        val desc: String = "",
        val id: Int = 0,
        val name: String = ""
    )

    /**
     * Nullable in the parent, but it defaults to an empty instance, not null.
     */
    data class Zhugeio(
        val key: String = "",
        val name: String = "",
        val value: String = ""
    )
}
