package com.ralrevel.kotlin.help

import com.ralrevel.price.data.OnLineInfo2
import java.net.URLEncoder

/**
 * Holds the online configuration loaded at start-up; until it arrives, the defaults of OnLineInfo2
 * apply. The h5 pages named here take the page title of the calling screen.
 */
object OnlineInfoHelp {
    private var onLineInfo = OnLineInfo2()

    @JvmStatic
    fun getOnLineInfo(): OnLineInfo2 = onLineInfo

    @JvmStatic
    fun setOnLineInfo(info: OnLineInfo2) {
        onLineInfo = info
    }

    private fun page(base: String?, page: String, title: String?) =
        base.orEmpty() + page + "?title=" + URLEncoder.encode(title.orEmpty(), "UTF-8")

    @JvmStatic
    fun getAgreementUrl(title: String?) = page(onLineInfo.agreements?.base, "agreement", title)

    @JvmStatic
    fun getAuthorizeUrl(title: String?) = page(onLineInfo.agreements?.base, "authorize", title)

    @JvmStatic
    fun getBlankAgreementUrl(title: String?) = page(onLineInfo.agreements?.base, "blankAgreement", title)

    @JvmStatic
    fun getSampleReportUrl(title: String?) = page(onLineInfo.sampleReport?.base, "sampleReport", title)
}

typealias OnLineInfoHelper = OnlineInfoHelp
