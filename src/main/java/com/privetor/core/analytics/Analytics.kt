package com.privetor.core.analytics

/** The one analytics handler that the push layers are given. */
class Analytics private constructor() {

    /** An analytics handler a push manager reports to. */
    interface Config

    companion object {
        private val single by lazy { Analytics() }

        @JvmStatic
        fun getInstance(): Analytics = single
    }
}
