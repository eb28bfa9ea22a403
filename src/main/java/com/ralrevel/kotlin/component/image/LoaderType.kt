/*
 * Selects the implementation in ImageLoaderProvider; it has one value.
 */
package com.ralrevel.kotlin.component.image

enum class LoaderType {
    GLIDE_IMPL
}
