/*
 * Gson type token that keeps the generic type `List<SetMealItem>` for deserializing.
 */
package com.ralrevel.kotlin.modules.main

import com.ralrevel.kotlin.data.SetMealItem
import com.google.gson.reflect.TypeToken

class SetMealListToken : TypeToken<List<SetMealItem>>()
