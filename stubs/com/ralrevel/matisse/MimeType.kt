// Stand-in for the maker's image picker library (Matisse fork): the kinds of file the picker offers.
package com.ralrevel.matisse

enum class MimeType(val type: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp");

    companion object {
        @JvmStatic fun ofImage(): Set<MimeType> = values().toSet()
    }
}
