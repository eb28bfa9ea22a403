package com.branerio.imui.model

/** The extras of an IM push: who sent it and in which kind of conversation. */
class PushExtInfo {
    var identifier: String? = null
    var nick_name: String? = null
    var conversation_type: String? = null
}
