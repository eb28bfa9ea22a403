/*
 * Helpers that read TextView text as strings or numbers, wrap strings in HTML font, del and strong
 * tags for display through toHtml, parse color strings and append URL query parameters.
 */
@file:JvmName("TextExtKt")

package com.ralrevel.kotlin.util

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.ralrevel.price.util.Util

fun TextView.getString(): String = text.toString()

/**
 * The numeric readers throw NumberFormatException when the text is not a valid number.
 */
fun TextView.getInt(): Int = text.toString().toInt()

fun TextView.getFloat(): Float = text.toString().toFloat()

fun TextView.getDouble(): Double = text.toString().toDouble()

fun TextView.isMobile(): Boolean = Util.isMobileNO(getString())


fun String.isMobile(): Boolean = Util.isMobileNO(this)

fun String.toHtml(): Spanned {
    return Html.fromHtml(this)
}

/**
 * The color int is written in full ARGB hex, so opaque red 0xFFFF0000 becomes "#ffff0000"; an
 * empty receiver yields "".
 */
fun String.color(color: Int): String {
    return if (this.isNotEmpty())
        "<font color=\"#" + Integer.toHexString(color) + "\">" + this + "</font>"
    else
        ""
}

fun String.color(colorStr: String): String {
    return if (this.isNotEmpty())
        "<font color=\"$colorStr\">$this</font>"
    else
        ""
}

fun String.color(context: Context, @ColorRes color: Int): String {
    return this.color(
        "#" + Integer.toHexString(ContextCompat.getColor(context, color)).padStart(6, '0').run {
            substring(length - 6, length)
        }
    )
}


fun String.del(): String = "<del>$this</del>"

fun String.strong(): String = "<strong>$this</strong>"

fun String?.parseColor(): Int {
    // Stays 0 when the text is empty or Color.parseColor rejects it.
    var color = 0
    if (isNotEmptyStr(this)) {
        try {
            color = Color.parseColor(this)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
    return color
}

/**
 * 添加url参数
 */
fun String.addParam(key: String, value: String): String {
    // A URL that already has "?" gets "&", so "a?x=1" with y=2 becomes "a?x=1&y=2".
    return if (this.contains("?")) {
        "$this&$key=$value"
    } else {
        "$this?$key=$value"
    }
}

fun String.toColorFont(colorStr: String): String = color(colorStr)

fun String.toColorFontByName(colorStr: String): String = color(colorStr)

fun String.toColorFontByResource(context: Context, @ColorRes color: Int): String = color(context, color)

fun String.strikethrough(): String = del()

fun TextView.isValidPhone(): Boolean = isMobile()
