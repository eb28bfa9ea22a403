/*
 * Captures the generic type List<PlatformCarConfig> so Gson can deserialize the server's config
 * list.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.PlatformCarConfig
import com.google.gson.reflect.TypeToken

class ConfigListTypeToken : TypeToken<List<PlatformCarConfig>>()
