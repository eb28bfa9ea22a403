/*
 * Gson TypeToken capturing List<Type> so JSON arrays deserialize despite generic erasure.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.ralrevel.price.data.Type
import com.google.gson.reflect.TypeToken

class PathTypeListToken : TypeToken<List<Type>>()
