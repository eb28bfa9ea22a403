package com.ralrevel.kotlin.data

/** A body colour the offline check offers, by id and name. */
data class OfflineColor(var id: Int = 0, var name: String = "")
