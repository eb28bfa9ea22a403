package com.ralrevel.stubserver

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chenenyu.router.Router
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Opens and starts the screen a route of the app's route table names, with the Intent the app's Router builds. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(route: String): T {
    val intent = Router.build(route).getIntent(RuntimeEnvironment.getApplication())!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The texts a view and the views inside it show, in order. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
