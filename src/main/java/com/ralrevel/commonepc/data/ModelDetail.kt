/*
 * Holds a mutable name and value pair; neither field has a default.
 */
package com.ralrevel.commonepc.data

data class ModelDetail(
    var name: String,
    var value: String
)
