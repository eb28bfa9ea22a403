/*
 * Gson token preserving the List<Type> generic type for parsing JSON arrays.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.ralrevel.price.data.Type
import com.google.gson.reflect.TypeToken

class PersonalInfoTypeListToken : TypeToken<List<Type>>()
