/*
 * Gson type token that keeps the generic type `List<CarCountInfo>` for deserializing.
 */
package com.ralrevel.kotlin.modules.main

import com.ralrevel.kotlin.data.CarCountInfo
import com.google.gson.reflect.TypeToken

class CarCountListToken : TypeToken<List<CarCountInfo>>()
