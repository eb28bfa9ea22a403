package com.ralrevel.stubserver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chenenyu.router.Router
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens and starts the screen a route of the app's route table names, with the Intent the app's Router builds. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(route: String): T {
    val intent = Router.build(route).getIntent(RuntimeEnvironment.getApplication())!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The next screen the app started that is [screen] (the ones started before it passed over), once the app has started it. */
fun started(screen: Class<*>): Intent {
    var found: Intent? = null
    waitFor { found = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }; found != null }
    return found!!
}

/** The texts a view and the views inside it show, in order. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The view [find] gives once the frames drawn have brought it to rest wholly in its window (a page turned, what scrolls scrolled to it), as a user sees it before a tap. */
fun settled(find: () -> View?): View {
    var found: View? = null
    waitFor(Duration.ofMillis(100)) {
        val v = find().also { found = it } ?: return@waitFor false
        v.rootView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        val at = IntArray(2).also(v::getLocationInWindow)
        v.isShown && v.width > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.width <= v.rootView.width && at[1] + v.height <= v.rootView.height
    }
    return found!!
}

/**
 * The next screen the app started that is [screen], after a finger's touch on the view [find] gives: found (each
 * round until it is in the window) and touched again now and then while none has started, should a touch come before
 * the screen set the view's listener, or a later load lay the view out anew.
 */
fun touchedUntil(screen: Class<*>, find: () -> View?): Intent {
    var found: Intent? = null
    var round = 0
    waitFor(Duration.ofMillis(100)) {
        found = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
        found != null || run { if (round++ % 20 == 0) find()?.takeIf { runCatching { com.ralrevel.kotlin.modules.pricetool.touch(it) }.isSuccess } ?: run { round = 0 }; false }
    }
    return found!!
}
