/*
 * Captures ArrayList<String> as a full generic type for Gson deserialization.
 */
package com.ralrevel.kotlin.modules.seek_car

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<ArrayList<String>>()
