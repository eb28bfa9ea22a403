/*
 * Handles network failures during tag loading: it shows the generic HTTP error, notifies the
 * caller through error, then prints the stack trace.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1

internal class TagsLoadErrorCallback(private val mView: BaseView, private val error: () -> Unit) : Action1<Throwable> {
    override fun call(error: Throwable) = error.handleTagsError()

    /**
     * Inside this extension, error() resolves to the constructor callback, not to the throwable
     * passed to call.
     */
    private fun Throwable.handleTagsError() {
        HttpUtil.showError(mView.activity())
        error()
        printStackTrace()
    }


}
