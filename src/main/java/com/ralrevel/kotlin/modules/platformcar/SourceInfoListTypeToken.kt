/*
 * Gson type token keeping the element type of a List of SourceInfo.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.data.SourceInfo

class SourceInfoListTypeToken internal constructor() : TypeToken<List<SourceInfo>>()
