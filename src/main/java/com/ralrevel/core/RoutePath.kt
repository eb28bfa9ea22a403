package com.ralrevel.core

import android.app.Activity
import androidx.annotation.Keep

/**
 * 路由映射
 */
@Keep
class RoutePath(val clazz: Class<out Activity>)
