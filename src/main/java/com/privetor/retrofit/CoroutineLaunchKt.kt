package com.privetor.retrofit

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun Fragment.launch (block: suspend CoroutineScope.() -> Unit, onError: ((Exception) -> Unit)? = null)
        = lifecycleScope.launchWhenCreated {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // CancellationException is rethrown above, so cancellation is not logged or passed to
        // onError.
        Log.e("==>jobError",e.message?:"")
        onError?.invoke(e)
    }
}


/**
 * 发起一个携程，整个生命周期与FragmentActivity相同
 * @receiver FragmentActivity
 * @param block Function1<CoroutineScope, Unit>
 * @param onError Function1<Exception, Unit>?
 * @return Job
 */
fun FragmentActivity.launch(block: suspend CoroutineScope.() -> Unit, onError: ((Exception) -> Unit)? = null)
        = lifecycleScope.launchWhenCreated {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("==>jobError",e.message?:"")
        onError?.invoke(e)
    }
}

/**
 * 发起一个携程，整个生命周期与ViewModel相同
 * @receiver ViewModel
 * @param block Function1<CoroutineScope, Unit>
 * @param onError Function1<Exception, Unit>?
 * @return Job
 */
fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Exception) -> Unit)? = null
) = viewModelScope.launch {
    // Cancelled when the ViewModel is cleared; starts without waiting on any lifecycle state.
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("==>jobError",e.message?:"")
        onError?.invoke(e)
    }
}
