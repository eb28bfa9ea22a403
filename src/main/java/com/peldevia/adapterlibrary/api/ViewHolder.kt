package com.peldevia.adapterlibrary.api

/** Same row helper as [com.peldevia.adapterlibrary.interfaces.Holder]. */
typealias ViewHolder = com.peldevia.adapterlibrary.interfaces.Holder
