package com.ralrevel.stubserver

import com.peldevia.retrofit.HttpUtil
import org.junit.rules.ExternalResource

/** Starts the server stand-in on a free loopback port for each test and points the given base-URL setting at it. */
class ServerRule(private val property: String = HttpUtil.SERVER_PROPERTY) : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        server = StubServer(0)
        System.setProperty(property, server.url())
    }

    override fun after() {
        server.stop()
        System.clearProperty(property)
    }
}
