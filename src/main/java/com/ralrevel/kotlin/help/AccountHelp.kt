package com.ralrevel.kotlin.help

import com.ralrevel.basic_utils.ContextGetter
import com.ralrevel.price.util.SharedUtil

/** The signed-in account's ids, as stored at login. */
object AccountHelp {
    object IdStore {
        val commonId: String get() = SharedUtil.getString(ContextGetter.getAppContext(), "common_id") ?: ""

        fun getUuid(): String = SharedUtil.getString(ContextGetter.getAppContext(), "uuid_key") ?: ""
    }

    object Current {
        fun getCommonId(): String = IdStore.commonId
    }
}

typealias UserHelp = AccountHelp

typealias AccountHelper = AccountHelp

/** Agreement pages by page title, as OnlineInfoHelp builds them. */
object UrlHelper {
    fun buildUrl(title: String?) = OnlineInfoHelp.getAgreementUrl(title)
}

object H5UrlHelper {
    fun getUrl(title: String?) = OnlineInfoHelp.getAgreementUrl(title)
}
