package com.ralrevel.stubserver

import butterknife.internal.DebouncingOnClickListener
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.data.DataLoader
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * The server stand-in of each test on a free loopback port (the one HostRunner started before the app's start, else a
 * new one), with the given base-URL setting pointed at it.
 */
class ServerRule(private val property: String = HttpUtil.SERVER_PROPERTY) : ExternalResource() {

    lateinit var server: StubServer
    private val baseServer = DataLoader.BASE_SERVER

    override fun before() {
        // ButterKnife's click debounce is a static flag that a posted runnable sets back; a test that ends
        // right after a click leaves it off for the next test, as Robolectric clears the looper in between.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        server = started ?: StubServer(0)
        started = null
        System.setProperty(property, server.url())
        // Read from the setting once, when the class loads: the first test's server would stay in them.
        setServers(server.url().trimEnd('/'))
        // The start seeds the home info on a background thread; a user meets the app once it is there.
        waitFor { DataLoader.getInstance(RuntimeEnvironment.getApplication()).homeInfo != null }
    }

    override fun after() {
        server.stop()
        System.clearProperty(property)
        setServers(baseServer)
    }

    companion object {
        /** The stand-in HostRunner started for this test, which the app's start already talks to. */
        @JvmField
        var started: StubServer? = null
    }

    private fun setServers(url: String) {
        DataLoader.BASE_SERVER = url
        DataLoader.KDJ_SERVER = url
        DataLoader.OPEN_SERVER = url
    }
}
