// Stand-in for chenenyu Router 1.6.5 (com.chenenyu.router.IRouter): the builder returned by Router.build.
package com.chenenyu.router

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralrevel.rxresult.ActivityResult
import io.reactivex.Observable

interface IRouter {
    fun with(bundle: Bundle?): IRouter
    fun addFlags(flags: Int): IRouter
    fun requestCode(requestCode: Int): IRouter
    /** The Intent the route resolves to, or null when no route matches (or a matcher handled it). */
    fun getIntent(context: Context): Intent?
    fun go(context: Context?)
    fun goRxResult(context: Context): Observable<ActivityResult>
    fun goRxResult(fragment: Fragment?): Observable<ActivityResult>
}
