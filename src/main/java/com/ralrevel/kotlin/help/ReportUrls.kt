package com.ralrevel.kotlin.help

import com.ralrevel.price.data.OnLineInfo2

/** The report and agreement pages of OnlineInfoHelp, reached through an instance or statically. */
class ReportUrls private constructor() {
    fun agreementUrl(title: String?) = OnlineInfoHelp.getAgreementUrl(title)
    fun authorizeUrl(title: String?) = OnlineInfoHelp.getAuthorizeUrl(title)
    fun sampleReportUrl(title: String?) = OnlineInfoHelp.getSampleReportUrl(title)
    fun getOnLineInfo2(): OnLineInfo2 = OnlineInfoHelp.getOnLineInfo()

    companion object {
        @JvmStatic
        val instance = ReportUrls()

        @get:JvmName("onLineInfoValue")
        val onLineInfo: OnLineInfo2 get() = OnlineInfoHelp.getOnLineInfo()

        @get:JvmName("onLineInfo2Value")
        val onLineInfo2: OnLineInfo2 get() = OnlineInfoHelp.getOnLineInfo()

        @JvmStatic fun getOnLineInfo(): OnLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        fun getOnLineInfo2(): OnLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        @JvmStatic fun getAgreementUrl(title: String?) = OnlineInfoHelp.getAgreementUrl(title)
        @JvmStatic fun getAuthorizeUrl(title: String?) = OnlineInfoHelp.getAuthorizeUrl(title)
        @JvmStatic fun getBlankAgreementUrl(title: String?) = OnlineInfoHelp.getBlankAgreementUrl(title)
        @JvmStatic fun getSampleReportUrl(title: String?) = OnlineInfoHelp.getSampleReportUrl(title)
    }
}
