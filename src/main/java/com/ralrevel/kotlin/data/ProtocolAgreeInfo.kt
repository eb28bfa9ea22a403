/*
 * Holds a list of protocol entries and a src string, with Serializable on both types so they can
 * be Java-serialized together.
 */
package com.ralrevel.kotlin.data

import java.io.Serializable

/**
 * 服务协议
 */
data class ProtocolAgreeInfo (
    var protocols: List<Protocol>? = emptyList(),
    var src: String? = ""
) : Serializable {

    /**
     * Each entry pairs a name with a url, both nullable and defaulting to empty strings.
     */
    data class Protocol (
        var name: String? = "",
        var url: String? = ""
    ) : Serializable

}
