// Stand-in for Anko 0.10.8 (anko-sdk25-coroutines listeners); same behaviour as the sdk27 ones.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27
import org.jetbrains.anko.sdk27.coroutines.onLongClick as onLongClick27

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) =
    onClick27(context, handler)

fun View.onLongClick(context: CoroutineContext = Dispatchers.Main, returnValue: Boolean = false,
                     handler: suspend CoroutineScope.(v: View?) -> Unit) = onLongClick27(context, returnValue, handler)
