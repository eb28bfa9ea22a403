package com.ralrevel.stubserver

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
 * process's does.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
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
        sandbox.robolectricClassLoader.loadClass("com.ralrevel.price.data.DataLoader").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
