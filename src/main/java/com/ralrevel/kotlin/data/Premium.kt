/*
 * Bundles title, description, subtitles and a channel that defaults to null.
 */
package com.ralrevel.kotlin.data

data class Premium(
    var title:String = "",
    var subtitle: List<PremiumSub> = emptyList(),
    var channel: PremiumChannel?=null,
    var desc:String = "",

    )
