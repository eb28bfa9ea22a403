/*
 * Holds a screen's view state in two LiveData streams: one reused LoadingState, and Event objects
 * posted by type name, with "toast" and "finish" built in.
 */
package com.ralrevel.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralrevel.mvvm.ui.LoadingState

@Suppress("PropertyName", "NOTHING_TO_INLINE")
open class BaseModel : ViewModel() {

    var isLoading = false

    val loadingData = MutableLiveData<LoadingState>()
    val eventData = MutableLiveData<Event>()

    init {
        loadingData.value = LoadingState()
    }

    fun showLoading(msg: CharSequence = "") {
        // Changes the single LoadingState set in init and posts that same object again, so
        // observers get the update on the main thread.
        loadingData.value?.let {
            it.message = msg
            it.isVisible = true
            loadingData.postValue(it)
        }
    }

    fun hideLoading() {
        loadingData.value?.let {
            it.isVisible = false
            loadingData.postValue(it)
        }
    }

    fun postEvent(type: String, data: Any = "") {
        eventData.postValue(Event(type, data))
    }

    /**
     * The String receiver turns a type name into a call, so "toast"(text) posts Event("toast",
     * text).
     */
    inline operator fun String.invoke(data: Any = "") {
        postEvent(this, data)
    }

    inline fun toast(msg: CharSequence?) {
        "toast"(msg ?: "")
    }

    inline fun finish() {
        "finish"()
    }

    open fun onReady(){}

    open fun onResultCode(code  : Int){

    }

}
