package com.peldevia.utillibrary

import com.peldevia.utillibrary.json.JsonUtils

fun <T> String?.fromJson5(clazz: Class<T>): T? = JsonUtils.fromJson4(this, clazz)
