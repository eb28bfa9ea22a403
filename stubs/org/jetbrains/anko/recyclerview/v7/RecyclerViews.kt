// Stand-in for Anko 0.10.8 (anko-recyclerview-v7, on androidx RecyclerView).
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.ankoView

open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit = {}): RecyclerView = ankoView({ _RecyclerView(it) }, init)
