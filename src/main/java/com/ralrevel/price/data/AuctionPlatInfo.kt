package com.ralrevel.price.data

import com.google.gson.annotations.SerializedName

/** An auction platform the user can join. */
class AuctionPlatInfo(
    val id: String = "",
    val name: String = "",
    val pic_url: String = "",
    @SerializedName("rule_url") val ruleUrl: String = ""
)
