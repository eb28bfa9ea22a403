package com.ralrevel.price.component

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/** EditText that keeps its text watchers, so a reused row can drop them all before binding anew. */
class TextWatcherEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    private var watchers: MutableList<TextWatcher>? = null

    override fun addTextChangedListener(watcher: TextWatcher) {
        (watchers ?: mutableListOf<TextWatcher>().also { watchers = it }).add(watcher)
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        watchers?.remove(watcher)
        super.removeTextChangedListener(watcher)
    }

    fun clearWatchers() {
        watchers?.toList()?.forEach { removeTextChangedListener(it) }
    }
}
