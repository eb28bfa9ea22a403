package com.branerio.result

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rx.Observable

/** Starts activity T with [params] as extras and gives its result as an Observable. */
inline fun <reified T : Activity> Fragment.startActivityWithResult(vararg params: Pair<String, Any?>): Observable<Intent> =
        ActivityResultLauncher.with(requireContext()).startForResult(Intent(requireContext(), T::class.java), *params)
