package com.ralrevel.stubserver

import com.peldevia.retrofit.HttpUtil
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the host, with one step Android takes and Robolectric leaves off by default: the manifest's
 * content providers (ContextGetter) are created before Application.onCreate, so the app starts as on a device.
 * Robolectric starts the app anew for each test within one JVM, where a device would start a new process; the
 * component core and the data loader, set up once a process, are emptied first so that the start runs as a new
 * process's does. As on a device with its server, the app's server is reachable from the Application's creation on:
 * unless app.server.url names one, a stand-in is started for the test and named there first (ServerRule takes it over).
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var server: Any? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val loader = sandbox.robolectricClassLoader
        if (System.getProperty(HttpUtil.SERVER_PROPERTY) == null) {
            server = loader.loadClass("com.ralrevel.stubserver.StubServer").getConstructor(Int::class.javaPrimitiveType).newInstance(0)
            System.setProperty(HttpUtil.SERVER_PROPERTY, server!!.javaClass.getMethod("url").invoke(server) as String)
            loader.loadClass("com.ralrevel.stubserver.ServerRule").getField("started").set(null, server)
        }
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        val core = sandbox.robolectricClassLoader.loadClass("com.ralrevel.core.Che300Core")
        val instance = core.getMethod("getInstance").invoke(null)
        for (name in listOf("tableMap", "componentBridges", "allComponents")) {
            when (val state = core.getDeclaredField(name).apply { isAccessible = true }.get(instance)) {
                is MutableMap<*, *> -> state.clear()
                is MutableCollection<*> -> state.clear()
            }
        }
        val dataLoader = loader.loadClass("com.ralrevel.price.data.DataLoader")
        dataLoader.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // read from the setting once, when the class loads: an earlier test's server would stay in them
        for (name in listOf("BASE_SERVER", "KDJ_SERVER", "OPEN_SERVER")) {
            dataLoader.getField(name).set(null, System.getProperty(HttpUtil.SERVER_PROPERTY, "http://localhost:8080").trimEnd('/'))
        }
        // each start registers the startup tasks anew: a new process's list is empty, else every earlier start's tasks
        // (and their requests) run again at each start
        val tasks = loader.loadClass("com.ralrevel.kotlin.modules.application.startup.InitTaskRegistry")
        (tasks.getDeclaredField("tasks").apply { isAccessible = true }.get(tasks.getField("INSTANCE").get(null)) as MutableList<*>).clear()
        // nor a bus of its own yet: an earlier test's screens still subscribed would take this test's events (a login's
        // sticky ones), and its stickies would reach this test's screens
        loader.loadClass("org.greenrobot.eventbus.EventBus").getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // nor has it shown the recommended follows, which the dialog notes once a process (an earlier test's would keep them off)
        loader.loadClass("com.ralrevel.kotlin.modules.peer_circle.ContactRecomDialog").getDeclaredField("isShown").apply { isAccessible = true }.set(null, false)
        // nor the contacts guide (CommonDialog), which it offers once a process
        loader.loadClass("com.ralrevel.kotlin.modules.peer_circle.CommonDialog").getDeclaredField("shown").apply { isAccessible = true }.set(null, false)
        // a new process's main thread has nothing queued: drop what an earlier test's late replies posted after its end
        loader.loadClass("org.robolectric.shadows.ShadowPausedLooper").getMethod("resetLoopers").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // a phone has a back camera; Robolectric's host has none until one is added
        val camera = loader.loadClass("android.hardware.Camera\$CameraInfo").getConstructor().newInstance()
        loader.loadClass("org.robolectric.shadows.ShadowCamera").getMethod("addCameraInfo", Int::class.javaPrimitiveType, camera.javaClass).invoke(null, 0, camera)
    }

    override fun finallyAfterTest(method: FrameworkMethod) {
        // a process that ends takes its windows with it: the test's screens come off the window manager, so a late reply
        // can't lay one out (and reach for the app) while the next test's start is under way
        runCatching {
            val global = Thread.currentThread().contextClassLoader.loadClass("android.view.WindowManagerGlobal")
            val manager = global.getMethod("getInstance").invoke(null)
            val views = (global.getDeclaredField("mViews").apply { isAccessible = true }.get(manager) as List<*>).toList()
            val remove = global.getMethod("removeView", Class.forName("android.view.View", false, global.classLoader), Boolean::class.javaPrimitiveType)
            views.forEach { view -> runCatching { remove.invoke(manager, view, true) } }
        }
        super.finallyAfterTest(method)
        server?.let { runCatching { it.javaClass.getMethod("stop").invoke(it) }; System.clearProperty(HttpUtil.SERVER_PROPERTY) }
        server = null
    }
}
