package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.PlatformCarConfig
import com.google.gson.reflect.TypeToken

/**
 * Type used by getConfigs to decode the cached list.
 */
class PlatformCarConfigTypeToken : TypeToken<List<PlatformCarConfig>>()
