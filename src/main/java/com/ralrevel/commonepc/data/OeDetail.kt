/*
 * Mutable part detail record; oe, pic_share and share have no defaults, so each construction must
 * supply them.
 */
package com.ralrevel.commonepc.data

data class OeDetail(
    var price: Float? = 0f,
    var brand: OeDetailBrand? = OeDetailBrand(),
    var callout: String? = "",
    var counts: Counts = Counts(),
    var name: String? = "",
    var number: Int? = 0,
    var oe: String,
    var pic: List<String>? = emptyList(),
    var pic_share: Share?,
    var share: Share?
)
