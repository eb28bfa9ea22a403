package com.ralrevel.kotlin.extension

import android.content.Context
import android.view.View
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.ext.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.util.SharedUtil
import rx.Observable

fun <T> Boolean.choose(onTrue: T, onFalse: T): T = if (this) onTrue else onFalse

fun View.gone() = goneView()

fun View.visible(flag: Boolean = true) = showOrGone(flag)

fun Context.readBoolean(key: String, default: Boolean): Boolean = SharedUtil.getBoolean(this, key, default)

fun Context.saveBoolean(key: String, value: Boolean) = SharedUtil.putBoolean(this, key, value)

fun <T> Observable<T>.schedule(): Observable<T> = applySchedulers()

fun <T> Observable<T>.scheduleWithView(view: BaseView): Observable<T> = applySchedulers(view)
