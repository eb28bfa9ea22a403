package com.peldevia.adapterlibrary.api

/** Short name of [ItemConverter]. */
typealias b_2<T> = ItemConverter<T>
