package com.ralrevel.kotlin.help.event

import com.ralrevel.kotlin.help.AccountHelp

/** The uuid a peer-circle change event carries. */
object PeerCircleChange {
    /** A post of the signed-in user was deleted: the change concerns that user's card. */
    fun deleted(): String = AccountHelp.IdStore.getUuid()
}
