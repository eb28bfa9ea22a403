/*
 * Pairs an image string with text content; both default to empty.
 */
package com.ralrevel.kotlin.data

data class PostStructureDesc (
    var img: String = "",
    var content: String = ""
    )
