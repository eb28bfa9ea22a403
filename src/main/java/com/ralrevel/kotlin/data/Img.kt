/*
 * Mutable record of local and remote strings, a status code and a description, all required.
 */
package com.ralrevel.kotlin.data

data class Img(
        var local: String,
        var remote: String,
        var imgStatus: Int,
        var desc: String
)
