/*
 * Mutable channel record made Parcelable by @Parcelize, so it can travel in a Bundle.
 */
package com.ralrevel.kotlin.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to an empty string; price is kept as text.
 */
@Parcelize
data class Channel(
    var desc: String = "",
    var id: String = "",
    var name: String = "",
    var price: String = ""
) : Parcelable
