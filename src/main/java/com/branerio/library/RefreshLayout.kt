package com.branerio.library

/** The same pull-to-refresh list as [com.peldevia.viewlibrary.refresh.RefreshLayout]. */
typealias RefreshLayout = com.peldevia.viewlibrary.refresh.RefreshLayout
