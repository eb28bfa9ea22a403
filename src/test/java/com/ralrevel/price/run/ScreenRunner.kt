package com.ralrevel.price.run

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.data.DataLoader
import com.ralrevel.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as a device would: the manifest's Application, then the launcher activity
 * (or the screen of -Droute=<route name of AppRouteConfig>, or -Dactivity=<class>), with -Dextras=key=value;key2=value2 as string extras; prints what the screen shows
 * (visible texts and view ids) and saves a screenshot to target/screen.png. Run: see README.md.
 * Not named *Test: surefire runs it only when asked for with -Dtest=ScreenRunner.
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenRunner {

    @Test
    fun run() {
        // the app's server is the stand-in on this machine, unless -Dapp.server.url names another
        if (System.getProperty(HttpUtil.SERVER_PROPERTY) == null) {
            System.setProperty(HttpUtil.SERVER_PROPERTY, StubServer(0).url())
        }
        println("server: " + System.getProperty(HttpUtil.SERVER_PROPERTY) + " (DataLoader.BASE_SERVER " + DataLoader.BASE_SERVER + ")")
        val app = RuntimeEnvironment.getApplication()
        println("application: " + app.javaClass.name)
        val route = System.getProperty("route")
        val intent = route?.let { Router.build(it).getIntent(app) ?: error("no route: $it") }
            ?: System.getProperty("activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity: give -Dactivity=<class>")
        System.getProperty("extras")?.split(';')?.filter { it.contains('=') }?.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // follow what the screen opens at once (a route, a splash handing on)
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            val cls = next.component?.className ?: break
            println("opens: $cls")
            activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("screen: " + activity.javaClass.name)
        val root = activity.window.decorView
        dump(root, 0)
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot", "target/screen.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) {
            println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
