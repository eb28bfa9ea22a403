package com.ralrevel.kotlin.ext

import android.widget.ImageView
import com.ralrevel.kotlin.util.addParam
import com.ralrevel.kotlin.util.load

fun ImageView.loadNetImage(url: String?) = load(url)

fun ImageView.loadImage(url: String?, error: Int) = load(url, error)

fun String.toParamUrl(key: String, value: String): String = addParam(key, value)
