// Stand-in for Anko 0.10.8 (anko-sdk27-coroutines listeners): handlers run as coroutines, started on the calling (UI) thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

private fun run(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
    GlobalScope.launch(context, CoroutineStart.UNDISPATCHED, block)
}

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> run(context) { handler(v) } }
}

fun View.onLongClick(context: CoroutineContext = Dispatchers.Main, returnValue: Boolean = false,
                     handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnLongClickListener { v -> run(context) { handler(v) }; returnValue }
}

fun View.onFocusChange(context: CoroutineContext = Dispatchers.Main,
                       handler: suspend CoroutineScope.(v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> run(context) { handler(v, hasFocus) } }
}

fun CompoundButton.onCheckedChange(context: CoroutineContext = Dispatchers.Main,
                                   handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { b, isChecked -> run(context) { handler(b, isChecked) } }
}
