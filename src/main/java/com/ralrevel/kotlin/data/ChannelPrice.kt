/*
 * Parcelable group of base info, a Channel list and tips.
 */
package com.ralrevel.kotlin.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * All three parts default to null, so readers must null-check each.
 */
@Parcelize
data class ChannelPrice(
    val base_info: BaseInfo? = null,
    val channel_list: List<Channel>? = null,
    val tips: Tips? = null
) : Parcelable
