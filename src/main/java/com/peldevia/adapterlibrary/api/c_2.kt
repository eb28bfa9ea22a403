package com.peldevia.adapterlibrary.api

/** Short name of [ViewHelper]. */
typealias c_2 = ViewHelper
