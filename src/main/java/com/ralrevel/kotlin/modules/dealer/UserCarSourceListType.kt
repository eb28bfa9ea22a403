/*
 * Gson type token that keeps the element type of List<UserCarSource> for deserialisation.
 */
package com.ralrevel.kotlin.modules.dealer

import com.ralrevel.price.data.UserCarSource
import com.google.gson.reflect.TypeToken

class UserCarSourceListType : TypeToken<List<UserCarSource>>() {

}
