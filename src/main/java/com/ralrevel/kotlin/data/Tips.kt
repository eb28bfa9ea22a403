/*
 * Four text fields, all empty by default, that can be passed between Android components as a
 * Parcelable.
 */
package com.ralrevel.kotlin.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class Tips(var content: String = "",
                var desc: String = "",
                var explain: String = "",
                var title: String = "") : Parcelable
